package landator.green.homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void launcherAndEveryGalleryScreenStart() {
        ListView galleries = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.galleryList);
        assertEquals(6, galleries.getCount());

        for (int g = 0; g < Galleries.IDS.length; g++) {
            assertFalse(Robolectric.setupActivity(Galleries.INDEXES[g]).isFinishing());
            assertFalse(Galleries.content(g, 1).get().isFinishing());
        }
    }
}
