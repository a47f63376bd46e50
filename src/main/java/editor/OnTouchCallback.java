/*
 * Callback interface through which the canvas hands on only the down event of a touch that misses
 * every item.
 */
package editor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of a touch that starts on the canvas where no item lies.
 */
public interface OnTouchCallback {
    void onTouch(View view, MotionEvent event);
}
