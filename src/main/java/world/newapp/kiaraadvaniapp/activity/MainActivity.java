/*
 * Runs the photo editor screen. It gets a photo from the gallery or camera, scales it, and hands
 * it to a CanvasController, which holds the photo along with any celebrity images, stickers and
 * text effects added on top. Helper screens for celebrities, stickers, text and the background
 * eraser are started for a result, and onActivityResult turns each request code into a change on
 * the canvas. An effect overlay image and a chosen background drawable are set on views in the
 * layout. Saving draws the canvas layout into a bitmap and then opens the preview screen. Runtime
 * permissions gate the gallery, camera and save actions, and on newer systems each continues from
 * onRequestPermissionsResult.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import editor.CanvasController;
import editor.OnTouchCallback;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.adapter.BackgroundAdapter;
import world.newapp.kiaraadvaniapp.adapter.ItemClickHelper;
import world.newapp.kiaraadvaniapp.config.AppConfig;
import world.newapp.kiaraadvaniapp.util.BitmapUtils;
import world.newapp.kiaraadvaniapp.storage.PathUtils;
import world.newapp.kiaraadvaniapp.text.FontUtils;
import world.newapp.kiaraadvaniapp.text.ShareText;

public class MainActivity extends Activity implements View.OnClickListener, OnTouchCallback, AdListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Asset paths for the effect overlays and their thumbnails, filled by initEffectPaths. They
     * are static, so they can be read outside this instance, and the click handler indexes into
     * them by list position.
     */
    public static String[] effectPaths;
    public static String[] effectThumbPaths;
    public static String[] backgroundPaths;
    /**
     * The last photo loaded as the base image from the gallery, camera or eraser. It is static and
     * is set to null when the user confirms exit.
     */
    public static Bitmap currentBitmap;
    /**
     * A "file:" URI string for the camera's target file. createImageFile writes it before the
     * camera starts, and it is parsed again when request code 1 returns.
     */
    String cameraImageUri;
    /**
     * Becomes true only after a base photo is placed on the canvas. The save button checks it and
     * asks for a photo instead of saving while it is false.
     */
    private boolean imageChanged;
    private Uri resultUri;
    private SeekBar opacitySeekBar;
    private FrameLayout canvasLayout, backgroundLayout;
    private LinearLayout galleryButton, celebrityButton, effectButton, textButton, stickerButton, bgIconButton, bgEraserButton;
    private ImageView backImage, saveImage, effectImage;
    private RecyclerView.LayoutManager effectLayoutManager, bgLayoutManager;
    private RecyclerView effectRecycler, bgRecycler;
    private ItemClickHelper effectAdapter;
    private BackgroundAdapter bgAdapter;
    private CanvasController canvasController;
    private String savedPath;
    /**
     * The snapshot of the canvas layout drawn by bm_forSave, which is then passed to the
     * controller's saveBitmap.
     */
    private Bitmap savedBitmap;

    // Ads
    private AdView adView;
    private LinearLayout bannerLayout;

    private TextView bannerStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The source dialog opened inside initViews only acts after a button press. By then
        // initEditor has created the controller that the result handlers rely on.
        initViews();
        initEditor();
    }

    @Override
    public void onBackPressed() {

        // Back first closes the effect strip and opacity bar when they are open. Only when the
        // strip is hidden does it ask whether to leave.
        if (effectRecycler.getVisibility() == View.GONE) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            alert.setMessage("Are you sure want to exit?");
            alert.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Drops the shared static photo reference before finishing, so the
                            // bitmap is not held after the screen exits.
                            currentBitmap = null;
                            finish();
                        }
                    });

            alert.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            alert.create().show();
        } else {
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        canvasLayout = findViewById(R.id.llyMain);
        opacitySeekBar = findViewById(R.id.opacity);
        opacitySeekBar.setOnSeekBarChangeListener(opacityListener);
        backImage = findViewById(R.id.imgBack);
        saveImage = findViewById(R.id.imgSave);
        effectImage = findViewById(R.id.imgEffect);
        backgroundLayout = findViewById(R.id.main);

        galleryButton = findViewById(R.id.llyGallery);
        celebrityButton = findViewById(R.id.llyKohli);
        effectButton = findViewById(R.id.llyEffect);
        textButton = findViewById(R.id.llyText);
        stickerButton = findViewById(R.id.llySnicker);
        bgIconButton = findViewById(R.id.llybg_icon);
        bgEraserButton = findViewById(R.id.llybg_erajer);

        backImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        celebrityButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        bgIconButton.setOnClickListener(this);
        bgEraserButton.setOnClickListener(this);

        // Paths are filled before the lists are built, because item clicks index into effectPaths
        // and backgroundPaths by position.
        initEffectPaths();
        initEffectList();
        initBackgroundPaths();
        initBackgroundList();
        // The source dialog appears as soon as the screen opens, so the user picks a photo on
        // entry.
        showSourceDialog();

        // Ads
        initBannerAd();
    }

    private void initEditor() {
        // setTouchListener routes touches from the controller to onTouch below.
        canvasController = new CanvasController(this);
        canvasController.setTouchListener(this);
    }

    private void initEffectPaths() {
        effectPaths = new String[27];
        effectThumbPaths = new String[27];
        // For i = 0 this gives "effect/h1.png" and the thumbnail "effect/h_1.png". For i = 26 it
        // gives "effect/h27.png", so the 27 entries are numbered from 1.
        for (int i = 0; i < 27; i++) {
            effectPaths[i] = "effect/h" + (i + 1) + ".png";
            effectThumbPaths[i] = "effect/h_" + (i + 1) + ".png";
        }
    }

    private void initBackgroundPaths() {
        backgroundPaths = new String[10];
        // For i = 0 this gives "bg/bg1.jpg", and for i = 9 it gives "bg/bg10.jpg".
        for (int i = 0; i < 10; i++) {
            backgroundPaths[i] = "bg/bg" + (i + 1) + ".jpg";
        }
    }

    public void showSourceDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_camera, null);
        alert.setMessage(ShareText.appName);
        // Both buttons dismiss the dialog and go through a permission request before the gallery
        // or camera opens.
        alert.setView(v).setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestGalleryPermission();
            }
        });
        alert.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestCameraPermission();
            }
        });

        alert.create().show();
    }

    private void initEffectList() {
        effectAdapter = new ItemClickHelper(this);
        effectRecycler = findViewById(R.id.recyclerView);
        effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectRecycler.setLayoutManager(effectLayoutManager);
        effectRecycler.setAdapter(effectAdapter);

        // Tapping an effect thumbnail loads the full overlay at the same index into effectImage.
        // Its transparency then follows the opacity bar.
        effectRecycler.addOnItemTouchListener(new ItemClickHelper.RecyclerTouchListener(this, effectRecycler, new ItemClickHelper.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Drawable drawable = FontUtils.loadDrawable(MainActivity.this, effectPaths[position]);
                effectImage.setImageDrawable(drawable);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // The strip and bar start hidden, and the effect button toggles them.
        effectRecycler.setVisibility(View.GONE);
        opacitySeekBar.setVisibility(View.GONE);
    }

    private void initBackgroundList() {
        bgAdapter = new BackgroundAdapter(this);
        bgRecycler = findViewById(R.id.recyclerViewbg);
        bgLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);
        bgRecycler.setAdapter(bgAdapter);

        // A chosen background becomes the background of the main layout, not an item on the
        // canvas.
        bgRecycler.addOnItemTouchListener(new BackgroundAdapter.RecyclerTouchListener(this, bgRecycler, new BackgroundAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Drawable drawable = FontUtils.loadDrawable(MainActivity.this, backgroundPaths[position]);
                backgroundLayout.setBackground(drawable);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        bgRecycler.setVisibility(View.GONE);
    }

    private void requestGalleryPermission() {
        // On Android 6.0 and later the request is asynchronous, and the gallery opens from
        // onRequestPermissionsResult with code 101. Earlier versions grant permissions at install,
        // so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    101);
        } else {
            openGallery();
        }
    }

    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 103 is answered in onRequestPermissionsResult, which also checks write storage
            // before opening the camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    103);
        } else {
            openCamera();
        }
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Code 102 leads to showSaveDialog once it is granted.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);

        } else {
            showSaveDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each code continues the action that asked for it. A denied or empty result, as when the
        // request is cancelled, does nothing, and the user has to tap again.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSaveDialog();
            }
        } else if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera also needs storage, because the capture file goes into the public
                // DCIM/Camera folder. If storage is not yet granted, checkStoragePermission
                // requests it with code 109 and returns false. The 109 branch then opens the
                // camera once that permission is granted.
                if (checkStoragePermission()) {
                    openCamera();
                }
            }
        } else if (requestCode == 109) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    /**
     * Returns true only when write access is already held. Otherwise it starts a request with code
     * 109 and returns false, leaving the caller to wait for the callback. Below Android 6.0 it
     * returns true, since permissions are granted at install.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 109);
                return false;
            }
        } else {
            return true;
        }
    }

    private void openGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back in onActivityResult with request code 104.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 104);

    }

    void openCamera() {
        try {
            // An IOException here ends the attempt without opening a camera.
            dispatchCameraIntent();
        } catch (IOException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The gallery pick (104) is handled in its own try block. A failure here is only
            // logged, and the chain below still runs for the other codes.
            if (resultCode == RESULT_OK && requestCode == 104) {
                if (data != null && data.getData() != null) {

                    // The content URI is resolved to a file path so that BitmapFactory can read
                    // the file directly.
                    String strImagePath = PathUtils.getPath(this, data.getData());

                    BitmapUtils.decodeScaled(strImagePath, canvasController.getCanvasWidth(), canvasController.getCanvasHeight());
                    Display display = getWindowManager().getDefaultDisplay();
                    int height = display.getHeight(); //deprecated
                    int width = display.getWidth();
                    Log.d(TAG, "===Display:width:" + width + "-height:" + height);

                    // The file is decoded at full size and passed to scaleBitmap with the
                    // display's width and height. The scaled copy becomes currentBitmap and the
                    // new base photo.
                    Bitmap bitmap = BitmapFactory.decodeFile(strImagePath);
                    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, width, height);
                    Log.d(TAG, "===strImagePath:" + strImagePath);
                    Log.d(TAG, "===width:" + scaledBitmap.getWidth() + "-height:" + scaledBitmap.getHeight());
                    currentBitmap = scaledBitmap;
                    showBitmap(scaledBitmap);

                    imageChanged = true;
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

        // Code 114 returns a URI string under "doneuri". It is resolved to a file path and decoded
        // at the canvas size.
        if (resultCode == RESULT_OK && requestCode == 114) {
            if (data != null) {
                try {
                    resultUri = Uri.parse(data.getStringExtra("doneuri"));
                    String pathname = PathUtils.getPath(this, resultUri);
                    showBitmap(BitmapUtils.decodeScaled(pathname, canvasController.getCanvasWidth(), canvasController.getCanvasHeight()));
                    imageChanged = true;
                } catch (Exception ex) {
                    Log.e("Exception", ex.toString());
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // cameraImageUri was built as "file:" plus an absolute path, so getPath returns
                // that file path for decoding and for reading orientation.
                Uri imgUri = Uri.parse(cameraImageUri);
                Bitmap bitmap = BitmapUtils.decodeScaled(imgUri.getPath(), canvasController.getCanvasWidth(), canvasController.getCanvasHeight());
                // Orientation is read and applied after decoding, so a photo stored sideways by
                // the camera is shown upright.
                int rotate = BitmapUtils.readOrientation(this, imgUri, imgUri.getPath());
                currentBitmap = BitmapUtils.applyOrientation(bitmap, rotate);
                showBitmap(currentBitmap);

                imageChanged = true;

                // The scan registers the new file with the media store so that other apps can list
                // it. The completion callback is empty.
                MediaScannerConnection.scanFile(this, new String[]{imgUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } catch (Exception e) {
                // Any failure leaves the canvas unchanged and skips the media scan.
                return;
            }
        } else if (resultCode == RESULT_OK && requestCode == 106) {
            // The celebrity screen returns an index into CeleActivity.imagePaths. A missing "id"
            // falls back to 0, the first image.
            int id = data.getIntExtra("id", 0);
            Drawable drawable = FontUtils.loadDrawable(this, CeleActivity.imagePaths[id]);
            canvasController.addDrawable(drawable);
        } else if (resultCode == RESULT_OK && requestCode == 108) {
            // The text effect type is read from a static field on TextEffectActivity, not from the
            // result intent.
            canvasController.addTextEffect(this, TextEffectActivity.textEffectType);
        } else if (resultCode == RESULT_OK && requestCode == 110) {
            // The eraser screen returns a file path. The decoded image replaces the canvas content
            // like a new photo and counts as a change.
            String imagePath = data.getStringExtra("imagePath");
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            currentBitmap = bitmap;
            showBitmap(bitmap);
            imageChanged = true;
        } else if (resultCode == RESULT_OK && requestCode == 107) {
            // The current selection is cleared before the new sticker is added.
            canvasController.deselect();
            int id = data.getIntExtra("id", 0);
            // StickerType defaults to 1 when it is absent. Types 1, 2, 5 and 6 pick the matching
            // path list in StickerActivity, and any other type adds nothing.
            int stickerType = data.getIntExtra("StickerType", 1);

            if (stickerType == 1) {
                Drawable drawable = FontUtils.loadDrawable(this, StickerActivity.stickerType1Paths.get(id));
                canvasController.addDrawable(drawable);
            } else if (stickerType == 2) {
                Drawable drawable = FontUtils.loadDrawable(this, StickerActivity.stickerType2Paths.get(id));
                canvasController.addDrawable(drawable);
            } else if (stickerType == 5) {
                Drawable drawable = FontUtils.loadDrawable(this, StickerActivity.stickerType5Paths.get(id));
                canvasController.addDrawable(drawable);
            } else if (stickerType == 6) {
                Drawable drawable = FontUtils.loadDrawable(this, StickerActivity.stickerType6Paths.get(id));
                canvasController.addDrawable(drawable);
            }

        }
    }

    public void showBitmap(Bitmap img) {
        // The controller is cleared first, so the bitmap is added as a fresh BitmapDrawable to an
        // emptied canvas. Every new base photo goes through this method.
        canvasController.clear();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), img);
        canvasController.addDrawable(drawable);

    }

    private void showSaveDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage("Do you want to save?");
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        try {
                            // The selection is cleared before the layout is drawn, so the snapshot
                            // is taken with nothing selected.
                            canvasController.clearSelection();
                            bm_forSave(canvasLayout);
                            // saveBitmap returns the path of the written file. If it is null, the
                            // editor stays open. Otherwise the preview screen receives the path
                            // under "Path" and this screen finishes. Any exception is printed, and
                            // the editor stays as it is.
                            savedPath = canvasController.saveBitmap(MainActivity.this, savedBitmap);
                            if (savedPath != null) {
                                Intent i = new Intent(MainActivity.this, PreviewActivity.class);
                                i.putExtra("Path", savedPath);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    public void bm_forSave(View v) {
        // Creates one ARGB_8888 bitmap at the view's size, using 4 bytes per pixel. For example, a
        // 1080 by 1500 layout takes 1080 × 1500 × 4 = 6,480,000 bytes. A view that has not been
        // laid out has zero size, which createBitmap rejects with an exception.
        savedBitmap = Bitmap
                .createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(savedBitmap);
        // draw renders the view and all of its children, so everything shown inside the canvas
        // layout ends up in the bitmap.
        v.draw(canvas);
    }

    public void showAddPhotoDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage("Please add a Photo");

        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                });
        alert.create().show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view == backImage) {
            finish();
        } else if (view == saveImage) {
            // Saving hides all three pickers first.
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            bgRecycler.setVisibility(View.GONE);
            // Without a loaded photo the save flow does not start, and the user is asked to add
            // one instead.
            if (imageChanged) {
                requestStoragePermission();
            } else {
                showAddPhotoDialog();
            }
        } else if (view == galleryButton) {
            canvasController.clearSelection();
            bgRecycler.setVisibility(View.GONE);
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            showSourceDialog();
        } else if (view == celebrityButton) {
            canvasController.clearSelection();
            bgRecycler.setVisibility(View.GONE);
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            // Each helper screen is started for a result with its own code: 106 for celebrity, 110
            // for the eraser, 108 for text and 107 for stickers. onActivityResult handles each
            // one.
            Intent intent = new Intent(this, CeleActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 106);
        } else if (view == bgEraserButton) {
            canvasController.clearSelection();
            bgRecycler.setVisibility(View.GONE);
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, PhotoEraserActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 110);
        } else if (view == effectButton) {
            bgRecycler.setVisibility(View.GONE);
            canvasController.clearSelection();
            // The effect button shows or hides the strip and the opacity bar together.
            if (effectRecycler.getVisibility() == View.VISIBLE) {
                effectRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
            } else {
                effectRecycler.setVisibility(View.VISIBLE);
                opacitySeekBar.setVisibility(View.VISIBLE);
            }
        } else if (view == bgIconButton) {
            canvasController.clearSelection();
            // The background button toggles only the background strip. Hiding it also hides the
            // opacity bar.
            if (bgRecycler.getVisibility() == View.VISIBLE) {
                bgRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
            } else {
                bgRecycler.setVisibility(View.VISIBLE);
            }
        } else if (view == textButton) {
            canvasController.clearSelection();
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, TextEffectActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 108);
        } else if (view == stickerButton) {
            canvasController.clearSelection();
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, StickerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 107);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Files go into the public DCIM/Camera folder. createTempFile throws an IOException if the
        // file cannot be created there.
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera"
        );
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The path is kept as a file: URI string for the result handler. The camera app itself
        // receives a content URI from FileProvider below.
        cameraImageUri = "file:" + image.getAbsolutePath();
        return image;
    }

    private void dispatchCameraIntent() throws IOException {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                return;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // getUriForFile only works when the authority matches a FileProvider declared for
                // this app whose configured paths include this folder. Otherwise it throws.
                Uri photoURI = FileProvider.getUriForFile(this, "world.newapp.kiaraadvaniapp.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the full image to the file. The code 1
                // handler therefore decodes the file at cameraImageUri and does not read the
                // result intent.
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        // Any touch passed up by the controller clears its selection and closes the effect strip.
        canvasController.deselect();
        if (effectRecycler.getVisibility() == View.VISIBLE) {
            effectRecycler.setVisibility(View.GONE);
            opacitySeekBar.setVisibility(View.GONE);
        }
    }

    SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The progress value is used directly as the alpha. setImageAlpha treats 0 as fully
            // transparent and 255 as fully opaque.
            effectImage.setImageAlpha(progress);
        }
    };

    private void initBannerAd() {
        bannerStatusText = findViewById(R.id.bannerStatusLabel);
        bannerLayout = findViewById(R.id.mainLayoutTop);

        // Any previous banner is destroyed before a new one is made, so calling this again does
        // not leave an old banner loading.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        // Instantiate an AdView object.
        setBannerStatus(getString(R.string.loading_status));
        // The banner uses the placement id from AppConfig at a 50dp height. It goes into the top
        // layout, which setBannerStatus keeps hidden until onAdLoaded runs.
        adView = new AdView(this, AppConfig.feedPostId, AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(adView);

        // Set the adListener
        adView.setAdListener(this);
        // Request an ad
        adView.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Only the banner created here updates the label, and the error text is shown in place of
        // the banner.
        if (ad == adView) {
            setBannerStatus("Ad failed to load: " + error.getErrorMessage());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == adView) {
            // An empty status is the signal that shows the banner.
            setBannerStatus("");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * An empty status shows the banner and hides the label. Any other text hides the banner and
     * shows the label.
     */
    private void setBannerStatus(String status) {
        bannerStatusText.setText(status);
        if (status.isEmpty()) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerStatusText.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            bannerStatusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroy();
    }
}
