/*
 * Checks, under Robolectric, the action-bar title and up arrow of the launcher and of each
 * gallery's index and content screens, where Up leads from each, that every gallery screen's ad
 * slot holds one labelled banner, and that Glide prefers ARGB_8888. The loops walk Galleries.IDS
 * and use the same position g in Galleries.INDEXES and CONTENTS, so those arrays must line up
 * entry by entry.
 */
package landator.green.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenChromeTest {

    /**
     * Fails unless the bar is showing with exactly this title; the up arrow is read from the
     * DISPLAY_HOME_AS_UP bit alone, so upArrow false demands that bit be clear.
     */
    private static void assertActionBar(Activity screen, String title, boolean upArrow) {
        ActionBar bar = ((AppCompatActivity) screen).getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals(title, bar.getTitle().toString());
        assertEquals(upArrow, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void everyScreenShowsItsTitleAndTheGalleriesAnUpArrow() {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        assertActionBar(launcher, "Green Homes", false);
        for (int g = 0; g < Galleries.IDS.length; g++) {
            // The expected title is looked up by name, so an ID x needs a string resource named
            // Galleryx_activity_title; if none exists, getIdentifier gives 0 and getString throws.
            String title = launcher.getString(launcher.getResources().getIdentifier(
                    "Gallery" + Galleries.IDS[g] + "_activity_title", "string", launcher.getPackageName()));
            assertActionBar(Robolectric.setupActivity(Galleries.INDEXES[g]), title, true);
            // The content screen opened at photo 0 must carry the same title as its gallery's
            // index.
            assertActionBar(Galleries.content(g, 0).get(), title, true);
        }
    }

    @Test
    public void upFromAnIndexOpensTheLauncher() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            // Up arrives as the android.R.id.home menu item; the launcher must then be started
            // with CLEAR_TOP set and the index must finish.
            shadowOf(index).clickMenuItem(android.R.id.home);
            Intent parent = shadowOf(index).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), parent.getComponent().getClassName());
            assertTrue((parent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(index.isFinishing());
        }
    }

    @Test
    public void upFromAContentScreenReturnsToItsIndex() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            ((RecyclerView) index.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
            Activity content = Robolectric.buildActivity(Galleries.CONTENTS[g], shadowOf(index).getNextStartedActivity()).setup().get();

            shadowOf(content).clickMenuItem(android.R.id.home);
            assertTrue(content.isFinishing());
            // Up from content must only finish it, starting no new index, so the existing index
            // stays alive beneath it.
            assertNull(shadowOf(content).getNextStartedActivity());
            assertFalse(index.isFinishing());
        }
    }

    private static void assertBanner(Activity screen, String placement) {
        LinearLayout slot = screen.findViewById(R.id.contentAdLayout);
        assertEquals(1, slot.getChildCount());
        // The banner's content description carries its placement, so index and content screens
        // must ask for different slots.
        assertEquals("banner:" + placement, slot.getChildAt(0).getContentDescription());
    }

    @Test
    public void everyGalleryScreenGetsABanner() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            assertBanner(Robolectric.setupActivity(Galleries.INDEXES[g]), "INDEX");
            assertBanner(Galleries.content(g, 0).get(), "CONTENT");
        }
    }

    @Test
    public void glideFindsTheModuleInTheManifestAndPrefersArgb8888() {
        // Glide is a singleton; tearing it down through reflection makes Glide.get build it afresh
        // here instead of reusing an instance set up by an earlier test.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.callInstanceMethod(glide, "getDecodeFormat"));
    }
}
