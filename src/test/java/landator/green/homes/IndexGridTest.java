/*
 * Tests each gallery's index grid on its way to a content screen. A grid can be reached from the
 * launcher and loads its three thumbnails in the background. A tap starts the content screen with
 * CLEAR_TOP and the tapped index_position. On a fixed-size display the grid gets a rounded-up
 * column count, square cells and spacing. ThumbnailLoadTask samples photos down without going
 * below the view, and it honours the view tag for late loads and cache hits. Every test starts
 * with an empty BitmapCache, so loads really run.
 */
package landator.green.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IndexGridTest {

    /**
     * The cache is a static singleton. Without this reset, photos cached by an earlier test would
     * hide a load that fails.
     */
    @Before
    public void emptyCache() {
        Galleries.clearBitmapCache();
    }

    /**
     * The path goes through the real launcher: a row is clicked, the intent it starts is checked
     * against INDEXES, and the index screen is built from that same intent.
     */
    private static Activity openFromLauncher(int gallery) {
        ListView galleries = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.galleryList);
        MainActivity launcher = (MainActivity) galleries.getContext();
        galleries.performItemClick(galleries.getChildAt(gallery), gallery, gallery);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Galleries.INDEXES[gallery].getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(Galleries.INDEXES[gallery], opened).setup().get();
    }

    private static ImageView thumbnail(Activity index, int position) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        // This works only for cells that are laid out; off-screen positions have no view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void everyThumbnailGetsItsOwnPhotoInTheBackground() throws Exception {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            final Activity index = openFromLauncher(g);
            final RecyclerView grid = index.findViewById(R.id.recycler);
            // Every gallery's grid has exactly three thumbnails.
            assertEquals(3, grid.getAdapter().getItemCount());
            // The test waits until all three cells have a drawable, then compares each cell with
            // its own thumb asset, so no cell may show another's image.
            Galleries.waitFor(() -> thumbnail(index, 0).getDrawable() != null
                    && thumbnail(index, 1).getDrawable() != null && thumbnail(index, 2).getDrawable() != null);
            for (int p = 0; p < 3; p++) {
                Galleries.assertShows(Galleries.thumb(g, p), thumbnail(index, p));
            }
        }
    }

    @Test
    public void tapOpensTheContentScreenOnThatPhoto() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = openFromLauncher(g);
            RecyclerView grid = index.findViewById(R.id.recycler);
            // The third cell, position 2, is tapped.
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();

            Intent started = shadowOf(index).getNextStartedActivity();
            assertEquals(Galleries.CONTENTS[g].getName(), started.getComponent().getClassName());
            // The content screen reads the CLEAR_TOP flag and an index_position of 2 from this
            // intent.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(2, started.getIntExtra("index_position", -1));
            Activity content = Robolectric.buildActivity(Galleries.CONTENTS[g], started).setup().get();
            assertEquals(2, ((android.support.v4.view.ViewPager) content.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    /**
     * At mdpi, 1 dp is 1 px, so the screen is 1000 px wide and the 2 dp spacing is 2 px, giving 1
     * px of half spacing on each side.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1800dp-mdpi")
    public void columnsRoundUpAndCellsAreSquareWithSpacing() {
        // A third of the shorter side is 333 px; 1000 / 333 is just over 3, so 4 columns of 250 px.
        for (Class<? extends Activity> screen : Galleries.INDEXES) {
            Activity index = Robolectric.setupActivity(screen);
            RecyclerView grid = index.findViewById(R.id.recycler);
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            ImageView first = thumbnail(index, 0);
            // The cell size is 1000 / 4 = 250 px, and the height is set equal to the width.
            assertEquals(250, first.getLayoutParams().width);
            assertEquals(250, first.getLayoutParams().height);

            View cell0 = grid.findViewHolderForAdapterPosition(0).itemView;
            View cell1 = grid.findViewHolderForAdapterPosition(1).itemView;
            // The first cell's left edge sits one half spacing, 1 px, in from the grid. Two
            // adjacent half spacings make the 2 px gap between neighbours.
            assertEquals(1, cell0.getLeft());
            assertEquals(2, cell1.getLeft() - cell0.getRight());
        }
    }

    @Test
    public void photosAreSampledDownButNotBelowTheirView() throws Exception {
        // A 480 x 360 photo for a 100 x 100 view: halved once; halved again, 90 would be too small.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Fixed layout params make the task size its photo for 100 x 100 rather than for the
        // display.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        String path = Galleries.photo(1, 0);
        // The view's tag names the asset, so the task puts its result on this view.
        view.setTag(path);
        ThumbnailLoadTask load = new ThumbnailLoadTask(view, path);
        // The cache was emptied in @Before, so this misses and runs the given task.
        BitmapCache.getInstance(RuntimeEnvironment.getApplication()).getDrawable(path, load);
        Galleries.waitFor(() -> view.getDrawable() != null);
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        // The loop checks 480 / 2 and 360 / 2, both at least 100, so it doubles the sample size to
        // 2. Next it checks 120 and 90, and 90 fails, so the decode halves the photo once.
        assertEquals(240, bitmap.getWidth());
        assertEquals(180, bitmap.getHeight());
    }

    @Test
    public void lateLoadLeavesAReboundViewAloneAndCacheHitsShowAtOnce() throws Exception {
        String path = Galleries.thumb(0, 0);
        ImageView rebound = new ImageView(RuntimeEnvironment.getApplication());
        // The tag names a different asset, as if the cell had been rebound before the load ended.
        rebound.setTag(Galleries.thumb(0, 1));
        ThumbnailLoadTask late = new ThumbnailLoadTask(rebound, path);
        // A miss returns null and starts the task.
        assertNull(BitmapCache.getInstance(RuntimeEnvironment.getApplication()).getDrawable(path, late));
        Galleries.waitFor(() -> late.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(rebound.getDrawable());
        // The photo is still cached even though the view was left empty.
        assertNotNull(Galleries.cached(path));

        // Once cached, a grid shows the photo as it binds the cell, and clears the tag.
        Activity index = Robolectric.setupActivity(Gallery84555.class);
        Galleries.assertShows(path, thumbnail(index, 0));
        // No wait is needed here: the photo must be there right after setup. The null tag shows
        // that the bind took the cache-hit path rather than starting a load.
        assertNull(thumbnail(index, 0).getTag());
    }
}
