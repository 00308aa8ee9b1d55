/*
 * Tests the general downloader screen: the saved grid read from Pictures/VideoDownloader, the
 * field, paste, back, link checks, the links sheet and the scraping fallback. listed() serves a
 * post under tv/ABC and types its p/ link, while scraped() serves only a p/NEW page, so the API
 * answer fails and the screen reads the page's meta tags itself. Fallback downloads are found
 * through MainActivity's static id lists, which ServedTest clears before each test.
 */
package com.velnovex.nts.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.nts.downloader.activity.Introactivity;
import com.velnovex.nts.downloader.activity.MainActivity;
import com.velnovex.nts.downloader.activity.VideoDActivity;
import com.velnovex.nts.downloader.activity.VideoPlayerActivity;
import com.velnovex.nts.downloader.activity.sharedFile;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class VideoDActivityTest extends ServedTest {

    private VideoDActivity activity;

    private void open(String link) {
        // setupActivity has already run onResume, so the typed link replaces whatever the screen
        // filled in.
        activity = Robolectric.setupActivity(VideoDActivity.class);
        ((EditText) activity.findViewById(R.id.url)).setText(link);
    }

    private String field() {
        return ((EditText) activity.findViewById(R.id.url)).getText().toString();
    }

    /** Serves a post of two videos under /tv/, types a /p/ link to it and downloads: the sheet's rows. */
    private RecyclerView listed() throws Exception {
        // 1572864 is 1.5 × 1048576 bytes, expected as "1.5 MB"; 2048 is expected as "2.0 KB".
        serve("hd.mp4", new byte[1572864]);
        serve("sd.webm", new byte[2048]);
        page("tv/ABC", "og:video", "https://www.instagram.com/hd.mp4", "og:video:height", "720",
                "og:video", "https://www.instagram.com/sd.webm");
        open("https://www.instagram.com/p/ABC");
        activity.findViewById(R.id.download).performClick();
        // The waiting dialog must show right after the tap; sheetRows later checks it closed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return sheetRows();
    }

    @Test
    public void opensWithTheSavedGridNewestFirstAndTheFallbackBanner() throws Exception {
        // Widths 1 and 2 tell the previews apart: the newer, 2-pixel file must take cell 0.
        saved("old.png", 1, 1000000);
        saved("new.png", 2, 2000000);
        activity = Robolectric.setupActivity(VideoDActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getChildCount());
        assertEquals("Saved Stories: 1", text(grid.getChildAt(0), R.id.name));
        assertEquals(2, previewWidth(grid.getChildAt(0)));
        assertEquals(1, previewWidth(grid.getChildAt(1)));
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        // The banner fills in asynchronously, so the looper is pumped until one view is added; it
        // must be an AdView while the adView view stays hidden.
        waitFor(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theFieldShowsTheSharedLinkAndDemoOpensTheGuide() {
        // sharedFile.url is static, so it must be set before the activity is created for the field
        // to show it.
        sharedFile.url = "https://www.instagram.com/p/XYZ";
        activity = Robolectric.setupActivity(VideoDActivity.class);
        assertEquals("https://www.instagram.com/p/XYZ", field());
        activity.findViewById(R.id.demo).performClick();
        assertEquals(Introactivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backIconAndBackKeyCloseWithTheSlideDown() {
        // Each pass uses a fresh activity: the back icon first, then the back key.
        for (boolean key : new boolean[]{false, true}) {
            activity = Robolectric.setupActivity(VideoDActivity.class);
            if (key) {
                activity.onBackPressed();
            } else {
                activity.findViewById(R.id.backBtn).performClick();
            }
            assertTrue(activity.isFinishing());
            assertEquals(R.anim.bottom_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void returningToTheScreenReloadsTheGrid() throws Exception {
        // setup() loads the grid while the folder is empty; the file added afterwards shows only
        // if the restart, start and resume path reloads it.
        ActivityController<VideoDActivity> screen = Robolectric.buildActivity(VideoDActivity.class).setup();
        saved("new.png", 1, 1000000);
        screen.pause().stop().restart().start().resume();
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void pasteFillsAnEmptyFieldAndClearsAFilledOne() {
        open("");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/ABC"));
        activity.findViewById(R.id.past).performClick();
        assertEquals("https://www.instagram.com/p/ABC", field());
        // A second tap on the same button clears a filled field instead of pasting.
        activity.findViewById(R.id.past).performClick();
        assertEquals("", field());
    }

    @Test
    public void downloadAsksForALinkAndTurnsAwayYoutubeAndBlogger() {
        open("");
        activity.findViewById(R.id.download).performClick();
        assertEquals("Please enter link", ShadowToast.getTextOfLatestToast());
        for (String link : new String[]{"https://www.youtube.com/watch?v=1", "https://a.blogspot.com/v"}) {
            ((EditText) activity.findViewById(R.id.url)).setText(link);
            activity.findViewById(R.id.download).performClick();
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(popup.isShowing());
            // The message is taken as the first child of the close button's parent, so the popup
            // layout must keep it there.
            TextView message = (TextView) ((android.view.ViewGroup) popup.findViewById(R.id.close).getParent()).getChildAt(0);
            assertTrue(message.getText().toString().startsWith(link.contains("you") ? "YouTube" : "Blogger"));
            popup.findViewById(R.id.close).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void aLinkListsEachVideoThePageHolds() throws Exception {
        RecyclerView rows = listed();
        // Rows keep page order, and the type matches each link's ending.
        assertEquals("720p", text(rows.getChildAt(0), R.id.quality));
        assertEquals("mp4", text(rows.getChildAt(0), R.id.type));
        assertEquals("1.5 MB", text(rows.getChildAt(0), R.id.size));
        assertEquals("webm", text(rows.getChildAt(1), R.id.type));
        assertEquals("2.0 KB", text(rows.getChildAt(1), R.id.size));
    }

    @Test
    public void pickingARowDownloadsItAndItsCompletionReloadsTheGrid() throws Exception {
        RecyclerView rows = listed();
        // Row 1 is the webm link, so the saved name keeps .webm.
        downloadsAndReloads(activity, rows, 1, "https://www.instagram.com/sd.webm", "videodownloader.webm");
    }

    @Test
    public void watchPlaysTheFirstLink() throws Exception {
        listed();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/hd.mp4", play.getStringExtra("playurl"));
        // Building the player from the same intent checks the extra reaches VideoView.setVideoURI.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // The player sets its VideoView as the content view, so it is child 0 of
        // android.R.id.content.
        android.widget.VideoView video = (android.widget.VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.instagram.com/hd.mp4", shadowOf(video).getVideoURIString());
    }

    /** The API can't serve /tv/NEW, so the screen scrapes the /p/NEW page the field names. */
    private void scraped(String... properties) throws Exception {
        page("p/NEW", properties);
        open("https://www.instagram.com/p/NEW");
        activity.findViewById(R.id.download).performClick();
        // This toast only shows the API answer failed; callers then wait for the scrape's own
        // result.
        waitFor(() -> ShadowToast.showedToast("Invalid URL"));
    }

    @Test
    public void anApiErrorFallsBackToDownloadingThePagesFirstVideo() throws Exception {
        // Two og:video links: only the first is expected to download, with its ?x=1 query kept in
        // the recorded url.
        scraped("og:video", "https://www.instagram.com/one.mp4?x=1", "og:video", "https://www.instagram.com/two.mp4");
        // The scrape completes asynchronously, so the looper is pumped until one id is recorded.
        waitFor(() -> MainActivity.downloadid.size() == 1);
        assertEquals("https://www.instagram.com/one.mp4?x=1", MainActivity.downloadidUrls.get(0));
        ShadowDownloadManager.ShadowRequest request = request(activity, MainActivity.downloadid.get(0));
        File destination = new File(request.getDestination().getPath());
        // Without preferences the file goes into VideoDownloader in the external storage
        // directory, not under Pictures; its name must be longer than ".mp4" and end in .mp4
        // though the link ends in ?x=1.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoDownloader"), destination.getParentFile());
        assertTrue(destination.getName().endsWith(".mp4") && destination.getName().length() > 4);
        // An unset notification preference counts as shown.
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertTrue(ShadowToast.showedToast("Download started ..."));
    }

    @Test
    public void theFallbackDownloadsIntoPrefDirWithTheNotificationAsSet() throws Exception {
        File folder = new File(site.getRoot(), "chosen");
        // commit() writes synchronously, so the screen created next reads both values; the chosen
        // folder doesn't exist yet and must be made.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("pref_dir", folder.getPath()).putBoolean("pref_notificationdownloader", false).commit();
        scraped("og:video", "https://www.instagram.com/one.webm");
        waitFor(() -> MainActivity.downloadid.size() == 1);
        ShadowDownloadManager.ShadowRequest request = request(activity, MainActivity.downloadid.get(0));
        assertEquals(folder, new File(request.getDestination().getPath()).getParentFile());
        assertTrue(folder.isDirectory());
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());
    }

    @Test
    public void aThumbnailOnlyPageSaysThereIsNoResultAndDownloadsNothing() throws Exception {
        // A lone s150x150 og:image must count as no video: a titled dialog and no download.
        scraped("og:image", "https://www.instagram.com/s150x150/a.jpg");
        // The result dialog is an AppCompat AlertDialog, unlike the platform one used for waiting,
        // so it is told apart by type.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("There is No results", title.getText().toString());
        assertTrue(MainActivity.downloadid.isEmpty());
    }

    @Test
    public void aScrapeThatFinishesWhileTheScreenIsStoppedDownloadsOnReturn() throws Exception {
        page("p/NEW", "og:video", "https://www.instagram.com/one.mp4");
        ActivityController<VideoDActivity> screen = Robolectric.buildActivity(VideoDActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.url)).setText("https://www.instagram.com/p/NEW");
        // Stopping first means the scrape's result arrives while the screen isn't visible.
        screen.pause().stop();
        screen.get().findViewById(R.id.download).performClick();
        // scrapePending, read by reflection, turns true once the result is parked and nothing is
        // downloaded yet.
        waitFor(() -> (boolean) ReflectionHelpers.getStaticField(VideoDActivity.class, "scrapePending"));
        assertTrue(MainActivity.downloadid.isEmpty());
        screen.restart().start().resume();
        // Resuming must start the parked download at once, without pumping the looper.
        assertEquals(1, MainActivity.downloadid.size());
    }

    @Test
    public void aFieldWithoutALinkAsksToCheckIt() throws Exception {
        // Text with no link must end in the check toast and no download.
        open("not a link");
        activity.findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.showedToast("Please Check Url. if correct!"));
        assertTrue(MainActivity.downloadid.isEmpty());
    }
}
