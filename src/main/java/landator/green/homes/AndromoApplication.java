package landator.green.homes;

import android.app.Application;

/**
 * The application object; classes created before any screen (field initialisers, the asset
 * provider) reach the app's resources through it.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
