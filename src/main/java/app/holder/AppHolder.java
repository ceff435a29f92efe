package app.holder;

import android.app.Application;

/**
 * Holds the application for code that has no context of its own.
 */
public final class AppHolder {
    private static final AppHolder INSTANCE = new AppHolder();
    public Application application;

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.application = app;
    }
}
