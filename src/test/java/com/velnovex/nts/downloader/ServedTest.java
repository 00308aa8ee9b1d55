package com.velnovex.nts.downloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velnovex.nts.downloader.activity.MainActivity;
import com.velnovex.nts.downloader.activity.sharedFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import videoapi.VideoApiServer;

/** Runs the download API stand-in over a folder of pages and videos that each test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {

    @Rule
    public TemporaryFolder site = new TemporaryFolder();
    private VideoApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new VideoApiServer(site.getRoot());
        sharedFile.url = null;
        MainActivity.downloadid.clear();
        MainActivity.downloadidUrls.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Writes a served file, making its folders. */
    protected void serve(String path, byte[] content) throws IOException {
        File file = new File(site.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Serves a page at path holding the given meta tags, e.g. "og:video", link. */
    protected void page(String path, String... properties) throws IOException {
        StringBuilder html = new StringBuilder("<html><head>\n");
        for (int i = 0; i < properties.length; i += 2) {
            html.append("<meta property=\"").append(properties[i]).append("\" content=\"").append(properties[i + 1]).append("\" />\n");
        }
        serve(path, html.append("</head></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An image in the saved-downloads folder, width pixels wide, modified at the given time. */
    protected static File saved(String name, int width, long modified) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/VideoDownloader");
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", file);
        file.setLastModified(modified);
        return file;
    }

    /** The text of the view with this id in a row or grid cell. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The width of the preview shown in a saved-files grid cell. */
    protected static int previewWidth(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.preview)).getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the links sheet to show its two rows, the waiting dialog closed: the rows. */
    protected static RecyclerView sheetRows() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        waitFor(() -> rows.getChildCount() == 2);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return rows;
    }

    /** The DownloadManager request with that id. */
    protected static ShadowDownloadManager.ShadowRequest request(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /** Sends DownloadManager's completion broadcast for that id. */
    protected static void completed(Context context, long id) {
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps the sheet's row at position and checks that it closes the sheet and downloads link into
     * Pictures/VideoDownloader/fileName, and that only that download's completion reloads the grid.
     */
    protected static void downloadsAndReloads(Activity activity, RecyclerView rows, int position, String link, String fileName) throws IOException {
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        tap(rows, position);
        assertFalse(sheet.isShowing());
        View downloading = activity.findViewById(R.id.downloading);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        long id = (long) ReflectionHelpers.getField(activity, "downloadID");
        ShadowDownloadManager.ShadowRequest request = request(activity, id);
        assertEquals(link, request.getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoDownloader/" + fileName),
                new File(request.getDestination().getPath()));

        saved(fileName, 1, 3000000);
        completed(activity, id + 100);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        completed(activity, id);
        assertEquals(View.GONE, downloading.getVisibility());
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A tap on the list's row at position. */
    protected static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + 1;
        float y = row.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }
}
