/*
 * Backs a grid of font samples: each cell is item_font's TextView given the typeface loaded from
 * its font asset path, and getItem hands back that path so a click handler can use it.
 */
package photo.editor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import soldatec.girlfriendphoto.R;

/**
 * A grid cell for each font asset path, showing a sample word in that font.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> fontPaths;

    public FontAdapter(Context context, ArrayList<String> fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        return fontPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return fontPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, so item_font's root must be a TextView; only the
        // typeface changes per position, and the text comes from the layout.
        TextView sample = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
        return sample;
    }
}
