/*
 * Locates the creations folder on external storage and lists its images; nothing here creates the
 * folder.
 */
package world.newapp.kiaraadvaniapp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The creations folder, where the editor saves its images.
 */
public class ImageStorage {

    public static File getFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Photo Editor");
    }

    /**
     * The folder's image files sorted by path; empty when there are none.
     */
    public static File[] listCreations(Context context) {
        File[] files = getFolder().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Case-sensitive, so names ending in .PNG or .JPG are not listed.
                return name.endsWith(".png") || name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder is missing or can't be read.
        if (files == null) {
            return new File[0];
        }
        // File's natural order, which compares paths lexicographically.
        Arrays.sort(files);
        return files;
    }

    /**
     * Same as listCreations.
     */
    public static File[] getImageFiles(Context context) {
        return listCreations(context);
    }
}
