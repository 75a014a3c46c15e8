/*
 * Lists the gallery titles on the launcher screen and starts the gallery activity for the row the
 * user taps. GALLERIES and GALLERY_TITLES are parallel arrays: list row i shows title i and opens
 * class i, so both arrays must keep the same length and order. The remaining overrides answer the
 * AndromoActivity hooks: the main layout, no parent screens, not a detail screen, toolbar on, and
 * "Dashboard" as the analytics type.
 */
package landator.green.homes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the six galleries and opens the one chosen.
 */
public class MainActivity extends AndromoActivity {
    /**
     * onItemClick indexes this array by list position, so its order must match GALLERY_TITLES
     * entry for entry.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery84555.class, Gallery84556.class, Gallery84557.class,
            Gallery84558.class, Gallery84559.class, Gallery84560.class
    };
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery84555_activity_title, R.string.Gallery84556_activity_title,
            R.string.Gallery84557_activity_title, R.string.Gallery84558_activity_title,
            R.string.Gallery84559_activity_title, R.string.Gallery84560_activity_title
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);

        // The array is sized from GALLERY_TITLES, so the list has one row per title; a title with
        // no matching class here would throw ArrayIndexOutOfBoundsException on tap.
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView galleryList = (ListView) findViewById(R.id.galleryList);
        galleryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped row, so tapping the third row starts GALLERIES[2],
                // Gallery84557.
                startActivity(new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        // Supplies R.layout.main, which must hold the galleryList ListView that onCreate looks up.
        setContentView(R.layout.main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array, because the launcher has no parent screens.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
