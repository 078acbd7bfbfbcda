/*
 * Backs a grid of pattern thumbnails: each cell is item_pattern's ImageView showing the drawable
 * id at its position, and getItem gives that id boxed as an Integer so a click handler can pick
 * the pattern.
 */
package photo.editor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import soldatec.girlfriendphoto.R;

/**
 * A grid cell for each pattern thumbnail drawable.
 */
public class PatternAdapter extends BaseAdapter {
    private final Context context;
    private final int[] thumbnailIds;

    public PatternAdapter(Context context, int[] thumbnailIds) {
        this.context = context;
        this.thumbnailIds = thumbnailIds;
    }

    @Override
    public int getCount() {
        return thumbnailIds.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbnailIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its view and only swaps the drawable, so item_pattern's root must
        // be an ImageView.
        ImageView thumbnail = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_pattern, parent, false));
        thumbnail.setImageResource(thumbnailIds[position]);
        return thumbnail;
    }
}
