/*
 * Checks, under Robolectric, how photos are shared: an index thumbnail's long-press menu and a
 * content screen's share action must each start a chooser wrapping an ACTION_SEND of the photo's
 * content URI. That URI must then resolve through the app's file provider to the asset's own
 * bytes, type, display name and size. assertSharesAsset is the common check, given the asset path
 * that Galleries.photo returns for a gallery and position, and the last test covers a path with no
 * asset behind it.
 */
package landator.green.homes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Expected URIs are this prefix followed by the asset path as it stands; for example, an asset
     * path a/photo_3.jpg is expected as the prefix plus a/photo_3.jpg.
     */
    private static final String AUTHORITY = "content://landator.green.homes.provider.FileAssetProvider/";

    /** Checks that a started share chooser carries the given asset, and returns its URI. */
    static Uri assertSharesAsset(Activity activity, String assetPath) {
        // Consumes the next started intent, so each call checks one fresh share and a second check
        // needs a second share action first.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(AUTHORITY + assetPath), stream);
        return stream;
    }

    @Test
    public void indexLongPressMenuSharesThePressedPhoto() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            RecyclerView grid = index.findViewById(R.id.recycler);
            ContextMenuBuilder menu = new ContextMenuBuilder(index);
            // Builds the thumbnail's context menu directly instead of simulating a long press;
            // item 1 is share, and for position 2 its group id must be 3, so the group id carries
            // the position plus one.
            grid.findViewHolderForAdapterPosition(2).itemView.createContextMenu(menu);
            MenuItem share = menu.getItem(1);
            assertEquals(3, share.getGroupId());

            // Handing the item to the activity does what selecting it would; the shared asset must
            // be the pressed position's photo, not the first.
            index.onContextItemSelected(share);
            assertSharesAsset(index, Galleries.photo(g, 2));
        }
    }

    @Test
    public void contentShareActionSharesTheCurrentPage() {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity content = Galleries.content(g, 0).get();
            ((PhotoViewPager) content.findViewById(R.id.pager)).setCurrentItem(1, false);
            shadowOf(content).clickMenuItem(R.id.share);
            assertSharesAsset(content, Galleries.photo(g, 1));
        }
    }

    @Test
    public void sharedUriReadsBackThroughTheContentResolver() throws Exception {
        // Gallery 3 at position 2; its display name is later expected as photo_3.jpg, so asset
        // names count from 1 while positions count from 0.
        Activity content = Galleries.content(3, 2).get();
        shadowOf(content).clickMenuItem(R.id.share);
        Uri shared = assertSharesAsset(content, Galleries.photo(3, 2));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] asset = Galleries.read(RuntimeEnvironment.getApplication().getAssets().open(Galleries.photo(3, 2)));
        // Plain and typed opens must both return exactly the bytes read straight from the
        // AssetManager.
        AssetFileDescriptor opened = resolver.openAssetFileDescriptor(shared, "r");
        assertArrayEquals(asset, Galleries.read(opened.createInputStream()));
        AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(shared, "image/*", null);
        assertArrayEquals(asset, Galleries.read(typed.createInputStream()));
        assertEquals("image/jpeg", resolver.getType(shared));

        // A query answers with a single row of display name, size and mime_type, and the size must
        // equal the asset's byte count.
        Cursor row = resolver.query(shared, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("photo_3.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        row.close();
    }

    @Test
    public void missingAssetIsNotFoundAndQueriedWithoutSize() throws Exception {
        // photo_9.jpg in gallery 0's folder is taken to be absent from the assets.
        Uri missing = Uri.parse(AUTHORITY + Galleries.folder(0) + "photo_9.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The expected message is unable_to_open_file formatted with the URI, so both open paths
        // must build the same text.
        String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing);
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException expected) {
            assertEquals(message, expected.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail("opened a missing asset");
        } catch (FileNotFoundException expected) {
            assertEquals(message, expected.getMessage());
        }

        // Querying a missing asset still returns one row with its name, but the SIZE column is
        // left out entirely (index -1) instead of being reported as zero.
        Cursor row = resolver.query(missing, null, null, null, null);
        assertEquals(1, row.getCount());
        assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
        row.moveToFirst();
        assertEquals("photo_9.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        row.close();
    }
}
