/*
 * Shows an image read from the path in the "Path" extra and lets the user send that file to
 * another app. On creation it also opens a PreviewDialog and asks the ad library to show an ad.
 * Four buttons each send to one app package, and the fifth sends to any app that accepts
 * image/png. Each send wraps the file in a FileProvider content URI, grants read access to it and
 * adds the text from ShareText.appUrl. Save is hidden and, like cancel, only closes the screen.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.text.PreviewDialog;
import world.newapp.kiaraadvaniapp.text.ShareText;

public class PreviewActivity extends Activity implements View.OnClickListener
{
    private ImageView thumbnailView;
    private TextView titleText;
    private ImageView saveButton;
    private ImageView cancelButton;

    private LinearLayout facebookButton;
    private LinearLayout whatsAppButton;
    private LinearLayout hikeButton;
    private LinearLayout instagramButton;
    private LinearLayout moreButton;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Set only from the "Path" extra. It stays null when the launch has no extras, and a share
     * click then throws at new File(null).
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initViews();
        // The dialog and the ad start from onCreate, so they appear on every creation, including
        // when a configuration change recreates the activity.
        new PreviewDialog(PreviewActivity.this).show();

        StartAppAd.showAd(this);
    }
    private void initViews()
    {
        thumbnailView = findViewById(R.id.thumbnail);


        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            filePath = bundle.getString("Path");
            // decodeFile returns null for a missing or undecodable file, which leaves the
            // thumbnail empty instead of failing.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            thumbnailView.setImageBitmap(bitmap);
        }
        saveButton = findViewById(R.id.imgSave);
        cancelButton = findViewById(R.id.imgCancel);
        titleText = findViewById(R.id.textView);

        titleText.setText(getString(R.string.app_name));

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Save is still wired to finish but is hidden, so only cancel and back close the screen.
        saveButton.setVisibility(View.GONE);

        facebookButton = findViewById(R.id.llyFb);
        whatsAppButton = findViewById(R.id.llyWhatsApp);
        hikeButton = findViewById(R.id.llyHike);
        instagramButton = findViewById(R.id.llyInstagram);
        moreButton = findViewById(R.id.llyMore);

        facebookButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        hikeButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v)
    {

        // Clicks are matched by identity against the views stored in initViews; a click from any
        // other view does nothing.
        if(v == saveButton)
        {
            finish();
        }
        else if(v == cancelButton)
        {
            finish();
        }
        else if (v == facebookButton) {
            shareToPackage(new File(filePath), "com.facebook.katana", "Facebook");

        }
        else if (v == whatsAppButton) {
            shareToPackage(new File(filePath), "com.whatsapp", "WhatsApp");

        }
        else if (v == hikeButton) {
            shareToPackage(new File(filePath), "com.bsb.hike", "Hike");

        }
        else if (v == instagramButton) {
            shareToPackage(new File(filePath), "com.instagram.android", "Instagram");

        }
        else if (v == moreButton) {
            shareToDefaultApp(new File(filePath), "Instagram");

        }
    }

    /**
     * The authority must match a FileProvider declared for this package whose paths cover the
     * file, or getUriForFile throws IllegalArgumentException. That call sits outside the try
     * below.
     */
    private void shareToPackage(
            File file,
            String packageName,
            String appName){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        PreviewActivity.this,
                        PreviewActivity.this.getApplicationContext().getPackageName() + ".provider",
                        file));

        share.putExtra(Intent.EXTRA_TEXT ,
                ShareText.appUrl);

        share.setType("image/png");

        // setPackage limits delivery to that one app. If the app is not installed, startActivity
        // throws ActivityNotFoundException and the user sees a toast instead.
        share.setPackage(packageName);
        // Without this grant the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PreviewActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception exx) {
            Toast.makeText(PreviewActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as shareToPackage but without setPackage, so any activity that handles image/png sends
     * can take the file. appName is used only in the failure toast.
     */
    private void shareToDefaultApp(File file,
                                   String appName){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        PreviewActivity.this,
                        PreviewActivity.this.getApplicationContext().getPackageName() + ".provider",
                        file));

        share.putExtra(Intent.EXTRA_TEXT ,
                ShareText.appUrl);

        share.setType("image/png");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PreviewActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception exx) {
            Toast.makeText(PreviewActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
