package standin;

import android.app.Application;

/**
 * The application under Robolectric (named in robolectric.properties): starts the stand-in servers
 * before any test or run touches the app, so that the URL settings are read after they are set.
 */
public class StandInApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            StandIns.startAll();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }
}
