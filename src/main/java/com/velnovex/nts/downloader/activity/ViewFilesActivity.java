/*
 * Shows the files saved in Pictures/VideoDownloader in a two-column grid, newest first, with a
 * banner ad and an interstitial request. onCreate builds the grid from getData, and onRestart
 * rebuilds it so files added meanwhile appear. The back button and the system back both close the
 * screen with the same exit animation.
 */
package com.velnovex.nts.downloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.adapter.SavedImageAdapter;
import com.velnovex.nts.downloader.model.SavedImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ViewFilesActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    private File[] files;
    private SavedImageAdapter recyclerViewAdapter;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_files);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // getData returns an empty list when the folder is missing or empty, so the grid then has
        // no items.
        recyclerViewAdapter = new SavedImageAdapter(this, getData());

        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loading runs in the background, so isLoaded is read right after the request starts and
        // the ad is shown only if it is already true; otherwise a debug line is logged.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A fresh adapter from getData replaces the old one, picking up files added while the
        // activity was stopped.
        recyclerViewAdapter = new SavedImageAdapter(this, getData());
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * A null result from listFiles makes Arrays.sort throw; the catch logs it and the empty list
     * is returned.
     */
    private ArrayList<SavedImageModel> getData() {
        ArrayList<SavedImageModel> image = new ArrayList<>();

        String ourLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_PICTURES + "/" + "VideoDownloader";
        File ourDirectory = new File(ourLocation);
        files = ourDirectory.listFiles();
        try {
            // newest files first
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {

                    // Newer files sort first: modification times 300 and 50 put the file at 300
                    // ahead.
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });
            for (int i = 0; i < files.length; i++) {
                File targetFile = files[i];
                SavedImageModel savedImageModel = new SavedImageModel();
                // Numbering follows the sorted order, so label 1 belongs to the newest file.
                savedImageModel.setName("Saved Stories: " + (i + 1));
                savedImageModel.setFilename(targetFile.getName());
                savedImageModel.setUri(Uri.fromFile(targetFile));
                savedImageModel.setPath(files[i].getAbsolutePath());
                image.add(savedImageModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }
}
