/*
 * Fetches download links for a video id received in the launching intent, lets the user pick a
 * quality from a bottom sheet and download it, and shows the already-saved files in a two-column
 * grid. onCreate shows a loading dialog, sends a Volley GET request, and its response fills
 * dataModelArrayList and playurl before setupRecycler opens the sheet. Tapping a row enqueues a
 * DownloadManager request and registers onDownloadComplete, which matches the stored downloadID
 * and then reloads the grid through getData. The grid is rebuilt from the Pictures/VideoDownloader
 * folder on restart, on a RESULT_FIRST_USER result and when a download finishes.
 */
package com.velnovex.nts.downloader.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.adapter.SavedImageAdapter;
import com.velnovex.nts.downloader.adapter.VideoAdapter;
import com.velnovex.nts.downloader.model.SavedImageModel;
import com.velnovex.nts.downloader.model.VideoModel;
import com.velnovex.nts.downloader.utils.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDActivityFB extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView recyclerView1;
    /**
     * bottomSheetDialog holds the list of qualities; bottomSheetDialog1 is never assigned here.
     */
    BottomSheetDialog bottomSheetDialog1, bottomSheetDialog;
    private VideoAdapter rvAdapter;
    RecyclerView.LayoutManager layoutManager;
    ArrayList<VideoModel> dataModelArrayList;
    EditText inputUrl;
    AlertDialog alertDialog;
    String downloadUrl;
    /**
     * Id of the most recent enqueued download; each new tap overwrites it, so only the latest
     * download is matched by the receiver.
     */
    private long downloadID;
    private RequestQueue requestQueue;


    private File[] files;
    private SavedImageAdapter recyclerViewAdapter;
    /**
     * Static, so it keeps the first link of the last parsed response across instances; it stays
     * null until a response has been parsed.
     */
    public static String playurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detailsfb);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        recyclerView1 = findViewById(R.id.recycler_view);
        recyclerView1.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView1.setLayoutManager(layoutManager);
        recyclerViewAdapter = new SavedImageAdapter(this, getData());

        recyclerView1.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

        inputUrl = findViewById(R.id.url);


        downloadUrl = getIntent().getStringExtra("url");


        // A dialog with my_dialog's layout is shown at once as a loading indicator; the success,
        // parse-failure and error paths below each dismiss it.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setView(dialogView);
        alertDialog = builder1.create();
        alertDialog.show();

        bottomSheetDialog = new BottomSheetDialog(this);
        View view1 = getLayoutInflater().inflate(R.layout.activity_rec, null);
        bottomSheetDialog.setContentView(view1);
        // Not cancelable, so the sheet closes only through the close icon or after a quality is
        // chosen.
        bottomSheetDialog.setCancelable(false);
        LinearLayout watch = bottomSheetDialog.findViewById(R.id.watch);
        ImageView cancel = bottomSheetDialog.findViewById(R.id.close);
        cancel.setOnClickListener(v -> {
            if (bottomSheetDialog.isShowing())
                bottomSheetDialog.dismiss();
        });

        // The list of qualities lives inside the sheet, so it is looked up on the dialog, not the
        // activity layout.
        this.recyclerView = bottomSheetDialog.findViewById(R.id.recycler);

        Log.e("strrrrrr", "https://downloader-api.example/videodownloader/system/api.php?url=https://www.facebook.com/video.php?v=" + downloadUrl);

        // The id from the intent is appended without encoding to a video page URL that is itself
        // passed as the url query parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://downloader-api.example/videodownloader/system/api.php?url=https://www.facebook.com/video.php?v=" + downloadUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("strrrrr", ">>" + response);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // Each object in "links" must have url, type, size and quality; a missing key
                    // throws JSONException and the whole list is dropped.
                    dataModelArrayList = new ArrayList<>();
                    JSONArray jsonArray = mainObj.getJSONArray("links");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        VideoModel videoModel = new VideoModel();
                        JSONObject c = jsonArray.getJSONObject(j);
                        videoModel.setUrl(c.getString("url"));
                        videoModel.setType(c.getString("type"));
                        videoModel.setSize(c.getString("size"));
                        videoModel.setQuality(c.getString("quality"));
                        dataModelArrayList.add(videoModel);
                    }

                    // With an empty "links" array this throws JSONException, so the catch shows
                    // "Invalid URL" and the sheet never opens.
                    playurl = jsonArray.getJSONObject(0).getString("url");

                    // Runs only after the list is complete, since setupRecycler hands
                    // dataModelArrayList to the adapter and shows the sheet.
                    setupRecycler();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(VideoDActivityFB.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(VideoDActivityFB.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        requestQueue = Volley.newRequestQueue(this);

        // 20000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

        // Passes whatever playurl holds at tap time, which is the first link of the last parsed
        // response.
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VideoDActivityFB.this, VideoPlayerActivity.class);
                intent.putExtra("playurl", playurl);
                startActivity(intent);
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {
                // Download the selected quality into Pictures/VideoDownloader
                VideoModel videoModel = dataModelArrayList.get(position);


                // Registered on every tap; the receiver removes itself once its download
                // completes, and onDestroy removes one that is still waiting.
                registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                // The downloading button stays visible until onDownloadComplete sees the matching
                // id.
                Button bt = findViewById(R.id.downloading);
                bt.setVisibility(View.VISIBLE);

                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(videoModel.getUrl());

                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


                // For type "mp4" the file becomes Pictures/VideoDownloader/allvideo.mp4, the
                // folder getData reads; every download of one type uses the same name.
                String fileName = "allvideo." + videoModel.getType();
                String folderName = Environment.DIRECTORY_PICTURES + "/VideoDownloader";
                File direct = new File(Environment.getExternalStorageDirectory(), folderName);
                if (direct.isDirectory()) {
                    direct.mkdirs();
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/VideoDownloader/" + fileName);
                } else {
                    direct.mkdirs();
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/VideoDownloader/" + fileName);
                }
                Toast.makeText(VideoDActivityFB.this, "Download Started", Toast.LENGTH_SHORT).show();
                // The returned id is kept so onDownloadComplete can tell this download apart from
                // others finishing at the same time.
                downloadID = dm.enqueue(request);
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        inputUrl.setText("");
        inputUrl.setText(sharedFile.url);
        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        });


        Button bt = findViewById(R.id.past);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // One button toggles: if the field has text it is cleared, otherwise the first
                    // clipboard item is pasted.
                    if (inputUrl.getText().toString().length() != 0) {
                        inputUrl.getText().clear();
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null) {
                            // Any exception here, for example from a clip item without text, is
                            // swallowed by the empty catch below.
                            String text = clip.getItemAt(0).getText().toString();
                            inputUrl.setText(text);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    protected void onDestroy() {
        // The receiver removes itself on completion; one still waiting is removed here.
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which happens when no download was started or the last one already
            // finished.
            unregisterReceiver(onDownloadComplete);
        } catch (IllegalArgumentException notRegistered) {
        }
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_FIRST_USER result reloads the saved-files grid.
        if (resultCode == RESULT_FIRST_USER) {
            recyclerViewAdapter = new SavedImageAdapter(this, getData());
            recyclerView1.setAdapter(recyclerViewAdapter);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A new adapter is built on each restart so files saved while the activity was stopped
        // appear.
        recyclerViewAdapter = new SavedImageAdapter(this, getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
    }


    /**
     * Lists Pictures/VideoDownloader newest first; when the folder is missing listFiles gives
     * null, Arrays.sort throws, the catch logs it and an empty list is returned.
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

                    // Newer files compare as smaller: with times 200 and 100, the file at 200
                    // sorts first.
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
                // Labels follow the sorted order, so "Saved Stories: 1" is the newest file.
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


    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Completion broadcasts arrive for every download in the system, so only the stored id
            // updates the UI and unregisters.
            if (downloadID == id) {
                Button bt = findViewById(R.id.downloading);
                bt.setVisibility(View.GONE);
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();

                recyclerViewAdapter = new SavedImageAdapter(VideoDActivityFB.this, getData());
                recyclerView1.setAdapter(recyclerViewAdapter);

                context.unregisterReceiver(onDownloadComplete);
            }
        }
    };


    /**
     * Must run after dataModelArrayList is filled; the adapter, a vertical layout and the sheet's
     * visibility are all set here.
     */
    private void setupRecycler() {
        rvAdapter = new VideoAdapter(this, dataModelArrayList);
        recyclerView.setAdapter(rvAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        bottomSheetDialog.show();
    }




}
