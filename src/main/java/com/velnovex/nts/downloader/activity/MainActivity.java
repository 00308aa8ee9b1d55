package com.velnovex.nts.downloader.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.adapter.allinone;

import java.util.ArrayList;

/**
 * The launcher: opens the downloader and the saved-files screens, and receives links shared to
 * the app.
 */
public class MainActivity extends AppCompatActivity {

    /** Ids of the downloads started from a scraped page, and their links, in the same order. */
    public static ArrayList<Long> downloadid = new ArrayList<>();
    public static ArrayList<String> downloadidUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.openDownloader).setOnClickListener(v -> startActivity(new Intent(this, VideoDActivity.class)));
        findViewById(R.id.openFiles).setOnClickListener(v -> startActivity(new Intent(this, ViewFilesActivity.class)));

        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            sharedFile.url = intent.getStringExtra(Intent.EXTRA_TEXT);
            // A Facebook video link carries its id as v=<digits> or /videos/<digits>.
            String videoId = allinone.getRegexBack(sharedFile.url, "facebook\\.com/\\S*?(?:[?&]v=|/videos/)(\\d+)");
            if (videoId.isEmpty()) {
                startActivity(new Intent(this, VideoDActivity.class));
            } else {
                startActivity(new Intent(this, VideoDActivityFB.class).putExtra("url", videoId));
            }
        }
    }
}
