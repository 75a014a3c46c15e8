package landator.green.homes;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the action bar and Up navigation from the hooks
 * that each screen overrides.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets this screen's layout; called from onCreate before the screen looks up its views. */
    protected abstract void setContentView();

    /** Class names of the screens above this one; Up from a screen that is not a detail opens the first. */
    public abstract String[] getParentClassNamesArray();

    /** A detail screen returns to the screen that opened it on Up. */
    protected abstract boolean isDetailActivity();

    /** Whether the action bar shows the Up arrow. */
    protected abstract boolean isParentReachable();

    /** The kind of page, as an analytics service would report it; this app reports to none. */
    protected abstract String getActivityTypeForAnalytics();

    /** Whether the screen shows the action bar. */
    protected abstract boolean isToolbarEnabled();

    /** Whether the status bar takes the theme's colour. */
    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        if (getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ThemeHelper.getThemeColor(this));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            if (isDetailActivity()) {
                finish();
                return true;
            }
            String[] parents = getParentClassNamesArray();
            if (parents.length > 0) {
                Intent intent = new Intent().setClassName(this, parents[0]);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Answers questions about the app's theme, whose name is the app_theme setting. */
    public static class ThemeHelper {

        public boolean isThemeActive(Context context, String themeName) {
            return themeName.equals(context.getString(R.string.app_theme));
        }

        public static int getThemeId(Context context) {
            return context.getApplicationInfo().theme;
        }

        public static int getThemeColor(Context context) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            return value.data;
        }
    }
}
