/*
 * List adapter that fills each notification row's title and message views from the row map, using
 * the key constants in ApiUrls; inflation and view reuse come from MapListAdapter.
 */
package unnamed;

import acom.game.playandearn.R;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notifications list: each notification's title and message.
 */
public class NotificationAdapter extends MapListAdapter {

    public NotificationAdapter(Context context, ArrayList<HashMap<String, String>> notifications) {
        super(context, notifications, R.layout.item_notification);
    }

    @Override
    void bind(View view, HashMap<String, String> notification) {
        setText(view, R.id.txt_notification_title, notification.get(ApiUrls.notificationTitleKey));
        setText(view, R.id.txt_notification_message, notification.get(ApiUrls.notificationMessageKey));
    }
}
