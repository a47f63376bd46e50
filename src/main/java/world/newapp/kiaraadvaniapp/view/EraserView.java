/*
 * Edits the pixels of a scaled, mutable copy of a bitmap and draws it through matrix, which places
 * it in the view. pixels holds the working image and original the untouched one that unerase and
 * magic restore read from; both are width by height arrays in row order, as is every undo and redo
 * step. Each touch is first mapped back through the inverse of matrix into bitmap pixels, and only
 * then erases, floods or moves, depending on mode. refresh copies pixels into bitmap after any
 * change, and mirror and rotate rework every stored array so undo still lines up.
 */
package world.newapp.kiaraadvaniapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import world.newapp.kiaraadvaniapp.activity.PhotoEraserActivity;

/**
 * Shows an editable copy of a bitmap, centred, over the activity's background, and edits its
 * pixels: a finger erases or restores from the original, a tap in a magic mode clears or restores
 * the connected region of a like colour, and in position mode a drag moves and two fingers zoom.
 * Each stroke and each magic pass is one undo step, after which the activity's undo and redo
 * buttons are brought up to date.
 */
public class EraserView extends View {
    /**
     * Any other mode value erases, since onTouchEvent's last branches only check that the mode is
     * not a position or magic one.
     */
    public static final int MODE_ERASE = 0;
    public static final int MODE_UNERASE = 1;
    public static final int MODE_MAGIC_REMOVE = 2;
    public static final int MODE_MAGIC_RESTORE = 3;
    public static final int MODE_POSITION = 4;

    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Changed only by mirror and rotate, never by a stroke.
     */
    private int[] original;
    private final int viewWidth;
    private final int viewHeight;
    /**
     * Undo and redo swap this reference, so no stored step is ever the array being edited.
     */
    private int[] pixels;
    /**
     * Whole-image snapshots, newest last; a 1000 by 1000 image costs about 4 MB per step.
     */
    private final List<int[]> undoSteps = new ArrayList<>();
    private final List<int[]> redoSteps = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    /**
     * Screen pixels per bitmap pixel; the brush divides by it so its size on screen stays the
     * same.
     */
    private float zoom = 1;
    private int mode = MODE_ERASE;
    private int eraseOffset = 40;
    private int magicThreshold;
    /**
     * Last magic point in bitmap pixels, -1 while none; applyMagicRemove and applyMagicRestore
     * reuse it.
     */
    private int magicX = -1;
    private int magicY = -1;
    private float lastX, lastY, lastDistance;

    public EraserView(Context context, Bitmap source, int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        super(context);
        width = bitmapWidth;
        height = bitmapHeight;
        // The mutable ARGB_8888 copy is what lets setPixels write into it and lets cleared pixels
        // turn transparent.
        bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        original = new int[width * height];
        bitmap.getPixels(original, 0, width, 0, 0, width, height);
        pixels = original.clone();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Shown at its own size, centred: a 600 by 400 bitmap in a 1000 by 800 view starts at
        // (200, 200).
        matrix.setTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The brush's width in screen pixels. */
    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    /** 0 to 100: how far a colour may lie from the picked one, as a share of each channel's range. */
    public void setMagicThreshold(int magicThreshold) {
        // Example: 20 gives a limit of 20 * 255 / 100 = 51 per channel.
        this.magicThreshold = magicThreshold;
    }

    public void applyMagicRemove() {
        magic(false);
    }

    public void applyMagicRestore() {
        magic(true);
    }

    public void refresh() {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    public void mirror() {
        // All stored arrays are flipped in place, so undo after a mirror gives mirrored steps
        // instead of jumping back.
        flip(original);
        flip(pixels);
        for (int[] step : undoSteps) {
            flip(step);
        }
        for (int[] step : redoSteps) {
            flip(step);
        }
        if (magicX >= 0) {
            // Keeps the magic point on the same image pixel.
            magicX = width - 1 - magicX;
        }
        refresh();
    }

    /**
     * Turns the image, its original and every undo and redo step a quarter turn clockwise, and fits
     * it to the view anew, centred.
     */
    public void rotate() {
        // Each array is turned while width and height still describe the old shape; the swap has
        // to come after.
        original = turn(original);
        pixels = turn(pixels);
        for (int i = 0; i < undoSteps.size(); i++) {
            undoSteps.set(i, turn(undoSteps.get(i)));
        }
        for (int i = 0; i < redoSteps.size(); i++) {
            redoSteps.set(i, turn(redoSteps.get(i)));
        }
        if (magicX >= 0) {
            int x = magicX;
            // Same mapping as turn, old (x, y) to (height - 1 - y, x), using the old height.
            magicX = height - 1 - magicY;
            magicY = x;
        }
        int turnedWidth = height;
        height = width;
        width = turnedWidth;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Unlike the constructor, this fits the view and may enlarge: a 400 by 600 image in a 1000
        // by 800 view gets zoom min(2.5, 1.33) = 1.33.
        zoom = Math.min((float) viewWidth / width, (float) viewHeight / height);
        matrix.setScale(zoom, zoom);
        matrix.postTranslate((viewWidth - width * zoom) / 2f, (viewHeight - height * zoom) / 2f);
        refresh();
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            redoSteps.add(pixels);
            // No copy is needed: the array taken from undoSteps is no longer held anywhere else.
            pixels = undoSteps.remove(undoSteps.size() - 1);
            refresh();
        }
    }

    public void redo() {
        if (canRedo()) {
            undoSteps.add(pixels);
            pixels = redoSteps.remove(redoSteps.size() - 1);
            refresh();
        }
    }

    /**
     * Writes the current image as a PNG, transparency kept, into the app's files and returns its
     * path; null when it can't be written.
     */
    public String getImagePath() {
        // A fixed name, so each call overwrites the last export.
        File file = new File(getContext().getFilesDir(), "eraser.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // Slots 0 and 1 get the current touch and slots 2 and 3 the previous one, both in bitmap
        // pixels after the mapping.
        float[] points = {event.getX(), event.getY(), lastX, lastY};
        inverse.mapPoints(points);
        int action = event.getActionMasked();
        if (mode == MODE_POSITION) {
            // ACTION_POINTER_DOWN only records lastDistance; each later move scales by the ratio,
            // so 100 px growing to 150 px zooms by 1.5 about the midpoint.
            if (event.getPointerCount() > 1) {
                float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                if (action == MotionEvent.ACTION_MOVE) {
                    // zoom follows the matrix's scale so the brush keeps its screen size after a
                    // pinch.
                    zoom *= distance / lastDistance;
                    matrix.postScale(distance / lastDistance, distance / lastDistance,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                lastDistance = distance;
            } else if (action == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            if (action == MotionEvent.ACTION_POINTER_UP) {
                // The finger that stays goes on moving the image from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                // Returns before lastX and lastY can take the lifted finger's position.
                return true;
            }
        } else if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE) {
            if (action == MotionEvent.ACTION_DOWN) {
                // A tap more than a pixel off the image gives a point that magic rejects.
                magicX = (int) points[0];
                magicY = (int) points[1];
                magic(mode == MODE_MAGIC_RESTORE);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // One snapshot per stroke, taken on the down, so one undo removes the whole stroke.
            saveStep();
            brush(points[0], points[1]);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Dabs along the path from the last point, close enough to leave no gaps.
            float radius = eraseOffset / 2f / zoom;
            // Spacing is half the radius, at least 1 pixel: radius 10 and a 25-pixel move give
            // ceil(25 / 5) = 5 dabs.
            int dabs = (int) Math.ceil(Math.hypot(points[0] - points[2], points[1] - points[3]) / Math.max(1, radius / 2));
            for (int i = 1; i <= dabs; i++) {
                // i starts at 1 because the previous point has already been brushed.
                brush(points[2] + (points[0] - points[2]) * i / dabs, points[3] + (points[1] - points[3]) * i / dabs);
            }
        }
        // Kept in screen coordinates and mapped through the inverse on the next event.
        lastX = event.getX();
        lastY = event.getY();
        refresh();
        return true;
    }

    private void saveStep() {
        // Cloned because brush and magic then change pixels in place; any new edit drops the redo
        // history.
        undoSteps.add(pixels.clone());
        redoSteps.clear();
        ((PhotoEraserActivity) getContext()).updateUndoButton();
        ((PhotoEraserActivity) getContext()).updateRedoButton();
    }

    /** Clears, or in unerase mode restores, the pixels within the brush around a bitmap point. */
    private void brush(float centreX, float centreY) {
        float radius = eraseOffset / 2f / zoom;
        // The loops scan the square around the circle, clipped to the image: radius 10 at (5, 5)
        // scans 0 to 15 on both axes.
        for (int y = Math.max(0, (int) (centreY - radius)); y <= Math.min(height - 1, centreY + radius); y++) {
            for (int x = Math.max(0, (int) (centreX - radius)); x <= Math.min(width - 1, centreX + radius); x++) {
                if ((x - centreX) * (x - centreX) + (y - centreY) * (y - centreY) <= radius * radius) {
                    // Erasing writes 0, fully transparent; unerase copies back the original pixel.
                    pixels[y * width + x] = mode == MODE_UNERASE ? original[y * width + x] : 0;
                }
            }
        }
    }

    /**
     * Clears, or restores, every pixel connected to the picked point whose original colour lies
     * within the threshold of the picked one. Its callers refresh the view afterwards.
     */
    private void magic(boolean restore) {
        // Also keeps a tap outside the image from taking an undo step.
        if (magicX < 0 || magicY < 0 || magicX >= width || magicY >= height) {
            return;
        }
        saveStep();
        int start = magicY * width + magicX;
        // Colours are matched in original, so regions already cleared still have their colours to
        // compare.
        int picked = original[start];
        // With threshold 0 the limit is 0 and only exact colour matches spread.
        int limit = magicThreshold * 255 / 100;
        // Each pixel is marked when pushed, so it enters the stack at most once and the stack, as
        // long as the image, cannot overflow.
        boolean[] seen = new boolean[pixels.length];
        int[] stack = new int[pixels.length];
        int top = 0;
        stack[top++] = start;
        seen[start] = true;
        while (top > 0) {
            int i = stack[--top];
            // The start pixel is always changed, whatever the threshold.
            pixels[i] = restore ? original[i] : 0;
            int x = i % width;
            // Left and right are blocked at the row edges so the fill can't wrap to the next row;
            // up and down beyond the image fall outside the array and are dropped below.
            for (int next : new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width}) {
                if (next >= 0 && next < pixels.length && !seen[next] && isClose(original[next], picked, limit)) {
                    seen[next] = true;
                    stack[top++] = next;
                }
            }
        }
    }

    private static boolean isClose(int colour, int picked, int limit) {
        // All four channels, alpha included, must each lie within limit: with limit 51, ARGB (255,
        // 200, 100, 40) against (255, 180, 120, 40) passes.
        return Math.abs(Color.alpha(colour) - Color.alpha(picked)) <= limit
                && Math.abs(Color.red(colour) - Color.red(picked)) <= limit
                && Math.abs(Color.green(colour) - Color.green(picked)) <= limit
                && Math.abs(Color.blue(colour) - Color.blue(picked)) <= limit;
    }

    private int[] turn(int[] image) {
        int[] turned = new int[image.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Old (x, y) lands at row x, column height - 1 - y of the turned image; in a 3 by
                // 2 image the top-left pixel goes to index 1, the top-right of the 2 by 3 result.
                turned[x * height + height - 1 - y] = image[y * width + x];
            }
        }
        return turned;
    }

    private void flip(int[] image) {
        for (int y = 0; y < height; y++) {
            // Swaps across each row's middle; with an odd width the centre column stays put.
            for (int x = 0; x < width / 2; x++) {
                int left = image[y * width + x];
                image[y * width + x] = image[y * width + width - 1 - x];
                image[y * width + width - 1 - x] = left;
            }
        }
    }
}
