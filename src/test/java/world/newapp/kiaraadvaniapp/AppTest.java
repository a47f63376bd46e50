/*
 * Gives the Robolectric tests a base class whose helpers act as a user or another app would: touch
 * gestures, permission answers and image files written to disk. Helpers that change what the
 * screen shows end by running the main looper, so the asserts that follow see the settled state.
 * The @Before hook runs ahead of each subclass's own @Before methods, as JUnit 4 runs superclass
 * ones first.
 */
package world.newapp.kiaraadvaniapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user or as another app would: touch, grant, and write image files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** FileProvider keeps the roots it found across tests, while each test has storage of its own. */
    @Before
    public void forgetFileProviderRoots() {
        // The cache is a private static map, so it is reached by reflection. Clearing it in place
        // leaves FileProvider with the same map, now empty, so each root is worked out again
        // against this test's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Lets posted work and layout run. */
    static void idle() {
        // Runs every message already due on the main looper. Messages posted with a later delay
        // stay queued.
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down at the first point, moved through the others, and up at the last. */
    static void drag(View view, float... points) {
        // points come as x,y pairs and must hold at least one pair. One timestamp is the down time
        // for the whole gesture, and each event's own time grows with its index.
        long downTime = SystemClock.uptimeMillis();
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event time is downTime plus the array index, so pairs land 2 ms apart. For drag(v,
            // 50, 150, 100, 150), last is 2, giving DOWN at (50,150) at +0 and MOVE at (100,150)
            // at +2.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i, action, points[i], points[i + 1], 0));
        }
        // UP repeats the last point 1 ms later, at +3 in that example. With a single pair, last is
        // 0 and the gesture is DOWN then UP on one spot, which is a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + last + 1, MotionEvent.ACTION_UP,
                points[last], points[last + 1], 0));
        idle();
    }

    /** A tap on the centre of the child. */
    static void tapChild(View parent, View child) {
        // getX and getY are in the parent's coordinates, so the centre lands on the child when the
        // parent dispatches the touch through its own handling, such as a RecyclerView's item
        // listeners.
        drag(parent, child.getX() + child.getWidth() / 2f, child.getY() + child.getHeight() / 2f);
    }

    /** The user grants the permission that the activity has just asked for under that code. */
    static void grant(Activity activity, int requestCode, String permission) {
        // Fails if the activity's latest request used another code, since the answer below is sent
        // under the expected one.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting at application level makes later permission checks succeed, so code that checks
        // again after the answer finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // The way Android hands the answer back, which also ends the pending request.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
        idle();
    }

    static File writeImage(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // The result of mkdirs is not checked. If the folder still can't be made, opening the
        // stream throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 gives JPEG its best setting, while PNG is lossless and ignores it. The
            // file is returned so a caller can write it and keep it in one statement.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** An image with its left half in one colour and its right half in another. */
    static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills everything with the right colour first, then overwrites columns 0 to width/2 - 1.
        // For width 200 that is columns 0..99 on the left and 100..199 on the right, and an odd
        // width gives the extra column to the right.
        bitmap.eraseColor(right);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, left);
            }
        }
        return bitmap;
    }
}
