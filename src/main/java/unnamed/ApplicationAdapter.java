/*
 * Grid adapter that binds each application row: the name is set directly, and the icon is fetched
 * with an ImageRequest through the shared queue on every bind. The image view's tag links each
 * reply to the row the view shows now, so recycled views keep the right icon. Inflation and reuse
 * come from MapListAdapter.
 */
package unnamed;

import acom.game.playandearn.R;
import acom.game.playandearn.utils.AppController;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The applications grid: each application's icon, loaded from its address, and its name.
 */
public class ApplicationAdapter extends MapListAdapter {

    public ApplicationAdapter(Context context, ArrayList<HashMap<String, String>> applications) {
        super(context, applications, R.layout.item_application);
    }

    @Override
    void bind(View view, HashMap<String, String> application) {
        // Values are read by the key constants in ApiUrls, matching the applications reply.
        setText(view, R.id.txt_app_name, application.get(ApiUrls.appNameKey));

        final ImageView icon = (ImageView) view.findViewById(R.id.img_app_icon);
        final String iconUrl = application.get(ApiUrls.appIconKey);
        // A recycled view keeps the address it shows now, so a late icon is not drawn over it.
        icon.setTag(iconUrl);
        // Cleared first so a recycled view does not keep showing the previous row's icon while the
        // new one loads.
        icon.setImageDrawable(null);
        // A max width and height of 0 decode the image at full size; the null error listener means
        // a failed load simply leaves the icon blank.
        ImageRequest request = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (iconUrl.equals(icon.getTag())) {
                    icon.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
        AppController.getInstance().addToRequestQueue(request, "req_app_icon");
    }
}
