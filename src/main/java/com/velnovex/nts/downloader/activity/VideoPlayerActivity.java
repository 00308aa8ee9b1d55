/*
 * Builds a VideoView in code as the whole content view, anchors a MediaController to it for play,
 * pause and seek controls, and starts playback of the uri in the "playurl" extra as soon as the
 * activity is created.
 */
package com.velnovex.nts.downloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video at the "playurl" extra, with media controls.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("playurl")));
        videoView.start();
    }
}
