/*
 * Binds a list of asset paths to sticker images in a RecyclerView: each cell decodes the asset at
 * its position, and a tap passes the cell's current adapter position to the
 * OnStickerClickListener, which can look the path up in the same list.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.sticker.listener.OnStickerClickListener;
import soldatec.girlfriendphoto.R;

/**
 * Shows the picture of each asset path; a tap reports the item's position to the listener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> assetPaths;
    private final OnStickerClickListener listener;

    public StickerAdapter(Context context, ArrayList<String> assetPaths, OnStickerClickListener listener) {
        this.context = context;
        this.assetPaths = assetPaths;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be an ImageView, because ViewHolder casts the inflated view
        // to one.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // An asset that can't be read leaves the item empty.
        try (InputStream stream = context.getAssets().open(assetPaths.get(position))) {
            // The asset is decoded at full size on every bind, and a stream that isn't a picture
            // gives null.
            holder.image.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so an item that has
                // moved since binding reports where it is now.
                listener.onStickerClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetPaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
