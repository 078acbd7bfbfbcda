/*
 * Lists every file under the "teady" asset folder in a six-column grid and, on a tap, decodes that
 * file into a new StickerView added to the canvas held in static fields of SaveActivity.
 * onCreateView binds the list, onViewCreated fills it, and the adapter reports taps to
 * onStickerClick with a position into stickerPaths. Each sticker's id is recorded in
 * SaveActivity.stickerIds so hideAllControls can reach every sticker on the canvas.
 */
package app.sticker.fragments;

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

import app.sticker.adapter.StickerAdapter;
import app.sticker.listener.OnStickerClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import soldatec.girlfriendphoto.Act.SaveActivity;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.StickerView;
import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;

public class TeddyFragment extends Fragment  implements OnStickerClickListener {

    ArrayList<String> stickerPaths;
    RecyclerView stickerList;

    /**
     * Every sticker made here gets this listener, so a hide request from one hides controls on all
     * stickers in stickerIds.
     */
    private ControlsHideListener controlListener = new ControlsHideListener() {
        @Override
        public void hideControls() {
            hideAllControls();
        }
    };

    /**
     * The new view takes over SaveActivity.stickerView; older stickers remain on canvasFrame,
     * reachable only through their ids.
     */
    private void addStickerView(int position) {
        SaveActivity.stickerView = new StickerView(requireActivity(), controlListener);
        AssetManager assetManager = requireActivity().getAssets();
        InputStream stream = null;
        try {
            // When the open fails, the error is printed and an empty sticker is still added to the
            // canvas.
            stream = assetManager.open(String.valueOf(stickerPaths.get(position)));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            SaveActivity.stickerView.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Random rand = new Random();
        // A negative id is flipped by x - 2x, e.g. -7 - (-14) = 7; Integer.MIN_VALUE doubles to 0
        // and stays the same.
        SaveActivity.stickerId = rand.nextInt();
        // negate a negative random id
        if (SaveActivity.stickerId < 0)
            SaveActivity.stickerId = SaveActivity.stickerId - (2 * SaveActivity.stickerId);
        SaveActivity.stickerView.setId(SaveActivity.stickerId);
        SaveActivity.stickerIds.add(SaveActivity.stickerId);
        // Tapping shows only that sticker's controls; hiding all of them runs through
        // controlListener.
        SaveActivity.stickerView.setOnClickListener(view -> ((StickerView) view).setControlItemsHidden(false));
        SaveActivity.canvasFrame.addView(SaveActivity.stickerView);
    }


    /**
     * Replaces stickerPaths each time; if listing throws or returns null, nothing shows in the
     * grid.
     */
    private void loadStickers(String folder) {
        stickerPaths = new ArrayList<>();
        stickerPaths.clear();
        AssetManager assetManager = requireContext().getAssets();
        try {
            String[] stickerNames = assetManager.list(folder);
            if (stickerNames != null) {
                for (int i = 0; i < stickerNames.length; i++) {
                    // "teady" and "a.png" join into "teady/a.png", the relative form
                    // addStickerView opens.
                    stickerPaths.add(folder + "/" + stickerNames[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(layoutManager);
        // This six-column grid replaces the linear manager set on the previous line.
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 6));

        stickerList.setItemAnimator(new DefaultItemAnimator());
        // Taps reach onStickerClick with positions that index stickerPaths.
        StickerAdapter adapter = new StickerAdapter(requireActivity(), stickerPaths, this);
        adapter.notifyDataSetChanged();
        stickerList.setAdapter(adapter);
    }


    private void hideAllControls() {
        for (int i = 0; i < SaveActivity.stickerIds.size(); i++) {
            // A null result for an id gone from canvasFrame fails the instanceof check and is
            // skipped.
            View stickerView = SaveActivity.canvasFrame.findViewById(SaveActivity.stickerIds.get(i));
            if (stickerView instanceof StickerView) {
                ((StickerView) stickerView).setControlItemsHidden(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on onCreateView having set stickerList beforehand.
        loadStickers("teady");
    }

    @Override
    public void onStickerClick(int pos) {
        addStickerView(pos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main1, container, false);
        stickerList = view.findViewById(R.id.overlistview);
        return view;
    }
}
