/*
 * Holds one shared BackgroundAdapter reference, null until assigned, behind a static instance.
 */
package app.battery.holder;

import apps.BackgroundAdapter;

public final class SingletonHolder {

    public static final SingletonHolder INSTANCE = new SingletonHolder();

    public BackgroundAdapter state;

    public SingletonHolder() {
        state = null;
    }
}
