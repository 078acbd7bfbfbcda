/*
 * A callback with no arguments or result that hides sticker controls.
 */
package soldatec.girlfriendphoto.Util.listener;

/**
 * Handed to every StickerView: a sticker that is touched asks for the controls of every sticker on
 * its canvas to be hidden before it shows its own.
 */
public interface ControlsHideListener {
    void hideControls();
}
