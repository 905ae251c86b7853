/*
 * Stores the running Application in a static field when it is created, so code without a Context
 * can reach the app and its services.
 */
package app.obvatra;

import android.app.Application;

/**
 * The application; the plugin's classes reach the context through instance.
 */
public class ObvatraApplication extends Application {
    public static ObvatraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, instance is null and any read of it fails.
        instance = this;
    }
}
