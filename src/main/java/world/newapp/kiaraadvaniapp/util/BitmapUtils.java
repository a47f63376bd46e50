/*
 * Bitmap helpers for loading and preparing photos: a memory-saving decode, a fit-inside scale, and
 * EXIF orientation read and applied as a rotation.
 */
package world.newapp.kiaraadvaniapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes the file with the largest power-of-two sample size that still leaves it at least
     * width by height, where the file is that large.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without decoding any pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000 by 3000 file for 200 by 200 doubles to 8, giving 500 by 375; at 16 the
        // height would drop to 187. An unreadable file reports -1 sizes, so the loop never runs.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight, keeping its aspect.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Can be above 1, so a small bitmap is enlarged. Example: 1000 by 500 into 400 by 400
        // gives min(0.4, 0.8) = 0.4, so 400 by 200.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * The EXIF orientation of the file in degrees; 0 when it has none or can't be read.
     */
    public static int readOrientation(Context context, Uri uri, String path) {
        try {
            // Only the three plain rotations map to an angle; mirrored orientations and unknown
            // values fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap applyOrientation(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            // The same object comes back, so the caller must not recycle the input when no turn
            // was needed.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A new bitmap, turned about its centre; a turn of 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
