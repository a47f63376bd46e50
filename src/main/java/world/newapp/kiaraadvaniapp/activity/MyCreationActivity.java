/*
 * Shows saved creations as a two-column grid and opens SlideActivity for a tapped item. onCreate
 * builds the grid first, then asks for read access. loadCreations fills creationPaths and attaches
 * the adapter only after access is granted: directly below Android 6.0, or from
 * onRequestPermissionsResult. The same list backs both the adapter and the click handler, so a
 * tapped position maps to the path that is passed on. A banner ad loads into the top layout, with
 * a status label shown until it arrives.
 */
package world.newapp.kiaraadvaniapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import world.newapp.kiaraadvaniapp.R;
import world.newapp.kiaraadvaniapp.adapter.CreationAdapter;
import world.newapp.kiaraadvaniapp.config.AppConfig;
import world.newapp.kiaraadvaniapp.util.ImageStorage;

public class MyCreationActivity extends Activity implements View.OnClickListener, AdListener {

    private ImageView saveButton, cancelButton;
    private CreationAdapter gridAdapter;
    private RecyclerView creationRecycler;
    private RecyclerView.LayoutManager gridLayoutManager;
    /**
     * File paths of the listed creations, shared by the adapter and the click handler.
     * initRecycler creates the list empty.
     */
    private List<String> creationPaths;

    // Ads
    private AdView adView;
    private LinearLayout bannerLayout;

    private TextView bannerStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        saveButton = findViewById(R.id.imgSave);
        cancelButton = findViewById(R.id.imgCancel);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // initRecycler must run before requestReadPermission. Below Android 6.0, loadCreations
        // runs at once and adds to creationPaths, which initRecycler creates.
        initRecycler();

        requestReadPermission();

        // Ads
        initBannerAd();
    }

    private void loadCreations() {
        try {
            // Any exception from listing, including a null array reaching .length, is caught and
            // leaves the grid empty.
            File[] filesRead = ImageStorage.listCreations(this);
            Log.d("Files", "Size: " + filesRead.length);
            for (int i = 0; i < filesRead.length; i++) {
                creationPaths.add(filesRead[i].getAbsolutePath());
            }

            // The adapter is attached only when at least one file was found. An empty result
            // leaves the grid with no adapter.
            if (creationPaths != null && creationPaths.size() > 0) {
                gridAdapter.setPaths(creationPaths);
                creationRecycler.setAdapter(gridAdapter);
            }
        } catch (Exception ex) {

        }
    }

    private void requestReadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, loading continues from the code 101 callback. A denial
            // leaves the grid empty.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    101);
        } else {
            loadCreations();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadCreations();
            }
        }
    }

    private void initRecycler() {
        creationPaths = new ArrayList<>();
        gridAdapter = new CreationAdapter(this);
        creationRecycler = findViewById(R.id.recyclerView);
        // With two columns, five creations fill three rows, and the last row holds one item.
        gridLayoutManager = new GridLayoutManager(this, 2);
        creationRecycler.setLayoutManager(gridLayoutManager);
        creationRecycler.setHasFixedSize(true);
        creationRecycler.setItemAnimator(new DefaultItemAnimator());
        creationRecycler.addOnItemTouchListener(new CreationAdapter.RecyclerTouchListener(this, creationRecycler, new CreationAdapter.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyCreationActivity.this, SlideActivity.class);
                // The position is the index in creationPaths and is sent as "pos" together with
                // its path.
                intent.putExtra("path", creationPaths.get(position));
                intent.putExtra("pos", position);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Both buttons simply close the screen.
        if (v == saveButton) {
            finish();
        } else if (v == cancelButton) {
            finish();
        }
    }

    private void initBannerAd() {
        bannerStatusText = findViewById(R.id.bannerStatusLabel);
        bannerLayout = findViewById(R.id.mainLayoutTop);

        // A previous banner is destroyed before a new one is created.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        // Instantiate an AdView object.
        setBannerStatus(getString(R.string.loading_status));
        // The top layout stays hidden while the loading status shows, until onAdLoaded clears the
        // status.
        adView = new AdView(this, AppConfig.feedPostId, AdSize.BANNER_HEIGHT_50);
        bannerLayout.addView(adView);

        // Set the adListener
        adView.setAdListener(this);
        // Request an ad
        adView.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (ad == adView) {
            setBannerStatus("Ad failed to load: " + error.getErrorMessage());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == adView) {
            setBannerStatus("");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    private void setBannerStatus(String status) {
        bannerStatusText.setText(status);
        // An empty status shows the banner and hides the label. Any other text does the reverse.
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
