/*
 * Loads an image from the app's assets as a drawable, closing the stream whether or not decoding
 * works.
 */
package world.newapp.kiaraadvaniapp.text;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class FontUtils {

    /**
     * Decodes an image from the app's assets; null when the asset is missing.
     */
    public static Drawable loadDrawable(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Data that isn't an image decodes to null, which leaves the drawable with no bitmap.
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
