/*
 * Tests PhotoEraserActivity's tools: erasing and unerasing strokes, colour-region removal and
 * restore, mirroring, moving, rotating, undo and redo, the background colour, and handing the
 * result back to MainActivity. Each test puts the image into the static MainActivity.currentBitmap
 * before building the activity. It then touches the EraserView through drag and checks pixels of
 * the image file the view points to. The points checked are image points, worked out from view
 * points by the mapping above unless the image has been moved or turned.
 */
package world.newapp.kiaraadvaniapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import world.newapp.kiaraadvaniapp.activity.MainActivity;
import world.newapp.kiaraadvaniapp.activity.PhotoEraserActivity;
import world.newapp.kiaraadvaniapp.view.EraserView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The eraser on a 200x100 image, red on the left and blue on the right. On the 320x470 screen it is
 * shown at 320x160 in a 320x300 view, so view point (x, y) is image point (x, y - 70).
 */
public class EraserTest extends AppTest {

    private static final int RED = Color.RED;
    private static final int BLUE = Color.BLUE;

    private PhotoEraserActivity eraser;

    private void start(Intent intent) {
        // The image must be in place before setup() runs the activity's creation.
        MainActivity.currentBitmap = halves(200, 100, RED, BLUE);
        eraser = Robolectric.buildActivity(PhotoEraserActivity.class, intent).setup().get();
    }

    private EraserView view() {
        // The EraserView is the first child of mainLayout.
        return (EraserView) ((ViewGroup) eraser.findViewById(R.id.mainLayout)).getChildAt(0);
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** The image as Next would hand it on. */
    private Bitmap image() {
        // Decoded anew on each call, so a bitmap read earlier keeps its pixels when later strokes
        // change the view.
        return BitmapFactory.decodeFile(view().getImagePath());
    }

    @Test
    public void fingerErasesAndUnerasesAlongItsPath() {
        start(null);
        // View y 150 is image y 80, so this stroke runs from (50, 80) to (100, 80). The point (75,
        // 105), 25 pixels below, stays red at the default brush size.
        drag(view(), 50, 150, 100, 150);
        Bitmap erased = image();
        assertEquals(0, Color.alpha(erased.getPixel(75, 80)));
        assertEquals(RED, erased.getPixel(75, 105));

        click(R.id.brush_size_4_button);
        // A one-point touch at view (75, 175), which is image (75, 105). With brush size 4 the
        // cleared area reaches image y 145, 40 pixels lower.
        drag(view(), 75, 175);
        assertEquals(0, Color.alpha(image().getPixel(75, 145)));

        // Unerasing along the same stroke brings back the original red.
        click(R.id.unerase_sub_button);
        drag(view(), 50, 150, 100, 150);
        assertEquals(RED, image().getPixel(75, 80));
    }

    @Test
    public void magicRemovesAndRestoresTheTappedColourRegion() {
        start(null);
        click(R.id.magicButton);
        // A tap at view (50, 150), which is image (50, 80), lies in the red half, so the whole red
        // region goes and the blue stays.
        drag(view(), 50, 150);
        Bitmap removed = image();
        assertEquals(0, Color.alpha(removed.getPixel(10, 10)));
        assertEquals(BLUE, removed.getPixel(300, 10));

        // The bar at its top takes in every colour from the same point.
        View bar = eraser.findViewById(R.id.magic_seekbar);
        idle();
        // Drags the bar from its left end to its right end along its middle.
        drag(bar, 0, bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(0, Color.alpha(image().getPixel(300, 10)));

        // Restore mode at the same point brings the red back. The blue, taken by the wider match,
        // stays removed.
        click(R.id.magic_restore_button);
        drag(view(), 50, 150);
        assertEquals(RED, image().getPixel(10, 10));
        assertEquals(0, Color.alpha(image().getPixel(300, 10)));
    }

    @Test
    public void mirrorPositionAndRotate() {
        start(null);
        // Mirroring swaps the halves, so blue is now on the left and red on the right.
        click(R.id.mirrorButton);
        assertEquals(BLUE, image().getPixel(10, 10));
        assertEquals(RED, image().getPixel(310, 10));

        click(R.id.positionButton);
        // Position mode moves the image 50 pixels down, so view (50, 200) is now image (50, 200 -
        // 70 - 50) = (50, 80).
        drag(view(), 100, 150, 100, 175, 100, 200);
        click(R.id.eraseButton);
        drag(view(), 50, 200);
        assertEquals(0, Color.alpha(image().getPixel(50, 80)));

        // Each press turns a quarter turn further, with the erased spot and its undo step, and fits
        // the turned image to the view: 160x320 shown at 150x300 from x 85.
        click(R.id.imgtrotation);
        // A clockwise quarter turn maps point (x, y) of the 320x160 image to (159 - y, x). The
        // erased (50, 80) becomes (79, 50), the left-side blue ends up at the top, and the
        // right-side red at the bottom.
        Bitmap turned = image();
        assertEquals(160, turned.getWidth());
        assertEquals(320, turned.getHeight());
        assertEquals(0, Color.alpha(turned.getPixel(79, 50)));
        assertEquals(BLUE, turned.getPixel(10, 10));
        assertEquals(RED, turned.getPixel(10, 310));
        click(R.id.undoButton);
        // Undo takes back that erase step in its turned place.
        assertEquals(BLUE, image().getPixel(79, 50));
        // With 160x320 shown at 150x300 from x 85, the scale is 300/320. View (160, 150) is
        // therefore image ((160 - 85) * 320/300, 150 * 320/300) = (80, 160). The point (80, 190),
        // 30 pixels away, stays red.
        drag(view(), 160, 150);
        assertEquals(0, Color.alpha(image().getPixel(80, 160)));
        assertEquals(RED, image().getPixel(80, 190));

        click(R.id.imgtrotation);
        // A second turn makes the image 320 wide again, and the half-turned mirror image puts red
        // on the left. The point (80, 160) of the 160x320 image maps to (319 - 160, 80) = (159,
        // 80).
        assertEquals(320, image().getWidth());
        assertEquals(RED, image().getPixel(10, 10));
        assertEquals(0, Color.alpha(image().getPixel(159, 80)));
    }

    @Test
    public void undoAndRedoStepThroughStrokes() {
        start(null);
        View undo = eraser.findViewById(R.id.undoButton);
        View redo = eraser.findViewById(R.id.redoButton);
        drag(view(), 50, 150);
        // One stroke is enough to turn undo on.
        assertTrue(undo.isEnabled());

        click(R.id.undoButton);
        assertEquals(RED, image().getPixel(50, 80));
        // With the only step undone, undo turns off and redo turns on. Redo then reverses both.
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        click(R.id.redoButton);
        assertEquals(0, Color.alpha(image().getPixel(50, 80)));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void colourButtonCyclesTheBackground() {
        start(null);
        View canvasArea = eraser.findViewById(R.id.mainLayout);
        click(R.id.colorButton);
        // Each press moves to the next background: white, then black, then the bg drawable.
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // object.
        assertEquals(Color.WHITE, ((ColorDrawable) canvasArea.getBackground()).getColor());
        click(R.id.colorButton);
        assertEquals(Color.BLACK, ((ColorDrawable) canvasArea.getBackground()).getColor());
        click(R.id.colorButton);
        assertEquals(eraser.getResources().getDrawable(R.drawable.bg).getConstantState(),
                canvasArea.getBackground().getConstantState());
    }

    @Test
    public void nextHandsTheErasedImageToTheEditor() {
        // Built without an intent, because this MainActivity only starts the eraser and takes its
        // result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.currentBitmap = halves(200, 100, RED, BLUE);
        main.findViewById(R.id.llybg_erajer).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The eraser tool starts PhotoEraserActivity under code 110, and that intent is then used
        // to build it.
        assertEquals(110, started.requestCode);
        start(started.intent);
        drag(view(), 50, 150);
        // Next sets RESULT_OK and puts the path of the written image in the imagePath extra.
        click(R.id.nextButton);

        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        Bitmap written = BitmapFactory.decodeFile(result.getStringExtra("imagePath"));
        assertEquals(0, Color.alpha(written.getPixel(50, 80)));
        assertEquals(RED, written.getPixel(10, 10));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The editor takes the 320x160 erased image as its current photo, erased spot included.
        assertEquals(320, MainActivity.currentBitmap.getWidth());
        assertEquals(0, Color.alpha(MainActivity.currentBitmap.getPixel(50, 80)));
    }
}
