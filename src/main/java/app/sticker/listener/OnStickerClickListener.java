/*
 * StickerAdapter calls this on a tap with the adapter position read at that moment.
 */
package app.sticker.listener;

/**
 * Told the position of the StickerAdapter item that was tapped.
 */
public interface OnStickerClickListener {
    void onStickerClick(int position);
}
