/*
 * Base adapter for rows kept as string maps: it holds the list and the item layout, inflates a
 * view only when none is recycled, and then calls the subclass's bind. Subclasses only implement
 * bind and fill views through setText.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a list of maps, as the screens store the server's rows, one item layout a row.
 */
abstract class MapListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so changes the screen makes to the list show after notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, String>> rows;
    private final int itemLayout;

    MapListAdapter(Context context, ArrayList<HashMap<String, String>> rows, int itemLayout) {
        this.context = context;
        this.rows = rows;
        this.itemLayout = itemLayout;
    }

    /**
     * Fills a row's view with its values.
     */
    abstract void bind(View view, HashMap<String, String> row);

    /**
     * The id must name a TextView inside the item layout.
     */
    static void setText(View view, int textId, String text) {
        ((TextView) view.findViewById(textId)).setText(text);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow rows when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        // bind runs for recycled views too, so it must set every field and not rely on what the
        // layout shows when inflated.
        bind(convertView, rows.get(position));
        return convertView;
    }
}
