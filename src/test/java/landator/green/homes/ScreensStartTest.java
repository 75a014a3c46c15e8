package landator.green.homes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void launcherAndEveryGalleryScreenStart() {
        ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.galleryList);
        assertTrue(list.getCount() == 6);

        for (Class<? extends Activity> index : Galleries.INDEXES) {
            assertFalse(Robolectric.setupActivity(index).isFinishing());
        }
        for (Class<? extends Activity> content : Galleries.CONTENTS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), content).putExtra("index_position", 1);
            Activity activity = Robolectric.buildActivity(content, intent).setup().get();
            assertTrue(((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem() == 1);
        }
    }
}
