/*
 * Adapter for the background strip: ItemClickHelper's square asset cells, filled with
 * MainActivity.backgroundPaths as they stand at construction.
 */
package world.newapp.kiaraadvaniapp.adapter;

import android.content.Context;

import java.util.Arrays;

import world.newapp.kiaraadvaniapp.activity.MainActivity;

/**
 * The background strip: MainActivity.backgroundPaths, with ItemClickHelper's listeners.
 */
public class BackgroundAdapter extends ItemClickHelper {

    public BackgroundAdapter(Context context) {
        super(context, Arrays.asList(MainActivity.backgroundPaths));
    }
}
