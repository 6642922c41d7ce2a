/*
 * Shows a list of string maps, one per user level, as item_userlevel rows; the constructor hands
 * that layout, the context and the list to MapListAdapter.
 */
package unnamed;

import acom.game.playandearn.R;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user levels list: each level's name, task and reward.
 */
public class UserLevelAdapter extends MapListAdapter {

    public UserLevelAdapter(Context context, ArrayList<HashMap<String, String>> levels) {
        super(context, levels, R.layout.item_userlevel);
    }

    /**
     * Copies the map's name, task and reward values, read under the ApiUrls level keys, into the
     * row's three text views.
     */
    @Override
    void bind(View view, HashMap<String, String> level) {
        setText(view, R.id.txt_level_name, level.get(ApiUrls.LEVEL_NAME_KEY));
        setText(view, R.id.txt_level_task, level.get(ApiUrls.LEVEL_TASK_KEY));
        setText(view, R.id.txt_level_reward, level.get(ApiUrls.LEVEL_REWARD_KEY));
    }
}
