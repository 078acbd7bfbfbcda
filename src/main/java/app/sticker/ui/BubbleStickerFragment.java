/*
 * Shows the images in the "bubbles" asset folder as a six-column grid and, on a tap, places the
 * chosen image on the shared editing canvas as a new StickerView. onCreateView binds the
 * RecyclerView, onViewCreated fills it, and the adapter calls onStickerClick with the tapped
 * position, which indexes imagePaths. All canvas state is held in static fields of SaveActivity:
 * canvasFrame holds the stickers, stickerIds records every id handed out, and stickerView and
 * stickerId hold the latest sticker, so canvasFrame must exist before any tap.
 */
package app.sticker.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import app.sticker.adapter.StickerAdapter;
import app.sticker.listener.OnStickerClickListener;
import soldatec.girlfriendphoto.Act.SaveActivity;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;
import soldatec.girlfriendphoto.Util.StickerView;

public class BubbleStickerFragment extends Fragment implements OnStickerClickListener {
    RecyclerView stickerList;
    ArrayList<String> imagePaths;
    /**
     * Given to each new StickerView so a sticker can ask for the controls of every sticker to be
     * hidden; it forwards to this fragment's hideControls.
     */
    private ControlsHideListener controlsListener = new ControlsHideListener() {
        @Override
        public void hideControls() {
            BubbleStickerFragment.this.hideControls();
        }
    };

    /**
     * Needs stickerList already bound, so it runs only after onCreateView; if listing the folder
     * throws, the grid is still set up with an empty list.
     */
    private void loadStickers(String name) {
        imagePaths = new ArrayList<>();
        imagePaths.clear();
        AssetManager assets = requireContext().getAssets();
        try {
            String[] list = assets.list(name);
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    // Asset paths are relative to the assets root, so the folder "bubbles" and an
                    // entry "a.png" give "bubbles/a.png", the exact string assets.open later
                    // takes.
                    imagePaths.add(name + "/" + list[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayoutManager manager = new LinearLayoutManager(requireActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(manager);
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));
        stickerList.setItemAnimator(new DefaultItemAnimator());

        // The fragment is passed as the click listener, so a tap comes back through onStickerClick
        // with an index into imagePaths.
        StickerAdapter stickerAdapter = new StickerAdapter(requireActivity(), imagePaths, this);
        stickerList.setAdapter(stickerAdapter);
    }


    /**
     * Walks the shared id list, which also holds stickers added by other fragments, and hides the
     * controls of each id that still resolves to a StickerView in canvasFrame; other ids are
     * skipped.
     */
    private void hideControls() {
        for (int i = 0; i < SaveActivity.stickerIds.size(); i++) {
            View stickerView = SaveActivity.canvasFrame.findViewById(SaveActivity.stickerIds.get(i));
            if (stickerView instanceof StickerView) {
                ((StickerView) stickerView).setControlItemsHidden(true);
            }
        }
    }


    private void addStickerView(int position) {
        SaveActivity.stickerView = new StickerView(requireActivity(), controlsListener);
        AssetManager assets = requireActivity().getAssets();
        // If opening or decoding throws, the trace is printed and the sticker is still added
        // without an image.
        try (InputStream stream = assets.open(String.valueOf(imagePaths.get(position)))) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            SaveActivity.stickerView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SaveActivity.stickerId = new Random().nextInt();
        int i = SaveActivity.stickerId;
        if (i < 0) {
            // i - (i * 2) equals -i, so a negative draw such as -7 becomes -7 - (-14) = 7.
            SaveActivity.stickerId = i - (i * 2);
        }
        SaveActivity.stickerView.setId(SaveActivity.stickerId);
        // Recording the id is what lets hideControls find this sticker again through findViewById.
        SaveActivity.stickerIds.add(SaveActivity.stickerId);
        // Tapping a sticker shows its own controls again; the cast holds because this listener is
        // set only on a StickerView.
        SaveActivity.stickerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((StickerView) view).setControlItemsHidden(false);
            }
        });
        SaveActivity.canvasFrame.addView(SaveActivity.stickerView);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main, container, false);
        this.stickerList = view.findViewById(R.id.stickerlistview);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStickers("bubbles");
    }

    @Override
    public void onStickerClick(int position) {

        addStickerView(position);
    }
}
