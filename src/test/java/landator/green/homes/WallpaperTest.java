/*
 * Drives set-as-wallpaper from index long-press menus, content long-press menus and the content
 * options item, across every gallery, under Robolectric. On the normal path the asset is copied
 * into the public Pictures/Green Homes folder, a media scan is broadcast, the copy is found in or
 * inserted into the media store, and an ATTACH_DATA chooser is started on the resulting content
 * URI; assertWallpaperOffered and assertInsertedIntoMediaStore check those steps. Without storage
 * permission the screen requests it with code 2, or first shows a rationale dialog. When no
 * chooser can start, the flow opens the wallpaper picker or writes through WallpaperManager, whose
 * setStream the DeviceWallpaper shadow captures. Static shadow fields and the Pictures folder are
 * shared between cases, so setUp and emptyPictures reset them.
 */
package landator.green.homes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.DeviceWallpaper.class)
public class WallpaperTest {
    /**
     * The one permission the flow needs; request and grant checks compare whole arrays, so the app
     * must request exactly this single permission.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * The public Pictures subfolder copies land in; it outlives single cases, so cases empty it to
     * keep copy names predictable.
     */
    private File pictures;

    /**
     * The device's wallpaper service: keeps the bytes it is given, or cannot read them. (Robolectric's
     * own wallpaper shadow names an API 36 class and cannot load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * Static so tests can read what the shadow instance received; null means setStream has not
         * been called since the last reset.
         */
        static byte[] wallpaper;
        /**
         * When true, setStream throws IOException before reading anything, so the app's failure
         * path runs.
         */
        static boolean unreadable;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (unreadable) {
                throw new IOException("unreadable");
            }
            // Reads the whole stream so tests can compare it with the asset's bytes, and returns 1
            // as the wallpaper id.
            wallpaper = Galleries.read(data);
            return 1;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static shadow state survives from one test to the next, so it is cleared before each
        // test.
        DeviceWallpaper.wallpaper = null;
        DeviceWallpaper.unreadable = false;
        // Robolectric's fake media store refuses _data as a store does for apps with scoped
        // storage; this app targets API 28, where a device lets it write the path. Without it,
        // the resolver answers lookups with no row and records inserts.
        ShadowContentResolver.registerProviderInternal("media", null);
        pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Green Homes");
    }

    private void grant() {
        shadowOf(app).grantPermissions(WRITE);
    }

    private void emptyPictures() {
        File[] files = pictures.listFiles();
        // listFiles gives null while the folder does not exist, which the loop treats as empty;
        // every delete must succeed, since a leftover copy would shift the next copy's name.
        for (int i = 0; files != null && i < files.length; i++) {
            assertTrue(files[i].delete());
        }
    }

    /** Long-presses thumbnail position of an index screen and chooses Set as wallpaper. */
    private static void fromIndexMenu(Activity index, int position) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        // Item 0 of the thumbnail's context menu is the Set as wallpaper entry.
        grid.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        index.onContextItemSelected(menu.getItem(0));
    }

    /** Long-presses the current page's photo of a content screen and chooses Set as wallpaper. */
    private static void fromContentMenu(Activity content) {
        int current = ((PhotoViewPager) content.findViewById(R.id.pager)).getCurrentItem();
        ContextMenuBuilder menu = new ContextMenuBuilder(content);
        // The current page's view is found through Galleries.page, and its photo view builds the
        // context menu.
        Galleries.page(content, current).findViewById(R.id.photo).createContextMenu(menu);
        content.onContextItemSelected(menu.getItem(0));
    }

    private static void fromOptionsMenu(Activity content) {
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
    }

    /** Checks the copy, the media scan and the set-as chooser, and returns the chooser's image URI. */
    private Uri assertWallpaperOffered(Activity screen, String assetPath, String copyName) throws IOException {
        File copy = new File(pictures, copyName);
        // The copy must match the asset byte for byte.
        assertArrayEquals(Galleries.read(app.getAssets().open(assetPath)), Files.readAllBytes(copy.toPath()));

        // Only the newest broadcast is checked, so the media scan must be the most recent
        // broadcast when this runs.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser is started with NEW_TASK set.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        return attach.getData();
    }

    private void assertInsertedIntoMediaStore(Uri offered, String copyName) {
        // A new row's URI must be the external images content URI plus a row id, and the last
        // insert the resolver shadow recorded must put the copy's absolute path in _data.
        assertTrue(offered.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        String inserted = shadowOf(app.getContentResolver()).getInsertStatements()
                .get(shadowOf(app.getContentResolver()).getInsertStatements().size() - 1)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA);
        assertEquals(new File(pictures, copyName).getAbsolutePath(), inserted);
    }

    @Test
    public void indexMenuCopiesTheLongPressedPhotoAndOffersIt() throws IOException {
        grant();
        for (int g = 0; g < Galleries.IDS.length; g++) {
            emptyPictures();
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            fromIndexMenu(index, 1);
            // A second set-as into the same folder must not overwrite the first copy: with
            // wallpaper.jpg present, the next copy is wallpaper1.jpg.
            assertInsertedIntoMediaStore(assertWallpaperOffered(index, Galleries.photo(g, 1), "wallpaper.jpg"), "wallpaper.jpg");
            fromIndexMenu(index, 2);
            assertInsertedIntoMediaStore(assertWallpaperOffered(index, Galleries.photo(g, 2), "wallpaper1.jpg"), "wallpaper1.jpg");
        }
    }

    /** A media store that already holds the copied file, as row 42; it notes when it is closed. */
    private static final class RowFortyTwo extends BaseCursor {
        /**
         * Set by close, so the test can prove the app released its lookup cursor.
         */
        boolean closed;

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Every column maps to index 0 and getInt answers 42, so whichever column the app
            // reads for the row id, it gets 42.
            return 0;
        }

        @Override
        public int getInt(int columnIndex) {
            return 42;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void indexAndContentMenusOfferThePhotoFoundInTheMediaStoreAndCloseTheLookup() throws IOException {
        grant();
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            Activity content = Galleries.content(g, 2).get();
            for (Activity screen : new Activity[] {index, content}) {
                emptyPictures();
                RowFortyTwo row = new RowFortyTwo();
                // With this cursor registered for the images URI, the lookup finds row 42; a fresh
                // cursor for each screen lets each one's close be checked separately.
                shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                if (screen == index) {
                    fromIndexMenu(index, 2);
                } else {
                    fromContentMenu(content);
                }
                Uri offered = assertWallpaperOffered(screen, Galleries.photo(g, 2), "wallpaper.jpg");
                // The offered URI must be built from the id the cursor returned, giving
                // EXTERNAL_CONTENT_URI/42.
                assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), offered);
                assertTrue(row.closed);
            }
        }
    }

    @Test
    public void contentOptionsItemCopiesTheCurrentPageAndOffersIt() throws IOException {
        grant();
        for (int g = 0; g < Galleries.IDS.length; g++) {
            emptyPictures();
            Activity content = Galleries.content(g, 0).get();
            ((PhotoViewPager) content.findViewById(R.id.pager)).setCurrentItem(1, false);
            // The options item must act on page 1, where the pager now is, not on page 0 where the
            // screen opened.
            fromOptionsMenu(content);
            assertInsertedIntoMediaStore(assertWallpaperOffered(content, Galleries.photo(g, 1), "wallpaper.jpg"), "wallpaper.jpg");
        }
    }

    /**
     * Runs set-as twice: Negative must close the dialog with no permission request, then Positive
     * must request WRITE with code 2. Idling the main looper after each click lets the click's
     * posted work run before the checks.
     */
    private static void assertRationaleButtons(Activity screen, Runnable setAsWallpaper) {
        setAsWallpaper.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());

        setAsWallpaper.run();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() {
        // Marking a rationale as due makes both screens show the dialog before requesting; grant
        // is never called in this test.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        for (int g = 0; g < Galleries.IDS.length; g++) {
            final Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            assertRationaleButtons(index, () -> fromIndexMenu(index, 0));
            final Activity content = Galleries.content(g, 0).get();
            assertRationaleButtons(content, () -> fromOptionsMenu(content));
        }
        // No copy may be made while the permission is missing.
        assertFalse(pictures.exists() && pictures.list().length > 0);
    }

    private void assertRequestedThenSetOnGrant(Activity screen, String assetPath) throws IOException {
        // Before any grant the screen must already have requested WRITE with code 2 and written no
        // copy.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        assertFalse(new File(pictures, "wallpaper.jpg").exists());

        grant();
        // Delivering code 2 with PERMISSION_GRANTED must resume set-as for the photo chosen before
        // the request.
        screen.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertWallpaperOffered(screen, assetPath, "wallpaper.jpg");
        // Withdrawing the permission and emptying the folder lets the content screen in the same
        // iteration start ungranted, with wallpaper.jpg free again.
        shadowOf(app).denyPermissions(WRITE);
        emptyPictures();
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheChosenPhotoSetOnGrant() throws IOException {
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            fromIndexMenu(index, 2);
            assertRequestedThenSetOnGrant(index, Galleries.photo(g, 2));

            Activity content = Galleries.content(g, 1).get();
            fromContentMenu(content);
            assertRequestedThenSetOnGrant(content, Galleries.photo(g, 1));
        }
    }

    @Test
    public void withoutAChooserAppTheFallbackOrWallpaperManagerSetsItWithOneToast() throws IOException {
        grant();
        // With activity checking on, only intents the package manager resolves can start, and only
        // ACTION_SET_WALLPAPER is given a resolver here.
        shadowOf(app).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, new ResolveInfo());
        for (int g = 0; g < Galleries.IDS.length; g++) {
            // A maker with a wallpaper picker: the picker opens.
            ShadowBuild.setManufacturer("Xiaomi");
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            fromIndexMenu(index, 0);
            // With the first manufacturer, both index and content screens must start
            // ACTION_SET_WALLPAPER.
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
            Activity content = Galleries.content(g, 0).get();
            fromOptionsMenu(content);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(content).getNextStartedActivity().getAction());

            // Any other maker: the photo goes straight to the wallpaper manager.
            ShadowBuild.setManufacturer("Google");
            // With the other manufacturer nothing is started, and the asset bytes must reach
            // WallpaperManager.setStream.
            for (Activity screen : new Activity[] {index, content}) {
                // Cleared for each screen so bytes left by the index pass cannot satisfy the
                // content check.
                DeviceWallpaper.wallpaper = null;
                if (screen == index) {
                    fromIndexMenu(index, 0);
                } else {
                    fromOptionsMenu(content);
                }
                assertNull(shadowOf(screen).getNextStartedActivity());
                assertArrayEquals(Galleries.read(app.getAssets().open(Galleries.photo(g, 0))), DeviceWallpaper.wallpaper);

                // Success is toasted only when WALLPAPER_CHANGED arrives, and only once: a second
                // broadcast must add no toast.
                int toasts = ShadowToast.shownToastCount();
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
            }
            emptyPictures();
        }
    }

    @Test
    public void anUnreadablePhotoShowsTheFailureToastAndNoSuccessLater() {
        // setStream throws for every screen in this test.
        DeviceWallpaper.unreadable = true;
        grant();
        shadowOf(app).checkActivities(true);
        ShadowBuild.setManufacturer("Google");
        for (int g = 0; g < Galleries.IDS.length; g++) {
            Activity index = Robolectric.setupActivity(Galleries.INDEXES[g]);
            Activity content = Galleries.content(g, 2).get();
            for (Activity screen : new Activity[] {index, content}) {
                if (screen == index) {
                    fromIndexMenu(index, 2);
                } else {
                    fromContentMenu(content);
                }
                // The failure toast is shown at once, and a later WALLPAPER_CHANGED must not add a
                // success toast for the failed attempt.
                assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
                int toasts = ShadowToast.shownToastCount();
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(toasts, ShadowToast.shownToastCount());
            }
            emptyPictures();
        }
    }
}
