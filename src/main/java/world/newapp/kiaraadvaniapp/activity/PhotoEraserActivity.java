/*
 * Runs the photo eraser screen. It takes the bitmap left in MainActivity.currentBitmap, scales it
 * to fit the space between a 110dp top bar and a 60dp bottom bar, and shows it in an EraserView
 * added to mainLayout. Every toolbar click goes through onClick, which switches the view's mode,
 * shows or hides the eraser and magic wand panels, and keeps each button group's selection in step
 * with the mode. The undo and redo buttons are enabled or dimmed from the view's canUndo and
 * canRedo. The next button returns the view's image path as the activity result.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.view.EraserView;

public class PhotoEraserActivity extends Activity implements View.OnClickListener{
    private ImageView backButton;
    private ContentResolver contentResolver;
    /**
     * Starts as the shared MainActivity bitmap; onCreate replaces it with the scaled copy that is
     * handed to the view.
     */
    private Bitmap bitmap;

    LinearLayout nextButton;
    LinearLayout magicButton;
    LinearLayout eraseButton;
    LinearLayout mirrorButton;
    LinearLayout positionButton;
    LinearLayout rotateButton;
    ImageView eraseSubButton;
    ImageView uneraseSubButton;
    ImageView brushSize1Button;
    ImageView brushSize2Button;
    ImageView brushSize3Button;
    ImageView brushSize4Button;
    ImageView magicRemoveButton;
    ImageView magicRestoreButton;
    ImageView undoButton;
    ImageView redoButton;
    ImageView colorButton;
    SeekBar magicSeekBar;

    RelativeLayout mainLayout;
    RelativeLayout eraserLayout;
    RelativeLayout magicWandLayout;
    EraserView eraserView;

    /**
     * Display density, used to turn the fixed bar heights from dp into pixels.
     */
    double density;
    int screenWidth;
    /**
     * Pixel height left for the editing canvas after both bars are taken from the screen height.
     */
    int canvasHeight;
    /**
     * Size the bitmap is scaled to: one side matches the canvas and the other keeps the image's
     * aspect ratio.
     */
    int bitmapWidth;
    int bitmapHeight;
    int topBarHeight;
    int bottomBarHeight;

    /**
     * Both ratios are height over width, and comparing them picks the canvas side the image is
     * fitted to.
     */
    double imageAspectRatio;
    double viewAspectRatio;

    /**
     * Background mode: 0 is the bg drawable, 1 is white and 2 is black. The color button cycles
     * through them.
     */
    int colorMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eraser);
        contentResolver = getContentResolver();
        backButton = findViewById(R.id.imgBack);

        // The write permission is requested at runtime only from API 23 up, with request code 1.
        // onCreate goes straight on without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        // MainActivity must set this bitmap before the screen opens; a null value fails at
        // getHeight below.
        bitmap = MainActivity.currentBitmap;
        mainLayout = findViewById(R.id.mainLayout);
        density = this.getResources().getDisplayMetrics().density;
        // Example: at density 3 the bars take 330 and 180 pixels, so a 1080 by 1920 screen leaves
        // a canvas 1410 pixels tall.
        topBarHeight = (int)(density * 110);
        bottomBarHeight = (int)(density * 60);
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        canvasHeight = this.getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;

        // Example with a 1080 wide, 1410 tall canvas (ratio about 1.31): a 2000 by 1000 image
        // (ratio 0.5) is fitted to width as 1080 by 540. A 1000 by 2000 image (ratio 2) is fitted
        // to height as 705 by 1410.
        viewAspectRatio = (double)canvasHeight / (double)screenWidth;
        imageAspectRatio = (double)bitmap.getHeight() / (double)bitmap.getWidth();

        if (imageAspectRatio < viewAspectRatio) { // image is relatively wider than the canvas: fit to width
            bitmapWidth = screenWidth;
            bitmapHeight = (int) ((double)screenWidth * ((double)bitmap.getHeight() / (double)bitmap.getWidth()));
        } else { // fit to height
            bitmapHeight = canvasHeight;
            bitmapWidth = (int) ((double)canvasHeight * ((double)bitmap.getWidth() / (double)bitmap.getHeight()));
        }
        // With filtering off the scale uses nearest-neighbour sampling. The scaled bitmap replaces
        // the field, and MainActivity's static field still refers to the source.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, false);

        // The view gets both the bitmap size and the full canvas size, and its layout params make
        // it fill the whole canvas rather than just the bitmap.
        eraserView = new EraserView(PhotoEraserActivity.this, bitmap, bitmapWidth, bitmapHeight, screenWidth, canvasHeight);
        eraserView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, canvasHeight));
        mainLayout.addView(eraserView);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run after eraserView exists, because initViews reads the view's redo state.
        initViews();
    }

    /**
     * Looks up the toolbar controls and registers this activity as their click listener; the seek
     * bar gets its own listener. The erase main button starts out selected.
     */
    public void initViews(){
        eraseButton  = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton  = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);
        mirrorButton  = findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        positionButton  = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);
        rotateButton  = findViewById(R.id.imgtrotation);
        rotateButton.setOnClickListener(this);
        eraseSubButton  = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);
        uneraseSubButton  = findViewById(R.id.unerase_sub_button);
        uneraseSubButton.setOnClickListener(this);
        brushSize1Button  = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);
        brushSize2Button  = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);
        brushSize3Button  = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);
        brushSize4Button  = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);
        magicSeekBar = findViewById(R.id.magic_seekbar);
        // The progress is set before the listener is attached, and only onStopTrackingTouch acts
        // on it. So this starting value reaches the view only when the user releases the bar, and
        // entering a magic mode resets it to 0 first.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                eraserView.setMagicThreshold(seekBar.getProgress());
                if(eraserView.getMode() == EraserView.MODE_MAGIC_REMOVE) {
                    eraserView.applyMagicRemove();
                } else if(eraserView.getMode() == EraserView.MODE_MAGIC_RESTORE) {
                    eraserView.applyMagicRestore();
                }
                eraserView.refresh();
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        magicRemoveButton  = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton  = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);
        nextButton  = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        undoButton  = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton  = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        updateRedoButton();
        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);
        eraseButton.setSelected(true);
        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);
    }

    /**
     * Keeps the bar and the view's threshold together at 0. Setting progress from code fires only
     * onProgressChanged, which is empty, so no magic operation runs here.
     */
    public void resetMagicThreshold() {
        magicSeekBar.setProgress(0);
        eraserView.setMagicThreshold(0);
    }

    /**
     * The color button shows a swatch for the mode the next press selects: white, then black, then
     * transparent_drawable before going back to bg. Any other mode value leaves both backgrounds
     * unchanged but is still stored.
     */
    public void setCanvasBackground(int mode) {
        switch(mode) {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bg);
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }
        colorMode = mode;
    }

    /**
     * Each deselect helper clears one group, so a caller can then select a single member and keep
     * one selection per group.
     */
    public void deselectMainButtons() {
        eraseButton.setSelected(false);
        magicButton.setSelected(false);
        mirrorButton.setSelected(false);
        positionButton.setSelected(false);
    }

    public void deselectEraseButtons() {
        eraseSubButton.setSelected(false);
        uneraseSubButton.setSelected(false);
    }

    public void deselectMagicButtons() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    public void deselectBrushButtons() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    /**
     * A disabled button ignores clicks and is drawn at 30% opacity.
     */
    public void updateUndoButton() {
        if(eraserView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1.0f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    public void updateRedoButton() {
        if(eraserView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1.0f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onClick(View view) {
        // Undo and redo availability is read from the view on every click, before the clicked
        // action runs. The undo and redo cases read it again after their step.
        updateUndoButton();
        updateRedoButton();
        switch(view.getId()) {
            // The brush presets change only the erase offset, never the mode, so they apply to
            // whichever mode is active.
            case R.id.brush_size_1_button:
                deselectBrushButtons();
                eraserView.setEraseOffset(40);
                brushSize1Button.setSelected(true);
                break;
            case R.id.brush_size_2_button:
                deselectBrushButtons();
                eraserView.setEraseOffset(60);
                brushSize2Button.setSelected(true);
                break;
            case R.id.brush_size_3_button:
                deselectBrushButtons();
                eraserView.setEraseOffset(80);
                brushSize3Button.setSelected(true);
                break;
            case R.id.brush_size_4_button:
                deselectBrushButtons();
                eraserView.setEraseOffset(100);
                brushSize4Button.setSelected(true);
                break;
            case R.id.colorButton:
                // Cycles 0, 1, 2, 0. colorMode starts at 0 without setCanvasBackground having run,
                // so the first press switches the background to white.
                setCanvasBackground((colorMode + 1) % 3);
                break;
            case R.id.eraseButton:
                // Always sets erase mode but toggles its panel, so a second press hides the
                // sub-buttons while erasing stays active. It also resets the sub-selection to
                // erase.
                eraserView.setMode(EraserView.MODE_ERASE);
                if(eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }
                magicWandLayout.setVisibility(View.GONE);
                deselectMainButtons();
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                eraseButton.setSelected(true);
                break;
            case R.id.erase_sub_button:
                eraserView.setMode(EraserView.MODE_ERASE);
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                break;
            case R.id.imgtrotation:
                // Each press turns the edited image, with its undo and redo steps, a quarter turn
                // further, fitted to the canvas.
                eraserView.rotate();
                break;
            case R.id.magicButton:
                // Works like the erase button but in magic remove mode. The threshold is reset to
                // 0 on every press, so an earlier value does not carry into the new mode.
                eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                if(magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }
                eraserLayout.setVisibility(View.GONE);
                deselectMainButtons();
                deselectMagicButtons();
                resetMagicThreshold();
                magicRemoveButton.setSelected(true);
                magicButton.setSelected(true);
                break;
            case R.id.magic_remove_button:
                deselectMagicButtons();
                magicRemoveButton.setSelected(true);
                eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                resetMagicThreshold();
                break;
            // Switching between remove and restore also resets the threshold, so the bar has to be
            // moved again before the next magic operation runs.
            case R.id.magic_restore_button:
                deselectMagicButtons();
                magicRestoreButton.setSelected(true);
                eraserView.setMode(EraserView.MODE_MAGIC_RESTORE);
                resetMagicThreshold();
                break;
            case R.id.mirrorButton:
                // Mirroring changes neither the mode nor any selection; it only closes both
                // panels.
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.mirror();
                break;
            case R.id.nextButton:
                // Hands the view's image path back under the extra "imagePath" with RESULT_OK,
                // then closes the screen.
                Intent intent = new Intent();
                intent.putExtra("imagePath", eraserView.getImagePath());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.positionButton:
                // Position mode has no panel. Both panels are hidden, and the erase and magic
                // sub-selections stay as they were.
                eraserView.setMode(EraserView.MODE_POSITION);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                deselectMainButtons();
                positionButton.setSelected(true);
                break;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                // Both buttons are read again after the step, since the step itself can change
                // what the view can undo or redo.
                eraserView.redo();
                updateUndoButton();
                updateRedoButton();
                break;
            case R.id.undoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.undo();
                if(eraserView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1.0f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                updateRedoButton();
                break;
            case R.id.unerase_sub_button:
                // Unerase switches the mode only and leaves the eraser panel's visibility as it
                // is.
                eraserView.setMode(EraserView.MODE_UNERASE);
                deselectEraseButtons();
                uneraseSubButton.setSelected(true);
                break;
            default:
                break;
        }

    }
}
