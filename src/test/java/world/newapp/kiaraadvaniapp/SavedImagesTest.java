/*
 * Tests the screens that show and share saved creations: the preview after a save, the creations
 * grid and the slide pager. @Before writes two PNG files into ImageStorage's folder, and each test
 * starts its screen with one of those paths as an extra. shared presses a share button, checks the
 * send intent it starts, and returns the image URI for the caller to inspect. The files differ
 * only in width, so showing or sharing the wrong one shows up as a wrong size or name.
 */
package world.newapp.kiaraadvaniapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import world.newapp.kiaraadvaniapp.activity.MyCreationActivity;
import world.newapp.kiaraadvaniapp.activity.PreviewActivity;
import world.newapp.kiaraadvaniapp.activity.SlideActivity;
import world.newapp.kiaraadvaniapp.text.PreviewDialog;
import world.newapp.kiaraadvaniapp.text.ShareText;
import world.newapp.kiaraadvaniapp.util.ImageStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two creations in the creations folder, 60 and 80 pixels wide.
 */
public class SavedImagesTest extends AppTest {

    private File first;
    private File second;

    @Before
    public void saveTwoCreations() throws Exception {
        // Both images are 40 high, so only the width tells them apart.
        first = writeImage(new File(ImageStorage.getFolder(), "IMG_1.png"),
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        second = writeImage(new File(ImageStorage.getFolder(), "IMG_2.png"),
                Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
    }

    /** The share that a button sends, with the saved file as a content URI and the app's address. */
    private static Uri shared(Activity activity, int button, String packageName) {
        activity.findViewById(button).performClick();
        // The send is read from Robolectric's started-activity queue, which also removes it.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(packageName, send.getPackage());
        // Every share carries the text from ShareText.appUrl along with the image.
        assertEquals(ShareText.appUrl, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI from the app's FileProvider, not as a file path.
        assertEquals("world.newapp.kiaraadvaniapp.provider", stream.getAuthority());
        return stream;
    }

    @Test
    public void previewShowsSavedImageAndSharesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("Path", second.getPath());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ImageView thumbnail = preview.findViewById(R.id.thumbnail);
        // A width of 80 shows the file from the Path extra, the second creation, is the one
        // displayed.
        assertEquals(80, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // The preview opens with its own dialog, which its positive button dismisses.
        PreviewDialog dialog = (PreviewDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // Two of the buttons send to fixed app packages. More names no package, so any app can
        // take the share.
        shared(preview, R.id.llyWhatsApp, "com.whatsapp");
        shared(preview, R.id.llyMore, null);
        // With no Hike app on the device the send finds no receiver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        preview.findViewById(R.id.llyHike).performClick();
        assertEquals("Hike doesn't installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creationsGridOpensTheTappedImage() {
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        // A cancelled request answers with no results and loads nothing.
        creations.onRequestPermissionsResult(101, new String[0], new int[0]);
        // After the real grant the grid lists both files.
        grant(creations, 101, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView grid = creations.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getChildCount());
        // Tapping the second cell opens the slide screen on that file, with its index in pos.
        tapChild(grid, grid.getChildAt(1));
        Intent slide = shadowOf(creations).getNextStartedActivity();
        assertEquals(SlideActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), slide.getStringExtra("path"));
        assertEquals(1, slide.getIntExtra("pos", -1));
        // The cancel button finishes the screen.
        creations.findViewById(R.id.imgCancel).performClick();
        assertTrue(creations.isFinishing());
    }

    @Test
    public void slideShowsTheChosenPageWithItsDot() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideActivity.class)
                .putExtra("path", second.getAbsolutePath()).putExtra("pos", 1);
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class, intent).setup().get();
        ViewPager pager = slide.findViewById(R.id.pager);
        // The pager holds one page per file in the folder and opens on the page given by the pos
        // extra.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup dots = slide.findViewById(R.id.indicator);
        assertEquals(2, dots.getChildCount());
        // There is one dot per page, and the selected dot follows the current page.
        assertTrue(dots.getChildAt(1).isSelected());
        pager.setCurrentItem(0);
        assertTrue(dots.getChildAt(0).isSelected());

        // After turning to page 0, sharing sends that page's file, which is the first creation.
        assertEquals(first.getName(), shared(slide, R.id.llyFb, "com.facebook.katana").getLastPathSegment());
    }
}
