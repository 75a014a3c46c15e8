/*
 * Runs Robolectric tests over every gallery's content screen, started through Galleries.content as
 * the index screen would start it, with a chosen index_position. The tests check four things: the
 * opening page and its photo, caption toggling on live pages and on pages created later, page and
 * caption state after recreation, and the photo's long-press menu. Expected titles and captions
 * come from each gallery's string arrays, found by building the resource name.
 */
package landator.green.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {

    /**
     * For the first gallery and "photo_titles", this looks up "Gallery84555_photo_titles". A
     * missing array gives id 0, and getStringArray then throws.
     */
    private static String[] array(Activity activity, int gallery, String name) {
        int id = activity.getResources().getIdentifier("Gallery" + Galleries.IDS[gallery] + "_" + name,
                "array", activity.getPackageName());
        return activity.getResources().getStringArray(id);
    }

    /**
     * The text is compared at once. The photo decodes in the background, so the check waits for a
     * drawable before comparing pixels.
     */
    private static void assertPageShows(Activity content, int gallery, int position) throws Exception {
        View page = Galleries.page(content, position);
        assertEquals(array(content, gallery, "photo_titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(array(content, gallery, "photo_captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        ImageView photo = page.findViewById(R.id.photo);
        Galleries.waitFor(() -> photo.getDrawable() != null);
        Galleries.assertShows(Galleries.photo(gallery, position), photo);
    }

    private static View captions(Activity content, int position) {
        return Galleries.page(content, position).findViewById(R.id.captionContainer);
    }

    @Test
    public void opensOnTheTappedPhotoWithItsTitleAndCaption() throws Exception {
        // Cleared once here; each gallery uses different asset paths, so every photo in the loop
        // still goes through a load task.
        Galleries.clearBitmapCache();
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity content = Galleries.content(g, 2).get();
            // The index_position extra of 2 is what makes the pager open on the third page.
            assertEquals(2, ((PhotoViewPager) content.findViewById(R.id.pager)).getCurrentItem());
            assertPageShows(content, g, 2);
        }
    }

    @Test
    public void captionsToggleReachesLivePagesAndPagesSwipedToLater() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity content = Galleries.content(g, 0).get();
            // One click hides the captions. The current page fades out, so it has an animation.
            // The neighbouring page 1, already created by the pager, changes without one.
            shadowOf(content).clickMenuItem(R.id.captions);
            assertEquals(View.GONE, captions(content, 0).getVisibility());
            assertNotNull(captions(content, 0).getAnimation());
            assertEquals(View.GONE, captions(content, 1).getVisibility());
            assertNull(captions(content, 1).getAnimation());

            PhotoViewPager pager = content.findViewById(R.id.pager);
            pager.activeView = captions(content, 0);
            pager.setCurrentItem(2, false);
            assertNull(pager.activeView);
            // Page 2 did not exist at toggle time, yet it comes up hidden, so new pages take the
            // current caption state.
            assertEquals(View.GONE, captions(content, 2).getVisibility());

            // A second click shows the captions again, on both the current page and its neighbour.
            shadowOf(content).clickMenuItem(R.id.captions);
            assertEquals(View.VISIBLE, captions(content, 2).getVisibility());
            assertEquals(View.VISIBLE, captions(content, 1).getVisibility());
        }
    }

    @Test
    public void captionStateAndPagesSurviveRecreation() throws Exception {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            // Captions are hidden while page 1 is current, and then the activity is rebuilt.
            ActivityController<? extends Activity> controller = Galleries.content(g, 1);
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            Activity recreated = controller.recreate().get();

            assertEquals(1, ((PhotoViewPager) recreated.findViewById(R.id.pager)).getCurrentItem());
            // Both restored pages stay hidden, because each page reads the visibility from its
            // saved arguments. assertPageShows then proves that a restored page, which was handed
            // no cache, still loads its photo.
            assertEquals(View.GONE, captions(recreated, 1).getVisibility());
            assertEquals(View.GONE, captions(recreated, 0).getVisibility());
            assertPageShows(recreated, g, 1);
        }
    }

    @Test
    public void longPressOnThePhotoOpensTheMenuThatActsOnTheCurrentPage() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity content = Galleries.content(g, 1).get();
            // The menu is filled directly, as a long press would fill it, through the fragment
            // that registered the photo.
            ContextMenuBuilder menu = new ContextMenuBuilder(content);
            Galleries.page(content, 1).findViewById(R.id.photo).createContextMenu(menu);

            assertEquals(content.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
            // There are exactly two items: wallpaper first, then share.
            assertEquals(2, menu.size());
            assertEquals(content.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
            assertEquals(content.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());

            // Choosing share from page 1's menu must share page 1's photo asset.
            content.onContextItemSelected(menu.getItem(1));
            ShareTest.assertSharesAsset(content, Galleries.photo(g, 1));
        }
    }
}
