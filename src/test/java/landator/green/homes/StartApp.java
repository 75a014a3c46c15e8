package landator.green.homes;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, where Robolectric stands in for the Android host: launches the
 * launcher activity as the home screen would and prints what its screen shows. Run it with the
 * README's start command; the test suite leaves it out (its name is no test's name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity launcher = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView galleries = launcher.findViewById(R.id.galleryList);

        StringBuilder screen = new StringBuilder("\n== " + launcher.getSupportActionBar().getTitle() + " ==\n");
        for (int i = 0; i < galleries.getCount(); i++) {
            screen.append("  ").append(i + 1).append(". ").append(galleries.getItemAtPosition(i)).append('\n');
        }
        System.out.println(screen);
    }
}
