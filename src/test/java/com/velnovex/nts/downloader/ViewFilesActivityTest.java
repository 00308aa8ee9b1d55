/*
 * Robolectric tests for the saved-files screen and the guide: each test builds an activity with
 * Robolectric.setupActivity, then reads its RecyclerView or clicks its back button and checks the
 * result. The first test saves two files through the inherited saved helper before setup; the
 * others save nothing.
 */
package com.velnovex.nts.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.nts.downloader.activity.Introactivity;
import com.velnovex.nts.downloader.activity.ViewFilesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewFilesActivityTest extends ServedTest {

    @Test
    public void listsTheSavedFilesNewestFirst() throws Exception {
        saved("new.png", 2, 2000000);
        saved("old.png", 1, 1000000);
        // The rows are told apart by preview width, so width 2 before width 1 proves the order.
        ViewFilesActivity activity = Robolectric.setupActivity(ViewFilesActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // getChildCount counts laid-out rows, so both rows must be attached for this to be 2.
        assertEquals(2, grid.getChildCount());
        assertEquals("Saved Stories: 1", text(grid.getChildAt(0), R.id.name));
        assertEquals(2, previewWidth(grid.getChildAt(0)));
        assertEquals(1, previewWidth(grid.getChildAt(1)));
    }

    @Test
    public void aMissingFolderGivesAnEmptyGrid() {
        ViewFilesActivity activity = Robolectric.setupActivity(ViewFilesActivity.class);
        // With nothing saved the adapter must still exist, but report zero items.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void backIconsCloseTheSavedFilesAndTheGuide() {
        ViewFilesActivity files = Robolectric.setupActivity(ViewFilesActivity.class);
        files.findViewById(R.id.backBtn).performClick();
        assertTrue(files.isFinishing());
        // Closing must also set bottom_down as the exit animation, read back through the shadow.
        assertEquals(R.anim.bottom_down, shadowOf(files).getPendingTransitionExitAnimationResourceId());
        Introactivity guide = Robolectric.setupActivity(Introactivity.class);
        guide.findViewById(R.id.backBtn).performClick();
        // The guide is checked only for finishing, not for an animation.
        assertTrue(guide.isFinishing());
    }
}
