/*
 * Keeps a stack of drawables, each paired with its own matrix, and draws them in an inner view
 * that fills the activity's main container. items and matrices are parallel lists that grow and
 * clear together, so index i names one item in both, and selected is an index into them or -1.
 * addDrawable places a new item, onDraw paints all items in list order and frames the selected
 * one, and onTouchEvent hit-tests with itemAt and then edits the selected matrix by drag, pinch
 * and twist. saveBitmap stands apart: it writes a given bitmap to the creations folder.
 */
package editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.util.ImageStorage;

/**
 * The editor's canvas: a view in the activity's "main" layout that draws its items, each a
 * drawable with its own matrix. A touch that starts on an item selects it; one finger drags it,
 * two fingers scale and turn it. A touch that starts elsewhere goes to the OnTouchCallback.
 */
public class CanvasController {

    /**
     * Drawn first to last, so a later item lies on top; each item's bounds are set to its
     * intrinsic size by addDrawable.
     */
    private final List<Drawable> items = new ArrayList<>();
    /**
     * matrices.get(i) maps item i's bounds to canvas pixels; touches change these matrices, never
     * the drawables.
     */
    private final List<Matrix> matrices = new ArrayList<>();
    private final CanvasView canvasView;
    private OnTouchCallback touchCallback;
    /**
     * Index of the framed item, or -1 for none; every touch down replaces it.
     */
    private int selected = -1;

    /**
     * The activity must already have set a layout holding a ViewGroup with id main; the canvas is
     * appended after that group's existing children.
     */
    public CanvasController(Activity activity) {
        canvasView = new CanvasView(activity);
        ((ViewGroup) activity.findViewById(R.id.main)).addView(canvasView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTouchListener(OnTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Both sizes are 0 until the canvas has been laid out, and addDrawable's fit is computed from
     * them.
     */
    public int getCanvasWidth() {
        return canvasView.getWidth();
    }

    public int getCanvasHeight() {
        return canvasView.getHeight();
    }

    /**
     * Adds the drawable centred, scaled down to fit the canvas when larger, and selects it.
     */
    public void addDrawable(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        // Example: a 2000 by 1000 drawable on a 1000 by 800 canvas gives min(1, 0.5, 0.8) = 0.5. A
        // smaller drawable keeps scale 1 and is never enlarged.
        float scale = Math.min(1f, Math.min((float) getCanvasWidth() / width, (float) getCanvasHeight() / height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The translation comes after the scale, so it is in canvas pixels: the example's 1000 by
        // 500 image moves by (0, 150) and sits centred.
        matrix.postTranslate((getCanvasWidth() - width * scale) / 2, (getCanvasHeight() - height * scale) / 2);
        items.add(drawable);
        matrices.add(matrix);
        // The newest item is topmost and becomes the selection, so it is framed at once.
        selected = items.size() - 1;
        canvasView.invalidate();
    }

    public void addTextEffect(Context context, Bitmap textBitmap) {
        addDrawable(new BitmapDrawable(context.getResources(), textBitmap));
    }

    public void clear() {
        // Both lists are emptied together so their indexes stay paired; deselect then redraws the
        // empty canvas.
        items.clear();
        matrices.clear();
        deselect();
    }

    public void clearSelection() {
        deselect();
    }

    public void deselect() {
        selected = -1;
        canvasView.invalidate();
    }

    /**
     * Writes the bitmap as a PNG with a unique name into the creations folder and has the media
     * scanner index it; null when it can't be written.
     */
    public String saveBitmap(Context context, Bitmap bitmap) {
        File folder = ImageStorage.getFolder();
        // The result is ignored. A folder that can't be made shows up as an IOException from
        // createTempFile, and so as a null return.
        folder.mkdirs();
        File file;
        try {
            // createTempFile picks a name that isn't taken yet in the folder, so a save never
            // overwrites an earlier one.
            file = File.createTempFile("IMG_", ".png", folder);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            return null;
        }
        // Has the new file indexed so galleries can list it; the scan runs without this call
        // waiting for it.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /** The topmost item under the point, or -1. */
    private int itemAt(float x, float y) {
        // Walks from the end because later items are drawn over earlier ones, so the first hit is
        // the item the user sees.
        for (int i = items.size() - 1; i >= 0; i--) {
            Matrix inverse = new Matrix();
            // The inverse takes the screen point into the item's own unscaled, unturned space,
            // where a plain bounds test works even for a turned item. Example: with scale 0.5 and
            // translation (0, 150), the touch (500, 400) maps to (1000, 500).
            matrices.get(i).invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (items.get(i).getBounds().contains((int) point[0], (int) point[1])) {
                return i;
            }
        }
        return -1;
    }

    private class CanvasView extends View {
        private final Paint framePaint = new Paint();
        private float lastX, lastY, lastDistance, lastAngle;
        /**
         * True only when the gesture began on an item, so moves of a touch that started on empty
         * canvas change nothing.
         */
        private boolean touchingItem;

        CanvasView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            framePaint.setColor(Color.rgb(230, 81, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < items.size(); i++) {
                // save and restore keep one item's matrix from carrying over into the next item's
                // drawing.
                canvas.save();
                canvas.concat(matrices.get(i));
                items.get(i).draw(canvas);
                canvas.restore();
            }
            if (selected >= 0) {
                // mapRect gives the axis-aligned box around the transformed bounds, so for a
                // turned item the frame encloses it rather than following its edges.
                RectF frame = new RectF(items.get(selected).getBounds());
                matrices.get(selected).mapRect(frame);
                canvas.drawRect(frame, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    selected = itemAt(event.getX(), event.getY());
                    touchingItem = selected >= 0;
                    // Only this down event reaches the callback; later moves of the same gesture
                    // are not passed on.
                    if (!touchingItem && touchCallback != null) {
                        touchCallback.onTouch(this, event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Baselines for pinch and twist: the first two-finger move compares against
                    // these values.
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays goes on dragging from where it is.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    // Returning here keeps the lifted finger's position from being stored below.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (touchingItem && selected >= 0) {
                        Matrix matrix = matrices.get(selected);
                        // Example: fingers 200 px apart at 0 degrees that move to 300 px apart at
                        // 30 degrees scale the item by 1.5 and turn it 30 degrees, both about
                        // their midpoint.
                        if (event.getPointerCount() > 1) {
                            float distance = distance(event);
                            float angle = angle(event);
                            float midX = (event.getX(0) + event.getX(1)) / 2;
                            float midY = (event.getY(0) + event.getY(1)) / 2;
                            // The post calls act in screen space on top of the matrix, so earlier
                            // drags and turns are kept.
                            matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                            matrix.postRotate(angle - lastAngle, midX, midY);
                            lastDistance = distance;
                            lastAngle = angle;
                        } else {
                            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        }
                    }
                    break;
            }
            // Stored after every event that gets here, the down included, so the first move drags
            // from the touch point.
            lastX = event.getX();
            lastY = event.getY();
            invalidate();
            return true;
        }

        private float distance(MotionEvent event) {
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }

        private float angle(MotionEvent event) {
            // Direction from pointer 0 to pointer 1, in degrees from -180 to 180.
            return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        }
    }
}
