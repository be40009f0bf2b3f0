package remove.panchdev.duplicate.finder;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context where classes without one of their own can reach it.
 */
public class App extends Application {

    /**
     * Set once in onCreate, so it stays null until the Application has been created.
     */
    private static Context customAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        customAppContext = getApplicationContext();
    }

    public static Context getCustomAppContext() {
        return customAppContext;
    }
}
