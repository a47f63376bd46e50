/*
 * Shows every image file returned by ImageStorage.getImageFiles in a swipeable pager with a dot
 * indicator, opening at the index from the "pos" extra. It also lets the user send the image on
 * screen to another app. initViews reads the extras and wires the buttons; setupViewPager then
 * builds the path list, attaches the adapter and a page listener, and jumps to the start page. The
 * page listener keeps filePath on the image shown. The share buttons wrap that file in a
 * FileProvider content URI and grant read access to it.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.adapter.ImagePagerAdapter;
import world.newapp.kiaraadvaniapp.util.ImageStorage;
import world.newapp.kiaraadvaniapp.text.ShareText;

/**
 * Pager over all stored images, starting at the "pos" extra, with share buttons for the image on
 * screen: the file named by the "path" extra until the user turns to another page.
 */
public class SlideActivity extends Activity implements View.OnClickListener
{
    private ImageView saveButton;
    private TextView titleText;
    private ImageView cancelButton;

    private LinearLayout facebookButton;
    private LinearLayout whatsAppButton;
    private LinearLayout hikeButton;
    private LinearLayout instagramButton;
    private LinearLayout moreButton;
    /**
     * The position is static, so it is shared by every instance. If a launch has no "pos" extra,
     * the last used position carries over.
     */
    private ViewPager viewPager;
    /**
     * Absolute paths in the order getImageFiles returns them; page numbers index into this list.
     */
    private List<String> imagePaths;
    private static int position = 0;
    private StartAppAd startAppAd = new StartAppAd(this);

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        StartAppAd.showAd(this);
        initViews();
        setupViewPager();
    }

    private void loadImagePaths() {
        // If getImageFiles returns null or anything in the loop throws, the exception is only
        // logged. imagePaths then keeps whatever was added so far, possibly nothing, which gives
        // an empty pager.
        try{
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Reads "pos" again with the same result as initViews. getInt gives 0 when the
                // extras lack that key, so the previous position survives only when there are no
                // extras at all.
                position = bundle.getInt("pos");
            }

            // A fresh list on each call, so paths never pile up across calls.
            imagePaths = new ArrayList<String>();
            File[] files = ImageStorage.getImageFiles(this);
            Log.d("Files", "Size: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                Log.d("===Files", "FileName:" + files[i].getName());
                imagePaths.add(files[i].getAbsolutePath());
            }
        }catch (Exception exp){

            Log.d("===Exp", exp.toString());

        }
    }

    private void initViews()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            position = bundle.getInt("pos");
            // The key is lowercase "path", unlike PreviewActivity. Sharing uses this file until the
            // pager turns to another page; without the extra, the share buttons throw at
            // new File(filePath) until then.
            filePath = bundle.getString("path");
        }
        saveButton = findViewById(R.id.imgSave);
        cancelButton = findViewById(R.id.imgCancel);
        titleText = findViewById(R.id.textView);

        titleText.setText(getString(R.string.app_name));

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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

    private void setupViewPager()
    {
        // The paths must be loaded before the adapter is built from them.
        loadImagePaths();
        viewPager = findViewById(R.id.pager);
        // The adapter and the page listener below share this same list object.
        viewPager.setAdapter(new ImagePagerAdapter(this, imagePaths));
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // Added before setCurrentItem, so if that call moves to a new page the listener already
        // sees it and updates filePath.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                filePath = imagePaths.get(page);
            }
        });
        // ViewPager clamps the index to the page range: pos 7 with 5 images opens page 4.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * Same handlers as the preview screen. filePath is the "path" extra, or the shown page's path
     * once the page has changed.
     */
    @Override
    public void onClick(View v)
    {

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
     * Only startActivity is inside the try. getUriForFile throws IllegalArgumentException if the
     * file lies outside the paths the provider is set up for.
     */
    private void shareToPackage(
            File file,
            String packageName,
            String appName){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        SlideActivity.this,
                        SlideActivity.this.getApplicationContext().getPackageName() + ".provider",
                        file));

        share.putExtra(Intent.EXTRA_TEXT ,
                ShareText.appUrl);

        share.setType("image/png");

        // Delivery is limited to the named package; a missing app raises
        // ActivityNotFoundException, which is shown as a toast.
        share.setPackage(packageName);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SlideActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception exx) {
            Toast.makeText(SlideActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No package is set, so any app that accepts image/png sends can take the file. appName only
     * feeds the failure toast.
     */
    private void shareToDefaultApp(File file,
                                   String appName){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        SlideActivity.this,
                        SlideActivity.this.getApplicationContext().getPackageName() + ".provider",
                        file));

        share.putExtra(Intent.EXTRA_TEXT ,
                ShareText.appUrl);

        share.setType("image/png");
        // Grants read access to the content URI to whichever activity receives the send.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SlideActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception exx) {
            Toast.makeText(SlideActivity.this, appName + " doesn't installed.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
