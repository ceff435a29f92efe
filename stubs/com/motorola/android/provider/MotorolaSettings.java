// Stands in for the vendor settings provider (com.motorola.android.provider.MotorolaSettings): Settings.Secure.
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

public final class MotorolaSettings {
    public static class SettingNotFoundException extends Exception {
        public SettingNotFoundException(String name) {
            super(name);
        }
    }

    public static final class Secure {
        public static Uri getUriFor(String name) {
            return Settings.Secure.getUriFor(name);
        }

        public static int getInt(ContentResolver cr, String name) throws SettingNotFoundException {
            try {
                return Settings.Secure.getInt(cr, name);
            } catch (Settings.SettingNotFoundException e) {
                throw new SettingNotFoundException(name);
            }
        }

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Secure.getInt(cr, name, def);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Secure.putInt(cr, name, value);
        }

        public static long getLong(ContentResolver cr, String name, long def) {
            return Settings.Secure.getLong(cr, name, def);
        }

        public static boolean putLong(ContentResolver cr, String name, long value) {
            return Settings.Secure.putLong(cr, name, value);
        }

        public static String getString(ContentResolver cr, String name) {
            return Settings.Secure.getString(cr, name);
        }

        public static boolean putString(ContentResolver cr, String name, String value) {
            return Settings.Secure.putString(cr, name, value);
        }
    }
}
