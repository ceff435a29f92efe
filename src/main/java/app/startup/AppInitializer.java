/*
 * Contract each start-up component implements: a name, a deferral flag, and two Application-taking
 * setup hooks.
 */
package app.startup;

import android.app.Application;

public interface AppInitializer {
    // Метод инициализации компонента
    void initialize(Application context);
    
    void onPostInit(Application context);

    boolean isDeferred();

    String getName();
}
