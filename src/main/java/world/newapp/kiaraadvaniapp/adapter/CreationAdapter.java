/*
 * Adapter for saved creations that starts empty, so its files arrive later through setPaths, and
 * reads images from the file system instead of the assets.
 */
package world.newapp.kiaraadvaniapp.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import world.newapp.kiaraadvaniapp.util.BitmapUtils;

/**
 * The saved creations, each file shown as a small thumbnail, with ItemClickHelper's listeners.
 */
public class CreationAdapter extends ItemClickHelper {

    public CreationAdapter(Context context) {
        super(context, new ArrayList<String>());
    }

    @Override
    protected Drawable loadImage(String path) {
        // decodeScaled keeps each side at least 200 pixels where the file allows, which cuts
        // memory for the small cells.
        return new BitmapDrawable(context.getResources(), BitmapUtils.decodeScaled(path, 200, 200));
    }
}
