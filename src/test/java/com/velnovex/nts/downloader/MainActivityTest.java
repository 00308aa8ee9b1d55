/*
 * Drives MainActivity under Robolectric and reads each activity it starts from the shadow's queue,
 * oldest first. Shares are built as ACTION_SEND text/plain intents, the only kind MainActivity
 * routes by link, and ServedTest clears sharedFile.url before each test.
 */
package com.velnovex.nts.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velnovex.nts.downloader.activity.MainActivity;
import com.velnovex.nts.downloader.activity.VideoDActivity;
import com.velnovex.nts.downloader.activity.VideoDActivityFB;
import com.velnovex.nts.downloader.activity.ViewFilesActivity;
import com.velnovex.nts.downloader.activity.sharedFile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServedTest {

    private static Intent started(MainActivity activity) {
        // Removes and returns the oldest started intent, or null once none is left, so successive
        // calls follow the order of starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensTheDownloaderAndTheSavedFiles() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A plain launch starts nothing until a button is tapped.
        assertNull(started(activity));
        activity.findViewById(R.id.openDownloader).performClick();
        assertEquals(VideoDActivity.class.getName(), started(activity).getComponent().getClassName());
        activity.findViewById(R.id.openFiles).performClick();
        assertEquals(ViewFilesActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    private static Intent shared(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // setup() runs onCreate, where the share is routed, so its intent is queued when this
        // returns.
        return started(Robolectric.buildActivity(MainActivity.class, share).setup().get());
    }

    @Test
    public void aSharedFacebookVideoLinkOpensTheFacebookScreenWithItsId() {
        // Both id forms the pattern accepts give 1234: ?v= after /watch/, with words before the
        // link, and /videos/ on the m. host.
        for (String link : new String[]{"Look https://www.facebook.com/watch/?v=1234", "https://m.facebook.com/page/videos/1234/"}) {
            Intent opened = shared(link);
            assertEquals(VideoDActivityFB.class.getName(), opened.getComponent().getClassName());
            assertEquals("1234", opened.getStringExtra("url"));
            assertEquals(link, sharedFile.url);
        }
    }

    @Test
    public void anotherSharedLinkOpensTheDownloaderPrefilled() {
        // A v= parameter outside facebook.com doesn't match, so the share goes to VideoDActivity,
        // whose field shows the whole shared link.
        Intent opened = shared("https://www.instagram.com/p/ABC/?v=12");
        assertEquals(VideoDActivity.class.getName(), opened.getComponent().getClassName());
        VideoDActivity downloader = Robolectric.buildActivity(VideoDActivity.class, opened).setup().get();
        assertEquals("https://www.instagram.com/p/ABC/?v=12", ((EditText) downloader.findViewById(R.id.url)).getText().toString());
    }
}
