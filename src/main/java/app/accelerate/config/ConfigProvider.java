/*
 * Contract for loading an app list through an Android Context; the raw ArrayList leaves the
 * element type to each implementation.
 */
package app.accelerate.config;

import android.content.Context;

import java.util.ArrayList;

public interface ConfigProvider {
    ArrayList loadApps(Context context);
}
