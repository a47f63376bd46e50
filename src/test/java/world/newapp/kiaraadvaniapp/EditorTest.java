/*
 * Drives MainActivity, the photo editor, through Robolectric as a user would, from the launcher
 * intent to saving. Each test starts a fresh activity in startEditor and keeps its canvas and
 * effect strip. Child screens such as the celebrity, sticker and text pickers are built as
 * separate activities from the intent MainActivity started. Their results are passed back by hand
 * through answerWith, because nothing runs a started activity by itself. Whether a tap hits a
 * placed item is read indirectly through itemAt. MainActivity.currentBitmap is static, so its
 * value is shared with anything that ran earlier in the same process.
 */
package world.newapp.kiaraadvaniapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import world.newapp.kiaraadvaniapp.activity.CeleActivity;
import world.newapp.kiaraadvaniapp.activity.MainActivity;
import world.newapp.kiaraadvaniapp.activity.StickerActivity;
import world.newapp.kiaraadvaniapp.activity.TextEffectActivity;
import world.newapp.kiaraadvaniapp.util.BitmapUtils;
import world.newapp.kiaraadvaniapp.util.ImageStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTest {

    /**
     * Kept so the first test can check which activity the launcher intent names.
     */
    private Intent launch;
    private MainActivity main;
    private View canvas;
    private RecyclerView effectStrip;

    @Before
    public void startEditor() {
        // Resolved by the package manager from the manifest's launcher entry, so the tests also
        // cover that MainActivity is the screen launched.
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("world.newapp.kiaraadvaniapp");
        // setup() takes the activity through create, start, resume and becoming visible, so layout
        // has run before any view is read.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        // The canvas that takes the touches is the first child of R.id.main. R.id.main's own
        // background is what the background tool changes.
        canvas = ((ViewGroup) main.findViewById(R.id.main)).getChildAt(0);
        effectStrip = main.findViewById(R.id.recyclerView);
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown alert dialog, so it must be read right after the action
        // that should show it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(int button) {
        // button is one of the AlertDialog.BUTTON_ constants. Idling afterwards lets any work the
        // click posts run before the next assert.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Whether a tap there lands on an item: a tap on empty canvas closes the effect strip. */
    private boolean itemAt(float x, float y) {
        // The strip is opened first because only an open strip can show the tap's effect.
        // Afterwards, visible means the tap hit an item and hidden means it fell on empty canvas.
        // The strip is left in whichever state the tap produced.
        if (effectStrip.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.llyEffect).performClick();
        }
        drag(canvas, x, y);
        return effectStrip.getVisibility() == View.VISIBLE;
    }

    /** Asks for a child screen by its tool, and returns what MainActivity started. */
    private IntentForResult open(int tool, int requestCode) {
        main.findViewById(tool).performClick();
        // Takes the entry off Robolectric's queue, so each started activity can be read only once.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private void answerWith(IntentForResult started, Activity child) {
        // Hands on exactly the result code and intent the child set, as the system would when the
        // child finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The gallery tool, Gallery, READ granted, and a 640x480 photo picked. */
    private void pickPhoto() throws Exception {
        main.findViewById(R.id.llyGallery).performClick();
        // Positive is the Gallery button of the start-up photo source dialog.
        answer(AlertDialog.BUTTON_POSITIVE);
        // First sends an empty answer, as a cancelled request gives, which must not start the
        // picker. The real grant follows.
        main.onRequestPermissionsResult(101, new String[0], new int[0]);
        grant(main, 101, Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(104, picker.requestCode);
        // The started intent is a chooser, and the actual pick request sits in its EXTRA_INTENT.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // 640x480 is twice the 320-pixel screen width, so scaling to the screen halves it.
        File photo = writeImage(new File(main.getCacheDir(), "photo.png"),
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        // A file URI in the result data stands in for the gallery's answer.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    @Test
    public void startShowsPhotoSourcesAndBannerStatus() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The dialog shown at start-up offers the two photo sources on its positive and negative
        // buttons.
        assertEquals("Gallery", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Camera", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        TextView status = main.findViewById(R.id.bannerStatusLabel);
        // No ad can load under the test runner, so the banner label shows its failure text.
        assertEquals("Ad failed to load: no ad network is reachable", status.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mainLayoutTop).getVisibility());
    }

    @Test
    public void galleryPhotoBecomesBaseImageScaledToScreen() throws Exception {
        pickPhoto();
        // 640x480 scaled to the 320 screen width keeps its 4:3 ratio, giving 320x240.
        assertEquals(320, MainActivity.currentBitmap.getWidth());
        assertEquals(240, MainActivity.currentBitmap.getHeight());
        // The picked photo is also placed as an item at the canvas centre, (160, 155).
        assertTrue(itemAt(160, 155));
        main.findViewById(R.id.imgSave).performClick();
        // Saving first asks for storage write permission under code 102, since it hasn't been
        // granted here.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cameraPhotoIsTurnedUpright() throws Exception {
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        cameraFolder.mkdirs();
        // Registers an app for ACTION_IMAGE_CAPTURE so the capture intent resolves to something.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        // Negative is the Camera button. The camera and storage permissions are then asked for one
        // after the other, and grant checks each request code in that order.
        answer(AlertDialog.BUTTON_NEGATIVE);
        grant(main, 103, Manifest.permission.CAMERA);
        grant(main, 109, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        // Capture is requested under code 1, with an EXTRA_OUTPUT URI from the app's FileProvider.
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("world.newapp.kiaraadvaniapp.provider", output.getAuthority());

        // The camera stores a 200x100 picture with EXIF saying it must be turned by 90 degrees.
        File photo = new File(cameraFolder, output.getLastPathSegment());
        // The photo is named after the URI's last path segment inside DCIM/Camera, the folder the
        // test expects that URI to point to.
        writeImage(photo, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result carries no data, because the picture was written to the EXTRA_OUTPUT
        // location.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Turned by 90 degrees, the 200x100 picture becomes 100x200, and it is not enlarged to the
        // screen width.
        assertEquals(100, MainActivity.currentBitmap.getWidth());
        assertEquals(200, MainActivity.currentBitmap.getHeight());
        assertTrue(itemAt(160, 155));
    }

    @Test
    public void celebrityPickAddsItsImage() {
        IntentForResult started = open(R.id.llyKohli, 106);
        // The child is built from the very intent MainActivity started, so it sees the extras it
        // was given.
        CeleActivity cele = Robolectric.buildActivity(CeleActivity.class, started.intent).setup().get();
        RecyclerView grid = cele.findViewById(R.id.recyclerView);
        // Index 1 is the second grid cell, and the result reports 1 as its id.
        tapChild(grid, grid.getChildAt(1));
        assertTrue(cele.isFinishing());
        assertEquals(1, shadowOf(cele).getResultIntent().getIntExtra("id", -1));
        // There is no item at the centre before the result is delivered, which shows the item seen
        // afterwards comes from that result.
        assertFalse(itemAt(160, 155));
        answerWith(started, cele);
        assertTrue(itemAt(160, 155));
    }

    @Test
    public void stickerOfFifthSetIsAdded() {
        IntentForResult started = open(R.id.llySnicker, 107);
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, started.intent).setup().get();
        // The sticker set's tab is found by its tag. Clicking it switches the grid to that set
        // before the tap.
        stickers.findViewById(R.id.tabs).findViewWithTag("5").performClick();
        idle();
        RecyclerView grid = stickers.findViewById(R.id.recyclerView);
        tapChild(grid, grid.getChildAt(2));
        assertEquals(2, shadowOf(stickers).getResultIntent().getIntExtra("id", -1));
        // The result names both the picked position (2) and the set (5).
        assertEquals(5, shadowOf(stickers).getResultIntent().getIntExtra("StickerType", -1));
        answerWith(started, stickers);
        assertTrue(itemAt(160, 155));
    }

    @Test
    public void typedTextIsAdded() {
        IntentForResult started = open(R.id.llyText, 108);
        TextEffectActivity text = Robolectric.buildActivity(TextEffectActivity.class, started.intent).setup().get();
        // Saving with the text field empty shows a toast and keeps the screen open.
        text.findViewById(R.id.imgSave).performClick();
        assertFalse(text.isFinishing());
        assertEquals("Please type some text", ShadowToast.getTextOfLatestToast());
        ((EditText) text.findViewById(R.id.editText)).setText("Hello");
        text.findViewById(R.id.imgSave).performClick();
        assertTrue(text.isFinishing());
        // The rendered text is read from the static TextEffectActivity.textEffectType bitmap,
        // which must not be empty.
        assertTrue(TextEffectActivity.textEffectType.getWidth() > 0);
        answerWith(started, text);
        assertTrue(itemAt(160, 155));
    }

    @Test
    public void touchSelectsAndDragsItemsAndEmptyCanvasDeselects() {
        // showBitmap places a 100x100 item centred on the canvas.
        main.showBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Centred: 110..210 by 105..205. Dragged 100 to the right: 210..310.
        drag(canvas, 160, 155, 210, 155, 260, 155);
        // After the move, x 150 lies left of the item's new left edge at 210, so that tap finds
        // empty canvas. x 300 lies inside 210..310.
        assertFalse(itemAt(150, 155));
        assertTrue(itemAt(300, 155));
    }

    @Test
    public void effectGoesIntoOverlayWithChosenOpacity() throws Exception {
        main.findViewById(R.id.llyEffect).performClick();
        SeekBar opacity = main.findViewById(R.id.opacity);
        // Opening the effect tool also shows the opacity bar.
        assertEquals(View.VISIBLE, opacity.getVisibility());
        idle();
        // Child 2, the third effect, is expected to come from effect/h3.png.
        tapChild(effectStrip, effectStrip.getChildAt(2));
        ImageView overlay = main.findViewById(R.id.imgEffect);
        Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        Bitmap asset = BitmapFactory.decodeStream(main.getAssets().open("effect/h3.png"));
        // Pixels are compared rather than bitmaps, because the asset is decoded here separately.
        assertEquals(asset.getPixel(120, 120), shown.getPixel(120, 120));
        opacity.setProgress(100);
        // The bar's progress becomes the overlay's image alpha unchanged, so progress 100 gives
        // alpha 100.
        assertEquals(100, overlay.getImageAlpha());
        // Back, while the strip is open, closes both the strip and the opacity bar.
        main.onBackPressed();
        assertEquals(View.GONE, effectStrip.getVisibility());
        assertEquals(View.GONE, opacity.getVisibility());
    }

    @Test
    public void backgroundPickSetsCanvasAreaBackground() throws Exception {
        main.findViewById(R.id.llybg_icon).performClick();
        idle();
        RecyclerView strip = main.findViewById(R.id.recyclerViewbg);
        // Child 1, the second background, is expected to be bg/bg2.jpg, set as the background of
        // R.id.main.
        tapChild(strip, strip.getChildAt(1));
        Bitmap shown = ((BitmapDrawable) main.findViewById(R.id.main).getBackground()).getBitmap();
        Bitmap asset = BitmapFactory.decodeStream(main.getAssets().open("bg/bg2.jpg"));
        assertEquals(asset.getPixel(5, 5), shown.getPixel(5, 5));
    }

    @Test
    public void saveWritesCanvasAreaAndOpensPreview() throws Exception {
        main.findViewById(R.id.imgSave).performClick();
        // Saving before any photo is picked only shows this message.
        assertEquals("Please add a Photo", shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);

        pickPhoto();
        main.findViewById(R.id.imgSave).performClick();
        grant(main, 102, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Do you want to save?", shadowOf(dialog()).getMessage().toString());
        // Confirming writes the image and starts the preview, with the file's path in the Path
        // extra.
        answer(AlertDialog.BUTTON_POSITIVE);

        Intent preview = shadowOf(main).getNextStartedActivity();
        String path = preview.getStringExtra("Path");
        // The saved file lies directly in the creations folder.
        assertEquals(ImageStorage.getFolder(), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        View area = main.findViewById(R.id.llyMain);
        // The saved image has the size of llyMain, the area that gets written.
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(area.getHeight(), saved.getHeight());
        // Saving also finishes the editor.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() {
        // A current photo is set so there is something for the exit to clear.
        MainActivity.currentBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        main.onBackPressed();
        assertEquals("Are you sure want to exit?", shadowOf(dialog()).getMessage().toString());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Confirming the exit also clears the static photo, so it doesn't outlive the editor.
        assertNull(MainActivity.currentBitmap);
    }

    @Test
    public void decodeScaledSamplesDownByPowersOfTwoNoSmallerThanAsked() throws Exception {
        File file = writeImage(new File(main.getCacheDir(), "big.png"),
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        // 400x300 sampled by 4 is 100x75, which still covers 90x70, while 8 would give 50x37.
        // Asking for width 101 rules out 4 because 100 < 101, leaving a sample of 2 and a width of
        // 200. Asking for 500 allows no sampling at all, so the full 400 comes back.
        assertEquals(100, BitmapUtils.decodeScaled(file.getPath(), 90, 70).getWidth());
        assertEquals(200, BitmapUtils.decodeScaled(file.getPath(), 101, 70).getWidth());
        assertEquals(400, BitmapUtils.decodeScaled(file.getPath(), 500, 10).getWidth());
    }

    @Test
    public void photoWithoutExifIsNotTurned() throws Exception {
        File file = writeImage(new File(main.getCacheDir(), "plain.jpg"),
                Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
        // A JPEG written without an orientation tag yields 0.
        assertEquals(0, BitmapUtils.readOrientation(main, Uri.fromFile(file), file.getPath()));
    }
}
