/*
 * Tests the Facebook screen, opened with a video id in the "url" extra as MainActivity does.
 * listed() writes a video.php page with two og:video links, of 3000 and 1000 bytes, and waits for
 * the sheet to show both rows; the tests check the rows' labels, a row's download, the watch
 * button, the error toast, paste and back.
 */
package com.velnovex.nts.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.nts.downloader.activity.VideoDActivityFB;
import com.velnovex.nts.downloader.activity.VideoPlayerActivity;
import com.velnovex.nts.downloader.activity.sharedFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoDActivityFBTest extends ServedTest {

    private VideoDActivityFB activity;

    private void open() {
        // setup() runs create, start and resume before returning, so the screen has already acted
        // on id 1234.
        activity = Robolectric.buildActivity(VideoDActivityFB.class, new Intent().putExtra("url", "1234")).setup().get();
        // The waiting dialog; the answer may already have closed it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Serves video 1234's page with two videos, opens the screen for it: the sheet's rows. */
    private RecyclerView listed() throws Exception {
        serve("hd.mp4", new byte[3000]);
        serve("sd.mp4", new byte[1000]);
        // Each height pairs with the link before it; rows keep page order, so row 0 is hd and row
        // 1 reads "360p".
        page("video.php", "og:video", "https://www.facebook.com/hd.mp4", "og:video:height", "1080",
                "og:video", "https://www.facebook.com/sd.mp4", "og:video:height", "360");
        open();
        return sheetRows();
    }

    @Test
    public void theSheetListsTheVideosLinksAndARowDownloadsIt() throws Exception {
        sharedFile.url = "https://www.facebook.com/watch/?v=1234";
        RecyclerView rows = listed();
        // The field shows the shared link even though the id came only from the extra.
        assertEquals(sharedFile.url, ((EditText) activity.findViewById(R.id.url)).getText().toString());
        assertEquals("360p", text(rows.getChildAt(1), R.id.quality));
        // 1000 bytes stays in bytes: "1000 B".
        assertEquals("1000 B", text(rows.getChildAt(1), R.id.size));
        // This screen is expected to save as allvideo.mp4.
        downloadsAndReloads(activity, rows, 0, "https://www.facebook.com/hd.mp4", "allvideo.mp4");
    }

    @Test
    public void watchPlaysTheFirstLink() throws Exception {
        listed();
        // The watch button lives in the sheet, so it is found through the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://www.facebook.com/hd.mp4", play.getStringExtra("playurl"));
    }

    @Test
    public void anApiErrorSaysInvalidUrl() throws Exception {
        // Nothing is served, so the answer is an error: the screen must toast and close its
        // waiting dialog.
        open();
        waitFor(() -> ShadowToast.showedToast("Invalid URL"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pasteTogglesAndBackCloses() {
        open();
        EditText field = activity.findViewById(R.id.url);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.facebook.com/watch/?v=1"));
        activity.findViewById(R.id.past).performClick();
        assertEquals("https://www.facebook.com/watch/?v=1", field.getText().toString());
        // With text present the same button clears the field instead of pasting.
        activity.findViewById(R.id.past).performClick();
        assertEquals("", field.getText().toString());
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
        // Leaving also queues the bottom_down exit animation.
        assertEquals(R.anim.bottom_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
