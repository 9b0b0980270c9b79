package app.dorrato.support;

/**
 * Receives the value typed or stepped in a ViewNumberPicker: a track's time offset in ms.
 */
public interface NumberPickerListener {
    void setTrackOffsetAsync(int offsetMillis);
}
