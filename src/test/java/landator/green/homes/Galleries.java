package landator.green.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** The six galleries' screens, in launcher order, and what tests over them share. */
final class Galleries {
    static final int[] IDS = {84555, 84556, 84557, 84558, 84559, 84560};

    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] INDEXES = new Class[] {
            Gallery84555.class, Gallery84556.class, Gallery84557.class,
            Gallery84558.class, Gallery84559.class, Gallery84560.class};

    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] CONTENTS = new Class[] {
            Gallery84555_Content.class, Gallery84556_Content.class, Gallery84557_Content.class,
            Gallery84558_Content.class, Gallery84559_Content.class, Gallery84560_Content.class};

    private Galleries() {
    }

    static String folder(int gallery) {
        return "Gallery" + IDS[gallery] + "/gallery_582124_182190_" + IDS[gallery] + "/";
    }

    static String photo(int gallery, int position) {
        return folder(gallery) + "photo_" + (position + 1) + ".jpg";
    }

    static String thumb(int gallery, int position) {
        return folder(gallery) + "thumb_" + (position + 1) + ".jpg";
    }

    /** Starts a content screen as its index screen does, on the photo at position. */
    static ActivityController<? extends Activity> content(int gallery, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CONTENTS[gallery])
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", position);
        return Robolectric.buildActivity(CONTENTS[gallery], intent).setup();
    }

    /** The page view at position of a content screen's pager. */
    static View page(Activity content, int position) {
        ViewPager pager = content.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        return ((PhotoViewerFragment) adapter.instantiateItem(pager, position)).getView();
    }

    /** Empties the shared photo cache, so that photos load again. */
    static void clearBitmapCache() {
        ReflectionHelpers.setStaticField(BitmapCache.class, "instance", null);
    }

    /** The cached photo of an asset, or null when it is not cached. */
    static Object cached(String assetPath) {
        ImageView unused = new ImageView(RuntimeEnvironment.getApplication());
        unused.setTag("not " + assetPath);
        return BitmapCache.getInstance(RuntimeEnvironment.getApplication())
                .getDrawable(assetPath, new ThumbnailLoadTask(unused, assetPath));
    }

    /**
     * Fails unless the view shows the asset's photo, at whatever size it was sampled to: the same
     * shape and colour. Unlike a check against the cached object, this holds whichever of two loads
     * of one asset ends last.
     */
    static void assertShows(String assetPath, ImageView view) throws IOException {
        assertNotNull(assetPath + " is not shown", view.getDrawable());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        byte[] jpeg = read(RuntimeEnvironment.getApplication().getAssets().open(assetPath));
        Bitmap asset = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(assetPath + " shape", asset.getWidth() * shown.getHeight(), asset.getHeight() * shown.getWidth());
        assertEquals(assetPath + " colour", asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** Runs the main looper until the background work makes done true, for at most 5 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
