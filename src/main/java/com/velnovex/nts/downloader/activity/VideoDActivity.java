/*
 * Lets the user paste a post link, resolves it to downloadable video files and saves them to
 * external storage, while a two-column grid lists the files already saved there. A download click
 * sends the link to a remote API through Volley; its "links" array fills a bottom sheet of
 * VideoModel rows, and tapping a row enqueues that file with DownloadManager, whose completion
 * broadcast refreshes the grid. When the API call or its parsing fails, startPageFetch fetches the
 * page itself in PageFetchTask, scrapes its meta tags and hands the first video link to
 * downloader. The static active and scrapePending flags, set in onStart and onStop, hold back that
 * scraped download until the screen is visible again.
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
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.adapter.SavedImageAdapter;
import com.velnovex.nts.downloader.adapter.VideoAdapter;
import com.velnovex.nts.downloader.adapter.allinone;
import com.velnovex.nts.downloader.adapter.downloaderFile;
import com.velnovex.nts.downloader.adapter.webtools;
import com.velnovex.nts.downloader.model.SavedImageModel;
import com.velnovex.nts.downloader.model.VideoModel;
import com.velnovex.nts.downloader.utils.RecyclerTouchListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are static, so they are shared by every instance of this activity and outlive any
 * one of them.
 */
public class VideoDActivity extends AppCompatActivity {

    /**
     * True between onStart and onStop; PageFetchTask reads it to decide whether to download at
     * once or defer until the screen returns.
     */
    static boolean active = false;
    static int counter = 5;
    ArrayList<VideoModel> dataModelArrayList;
    BottomSheetDialog bottomSheetDialog;
    BottomSheetDialog bottomSheetDialog1;
    AlertDialog alertDialog;
    InterstitialAd mInterstitialAd;
    /**
     * Set when a scrape finishes while the screen is stopped; onStart clears it and then runs
     * downloadScrapedVideo, so the deferred download runs once.
     */
    static boolean scrapePending = false;
    /**
     * URL of the first entry in the last parsed API response, which the Watch button passes to
     * VideoPlayerActivity; being static, it keeps the previous value until a new response is
     * parsed.
     */
    public static String playurl;

    String downloadUrl;
    EditText inputUrl;

    /**
     * Scrape results filled by PageFetchTask; downloadScrapedVideo replaces each list with a
     * filtered copy holding only http(s) entries.
     */
    ArrayList<String> videolist = new ArrayList<>();
    ArrayList<String> imagelist = new ArrayList<>();
    ArrayList<String> m3u8list = new ArrayList<>();
    String html = "";
    String desc = "";
    String url = "";
    private AdView adView;
    SharedPreferences preferences;
    RecyclerView.LayoutManager layoutManager;
    private SavedImageAdapter recyclerViewAdapter;
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView;
    private VideoAdapter rvAdapter;
    private File[] files;

    /**
     * Id of the most recent DownloadManager enqueue; the receiver reacts only to the completion
     * broadcast carrying this id, so an earlier download's completion is ignored once a newer one
     * has started.
     */
    private long downloadID;
    private RequestQueue requestQueue;

    /**
     * Registered on each row tap, and unregistered either by itself on a matching broadcast or in
     * onDestroy.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {

                // On a match the progress button hides, the grid is rebuilt from disk so the new
                // file appears, and the receiver removes itself.
                Button button = findViewById(R.id.downloading);
                button.setVisibility(View.GONE);
                Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show();
                recyclerViewAdapter = new SavedImageAdapter(VideoDActivity.this,getData());
                recyclerView1.setAdapter(recyclerViewAdapter);
                context.unregisterReceiver(onDownloadComplete);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A VmPolicy built with no detect calls replaces any policy set earlier with one that
        // enables no checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        recyclerView1 = findViewById(R.id.recycler_view);

        recyclerView1.setHasFixedSize(true);

        // Two columns for the grid of saved files.
        layoutManager = new GridLayoutManager(this , 2);
        recyclerView1.setLayoutManager(layoutManager);

        //Creating the recyclerview adapter
        recyclerViewAdapter = new SavedImageAdapter(this, getData());

        //Setting the recyclerview adapter
        recyclerView1.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();

        inputUrl = findViewById(R.id.url);

        // The interstitial loads once here and is shown on a row tap only if loading has finished;
        // otherwise the tap goes on without it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        admobads();

        // When sharedFile.url holds text, it prefills the input field.
        if (!TextUtils.isEmpty(sharedFile.url)) {
            inputUrl.setText("");
            inputUrl.setText(sharedFile.url);
        }

        ImageView back = findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
            }
        });
        Button video_demo = findViewById(R.id.demo);
        video_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(VideoDActivity.this, Introactivity.class);
                    startActivity(i);
                } catch (Exception ignore) {
                }
            }
        });
        Button paste = findViewById(R.id.past);
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Acts as a toggle: a non-empty field is cleared, an empty one receives the
                    // text of the first clipboard item; a clip whose first item has no text throws
                    // inside the try and is ignored.
                    if (!(inputUrl.getText().toString().length() == 0))
                        inputUrl.getText().clear();
                    else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData paste = clipboard.getPrimaryClip();
                            if (paste != null) {
                                String pasteData = paste.getItemAt(0).getText().toString();
                                inputUrl.setText(pasteData);
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        });

        Button download = findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadUrl = inputUrl.getText().toString();
                // For links on that host a /p/ path segment becomes /tv/, e.g. ".../p/ABC/" turns
                // into ".../tv/ABC/"; only downloadUrl changes, the field text stays as typed.
                if(downloadUrl.contains("instagram.com"))
                {
                    downloadUrl = downloadUrl.replace("/p/", "/tv/");
                }
                if (downloadUrl.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter link", Toast.LENGTH_SHORT).show();
                }
                else if (downloadUrl.contains("youtube") || downloadUrl.contains("youtu.be")) {
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(VideoDActivity.this).inflate(R.layout.popup, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoDActivity.this);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.close);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(alertDialog.isShowing()){
                                alertDialog.dismiss();

                            }
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();

                }
                else if(downloadUrl.contains("blogger") || downloadUrl.contains("blogspot")){
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(VideoDActivity.this).inflate(R.layout.popup1, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoDActivity.this);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.close);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(alertDialog.isShowing()){
                                alertDialog.dismiss();

                            }
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }

                else {
                    // Every other link shows the my_dialog wait dialog at once; the response and
                    // error handlers below dismiss it.
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    View dialogView = LayoutInflater.from(VideoDActivity.this).inflate(R.layout.my_dialog, viewGroup, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoDActivity.this);
                    builder.setView(dialogView);
                    alertDialog = builder.create();
                    alertDialog.show();


                    // The sheet is built now but shown only by setupRecycler after a successful
                    // parse; being non-cancelable, it closes only through its close icon or after
                    // a row tap.
                    bottomSheetDialog = new BottomSheetDialog(VideoDActivity.this);
                    View bottomSheet = getLayoutInflater().inflate(R.layout.activity_rec, null);
                    bottomSheetDialog.setContentView(bottomSheet);
                    bottomSheetDialog.setCancelable(false);

                    LinearLayout playvideo = bottomSheetDialog.findViewById(R.id.watch);


                    ImageView close = bottomSheetDialog.findViewById(R.id.close);
                    close.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(bottomSheetDialog.isShowing()){
                                bottomSheetDialog.dismiss();

                            }
                        }

                    });

                    recyclerView = bottomSheetDialog.findViewById(R.id.recycler);
                    Log.e("strrrrrr","https://videoapi.example/videodownloader/system/api.php?url=" + downloadUrl);
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://videoapi.example/videodownloader/system/api.php?url=" + Uri.encode(downloadUrl), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("strrrrr" , ">>"+response);
                            if(alertDialog.isShowing()){
                                alertDialog.dismiss();
                            }

                            try {
                                // Each entry of "links" must carry url, type, size and quality; a
                                // missing key throws JSONException and lands in the fallback
                                // below.
                                JSONObject jsonObject = new JSONObject(response);
                                dataModelArrayList = new ArrayList<>();
                                JSONArray jsonArray1 = jsonObject.getJSONArray("links");
                                for (int i = 0; i < jsonArray1.length(); i++)
                                {
                                    VideoModel dataModel = new VideoModel();
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                    dataModel.setUrl(jsonObject1.getString("url"));
                                    dataModel.setType(jsonObject1.getString("type"));
                                    dataModel.setSize(jsonObject1.getString("size"));
                                    dataModel.setQuality(jsonObject1.getString("quality"));

                                    dataModelArrayList.add(dataModel);
                                }
                                // An empty "links" array makes getJSONObject(0) throw, so that
                                // case also takes the fallback and the sheet is never shown.
                                playurl = jsonArray1.getJSONObject(0).getString("url");
                                setupRecycler();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // If parsing or the request fails, this falls back to fetching the
                                // page itself through PageFetchTask. The "Invalid URL" toast is
                                // still shown.
                                startPageFetch();

                                Toast.makeText(VideoDActivity.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                                if(alertDialog.isShowing()){
                                    alertDialog.dismiss();
                                }

                            }

                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures, including a timeout, take the same page-scraping
                            // fallback as a parse failure.
                            startPageFetch();
                            Toast.makeText(VideoDActivity.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                            if(alertDialog.isShowing()){
                                alertDialog.dismiss();
                            }
                        }
                    });
                    // The first download click creates the request queue; onDestroy stops it.
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(VideoDActivity.this);
                    // Each attempt waits up to 20 seconds; the retry count and backoff multiplier
                    // are Volley's defaults.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            20000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    ));
                    requestQueue.add(stringRequest);

                    // Plays whatever playurl holds at tap time, which is the first link of the
                    // latest parsed response.
                    playvideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(VideoDActivity.this, VideoPlayerActivity.class);
                            i.putExtra("playurl", playurl);
                            startActivity(i);
                        }
                    });

                    // Each download click adds another touch listener to the sheet's RecyclerView;
                    // the position indexes dataModelArrayList as set by the latest response.
                    recyclerView.addOnItemTouchListener(new RecyclerTouchListener(VideoDActivity.this, recyclerView, new RecyclerTouchListener.ClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                            // The downloading button stays visible until onDownloadComplete sees
                            // this download's id.
                            Button button = findViewById(R.id.downloading);
                            button.setVisibility(View.VISIBLE);

                            VideoModel model = dataModelArrayList.get(position);
                            // Registering before enqueue means a completion broadcast that arrives
                            // quickly is not missed.
                            registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri uri = Uri.parse(model.getUrl());
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // The name varies only by type, e.g. type "mp4" gives
                            // videodownloader.mp4 under Pictures/VideoDownloader.
                            String filename = "videodownloader." + model.getType();
                            String folder = Environment.DIRECTORY_PICTURES + "/VideoDownloader";
                            File file_folder = new File(Environment.getExternalStorageDirectory(), folder);
                            // Both branches create the folder and set the same public destination.
                            if(file_folder.isDirectory()){

                                file_folder.mkdirs();
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/VideoDownloader/" + filename);


                            }else {

                                file_folder.mkdirs();
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/VideoDownloader/" + filename);


                            }
                            Toast.makeText(VideoDActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                            //Enqueue a new download and save the referenceId
                            downloadID = downloadManager.enqueue(request);

                            bottomSheetDialog.dismiss();
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }

                    }));


                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back icon.
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }
    /**
     * Rebuilds the adapter from a fresh getData list instead of notifying the old adapter.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_FIRST_USER result from a launched activity triggers a reload of the saved files.
        if (resultCode == RESULT_FIRST_USER) {
            recyclerViewAdapter = new SavedImageAdapter(this,getData());
            recyclerView1.setAdapter(recyclerViewAdapter);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // A scrape that finished while the screen was stopped downloads now.
        if (scrapePending) {
            scrapePending = false;
            downloadScrapedVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Coming back from another screen reloads the grid, so files saved or deleted meanwhile show
     * up.
     */
    public void onRestart() {
        super.onRestart();
        recyclerViewAdapter = new SavedImageAdapter(this,getData());
        recyclerView1.setAdapter(recyclerViewAdapter);
    }

    //lists the saved downloads, newest first
    private ArrayList<SavedImageModel> getData() {

        // Reads Pictures/VideoDownloader under the external storage root; items are labelled by
        // position, so the newest file gets "Saved Stories: 1".
        ArrayList<SavedImageModel> datatoCheck = new ArrayList<>();

        String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES +"/VideoDownloader";
        File targetDirector = new File(targetPath);
        // listFiles returns null when the folder is missing or unreadable; Arrays.sort then throws
        // NullPointerException, the catch logs it and an empty list is returned.
        files = targetDirector.listFiles();
        try {
            // Sorts by lastModified descending: a file modified at 200 ms precedes one at 100 ms
            // because compare returns -1, and equal times return 0.
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {
                    if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                        return -1;
                    } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });


            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                SavedImageModel savedImageModel = new SavedImageModel();
                savedImageModel.setName("Saved Stories: "+ (i + 1));
                savedImageModel.setFilename(file.getName());
                savedImageModel.setUri(Uri.fromFile(file));

                savedImageModel.setPath(files[i].getAbsolutePath());
                datatoCheck.add(savedImageModel);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return datatoCheck;
    }
    /**
     * Downloads a page's HTML off the main thread, then on the main thread scrapes og:video,
     * og:image and caption values from it and decides whether to download now or defer.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            html = result;
            Log.e("INSTA HTML",html);
            // Each pattern captures the content attribute of a meta tag written with property
            // before content; tags with the attributes in the other order are not matched.
            videolist = allinone.getRegexBackArray(html, "property=\"og:video\" content=\"([^\"]+)\"");
            imagelist = allinone.getRegexBackArray(html, "property=\"og:image\" content=\"([^\"]+)\"");
            desc = allinone.getRegexBack(html, "\"caption\": \"([^\"]+)\"");

            if (imagelist.size() > 0) {
                String imageurl = imagelist.get(0).toLowerCase();
                // When the first image URL contains /s150x150/, a no-results dialog lists likely
                // reasons and the image list is emptied; the video list stays as scraped.
                if (imageurl.contains("/s150x150/")) {
                    androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(VideoDActivity.this);
                    alert.setTitle("There is No results").setMessage("There might be many reasons for that" + "\n" + "1) Post might not be public" + "\n" + "2) Post might have been deleted")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    imagelist.clear();
                }
            }


            // When active is false, the result is only flagged through scrapePending and no
            // download starts here; onStart starts it on return.
            if (active) {
                if (counter != 5) {
                    ++counter;
                }
                downloadScrapedVideo();
            } else
                scrapePending = true;


        }

        @Override
        protected String doInBackground(String... params) {

            // Lifts thread policy checks for the worker thread doing the network I/O.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            StringBuilder stringBuilder = new StringBuilder("");

            try {
                // params holds the URL, the method ("get" or "post", in any case), and the POST
                // body. startPageFetch passes (url, "get", "").
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // The method string is upper-cased, so "get" becomes GET.
                connection.setRequestMethod(params[1].toUpperCase());
                connection.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // getResponseCode sends the request; a 301, 302 or 303 leads to one manual reopen
                // at the Location header, and a status of 400 or more makes getInputStream throw
                // below, which returns an empty string.
                int status = connection.getResponseCode();

                boolean redirect = false;

                // normally, 3xx is redirect
                if (status != HttpURLConnection.HTTP_OK)
                {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = connection.getHeaderField("Location");

                    // open the new connection again
                    connection = (HttpURLConnection) new URL(newUrl).openConnection();
                    connection.setRequestMethod(params[1].toUpperCase());
                    // Only the reopened connection gets the 5.5-second read and connect timeouts;
                    // the first connection keeps the defaults.
                    connection.setReadTimeout(5500);
                    connection.setConnectTimeout(5500);
                    connection.setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // POST writes params[2] as the body and joins response lines with no separator;
                // GET keeps a newline after each line.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        connection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        reader.close();

                    } catch (Exception o) {
                        // Any failure while writing or reading returns an empty string, and the
                        // finally block disconnects either way.
                        return "";
                    } finally {
                        connection.disconnect();
                    }

                } else {

                    try {
                        reader = new BufferedReader(new InputStreamReader(
                                connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line).append("\n");
                        }
                        reader.close();
                    } catch (Exception o) {
                        return "";
                    } finally {
                        connection.disconnect();
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an IOException before reading, the builder is still empty, so the result is an
            // empty string.
            return stringBuilder.toString();
        }
    }

    /**
     * Clears earlier scrape results, hides the keyboard and starts PageFetchTask for the link
     * found in the field; both Volley handlers call it as their fallback.
     */
    private void startPageFetch() {

        videolist.clear();
        imagelist.clear();
        m3u8list.clear();

        desc = "";
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // This reads the raw field text, not downloadUrl, so the /p/ to /tv/ rewrite does not
        // apply here.
        url = inputUrl.getText().toString();
        // The http(s) pattern stops at whitespace or quotes; when nothing matches, a toast asks to
        // check the link and no fetch starts.
        if (allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)").isEmpty()) {
            Toast.makeText(this, "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {

            url = allinone.getRegexBack(url, "(http(s)?:\\/\\/[^\\s\"']+)");
            new PageFetchTask().execute(url, "get", "");
        }
    }

    /**
     * Runs from onPostExecute or onStart; filters the three scrape lists and passes image URLs
     * through xmlCharacterConverter before picking the video to download.
     */
    void downloadScrapedVideo() {

        // Arrays.asList(null, "") makes removeAll drop every null and every empty string.
        imagelist.removeAll(Arrays.asList(null, ""));
        videolist.removeAll(Arrays.asList(null, ""));
        m3u8list.removeAll(Arrays.asList(null, ""));

        ArrayList<String> finalimages = new ArrayList<>();
        if (imagelist.size() > 0) {
            for (int i = 0; i < imagelist.size(); i++) {
                if (imagelist.get(i).toLowerCase().startsWith("http")) {
                    finalimages.add(allinone.xmlCharacterConverter(imagelist.get(i)));
                }
            }
        }
        imagelist = finalimages;
        ArrayList<String> finalvideos = new ArrayList<String>();
        for (int i = 0; i < videolist.size(); i++) {
            if (videolist.get(i).toLowerCase().startsWith("http")) {
                finalvideos.add(videolist.get(i));
            }
        }
        videolist = finalvideos;
        ArrayList<String> finaldasurls = new ArrayList<String>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                finaldasurls.add(m3u8list.get(i));
            }
        }
        m3u8list = finaldasurls;

        // A page without a video starts no download.
        if (videolist.size() > 0)
            downloader(videolist.get(0));
    }

    /**
     * Starts a download of link through downloaderFile and records the returned id and the link in
     * MainActivity's static lists.
     */
    private void downloader(String link) {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            // The target path is the base folder, a separator, a random name and the extension
            // webtools derives from the link.
            String filename = getBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(link);
            // The notification preference defaults to true when unset.
            boolean showNotification = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            MainActivity.downloadid.add(downloaderFile.notificationDownloader(VideoDActivity.this, link, filename, showNotification));
            MainActivity.downloadidUrls.add(link);
            Toast.makeText(VideoDActivity.this, "Download started ...", Toast.LENGTH_LONG).show();
        } catch (Exception e1) {
            // If building the path or starting the download throws, the call is retried with the
            // Pictures/VideoDownloader relative path in place of a full file name; a second
            // failure shows the try1 message.
            try {
                String dir = Environment.DIRECTORY_PICTURES + "/VideoDownloader";


                boolean showNotification = preferences.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
                MainActivity.downloadid.add(downloaderFile.notificationDownloader(VideoDActivity.this, link, dir, showNotification));

                Toast.makeText(VideoDActivity.this, "Download started ...", Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
                Toast.makeText(VideoDActivity.this, getString(R.string.try1), Toast.LENGTH_SHORT).show();
            }
        }

    }

    //returns the base download folder, creating it if missing
    String getBaseFolderPath() {
        String baseFolderPath;
        // A pref_dir value other than the "DEFAULT" sentinel is used as the folder as is;
        // otherwise the folder is foldername under the external storage root.
        if (!preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            baseFolderPath = preferences.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            File baseFolderDir = new File(baseFolderPath);
            if (!baseFolderDir.exists()) {
                // mkdir creates only the last path segment, so a folder whose parent is missing
                // stays uncreated and the path is returned anyway.
                baseFolderDir.mkdir();
            }

        } else {
            baseFolderPath = Environment.getExternalStorageDirectory()
                    + File.separator
                    + getResources().getString(R.string.foldername);
            File baseFolderDir = new File(baseFolderPath);
            if (!baseFolderDir.exists()) {
                baseFolderDir.mkdir();
            }
        }
        return baseFolderPath;
    }
    /**
     * Fallback banner, added to banner_container only when the AdMob banner fails to load.
     */
    public void fbads() {
        adView = new AdView(this, "YOUR_FB_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The receiver removes itself on completion; one still waiting is removed here.
        try {
            unregisterReceiver(onDownloadComplete);
        } catch (IllegalArgumentException notRegistered) {
        }
        // Stopping the queue halts its dispatcher threads, so queued requests are not processed
        // after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Loads the AdMob banner; on a failed load it logs the error code, adds the fallback banner
     * through fbads and hides the AdMob view.
     */
    public void admobads() {
        final com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("Ads ErrorCode", String.valueOf(errorCode));
                        try {
                            fbads();
                            mAdView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });
            }
    /**
     * Binds the parsed list to the sheet's RecyclerView as a vertical list and only then shows the
     * bottom sheet, so the sheet appears only after a successful parse.
     */
    private void setupRecycler() {
        rvAdapter = new VideoAdapter(this, dataModelArrayList);
        recyclerView.setAdapter(rvAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        bottomSheetDialog.show();
    }
}
