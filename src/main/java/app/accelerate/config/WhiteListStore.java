/*
 * Both lists are loaded lazily into one WhiteListConfig. initWhiteLists tries the remote XML
 * string first and falls back to the bundled resource when that value is empty, throws, or the
 * parser returns false. The list getters call ensureLoaded, which holds the same instance lock as
 * initWhiteLists, so concurrent first callers trigger only one load. Input methods come from the
 * system, and user-allowed packages come from a usage query; neither comes from the loaded lists.
 */
package app.accelerate.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.accelerate.SmartLog;
import app.melrinia.util.MelriNiaHelper;

import com.motorola.melrinia.BaseApplication;
import com.motorola.melrinia.R;

import org.xmlpull.v1.XmlPullParser;

import remote.ConfigEntry;

import java.io.StringReader;
import java.util.ArrayList;

import z2.BackgroundSettingBean;

/**
 * The white and black lists: the XML of the remote-config key battery_care_whitelist_config when
 * it is set, else the bundled res/xml/battery_care_whitelist.
 */
public final class WhiteListStore implements ConfigProvider {
    public final WhiteListConfig tertiary = new WhiteListConfig();
    /**
     * Set even when no context was available and nothing was parsed; after that, only reload
     * parses again.
     */
    public boolean loaded;

    public synchronized void initWhiteLists() {
        Context context = BaseApplication.getAppContext();
        // Without an application context, neither source can be read.
        String remote = context == null ? null : ConfigEntry.getInstance(context).getString("battery_care_whitelist_config");
        boolean parsed = false;
        if (!TextUtils.isEmpty(remote)) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(remote));
                parsed = WhiteListParser.parseXml(parser, tertiary);
            } catch (Exception e) {
                SmartLog.warn("WhiteListParser", "remote list: " + e.getMessage());
            }
        }
        if (!parsed && context != null) {
            // try-with-resources closes the resource parser; an exception from this parse is not
            // caught and reaches the caller.
            try (XmlResourceParser parser = context.getResources().getXml(R.xml.battery_care_whitelist)) {
                WhiteListParser.parseXml(parser, tertiary);
            }
        }
        loaded = true;
    }

    public void reload() {
        initWhiteLists();
    }

    private synchronized void ensureLoaded() {
        if (!loaded) {
            initWhiteLists();
        }
    }

    public ArrayList<String> getWhiteList() {
        ensureLoaded();
        // Keys of getWhitelist(false) come first, then those of getWhitelist(true); a package in
        // both appears twice.
        ArrayList<String> list = new ArrayList<>(tertiary.getWhitelist(false).keySet());
        list.addAll(tertiary.getWhitelist(true).keySet());
        return list;
    }

    /**
     * The context is ignored and the result is the same as getWhiteList().
     */
    public ArrayList<String> getWhiteList(Context context) {
        return getWhiteList();
    }

    public ArrayList<String> getWhiteListPackages() {
        return getWhiteList();
    }

    public ArrayList<String> getBlackListPackages() {
        ensureLoaded();
        ArrayList<String> list = new ArrayList<>(tertiary.getBlacklist(false).keySet());
        list.addAll(tertiary.getBlacklist(true).keySet());
        return list;
    }

    /** Packages whose self-start smart background restricts: the black list. */
    public ArrayList<String> getPackageList() {
        return getBlackListPackages();
    }

    /** Packages the user allowed to run in the background (smartbackground_usage type 1). */
    public ArrayList<String> getUserAllowWhiteList() {
        ArrayList<String> list = new ArrayList<>();
        // Queried from the database on every call, so it needs no ensureLoaded.
        for (BackgroundSettingBean bean : MelriNiaHelper.queryUsageByType(1)) {
            list.add(bean.getPackageName());
        }
        return list;
    }

    /** The enabled input methods and the default one. */
    @Override
    public ArrayList loadApps(Context context) {
        ArrayList<String> list = new ArrayList<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or null enabled list just contributes no entries.
        if (imm != null && imm.getEnabledInputMethodList() != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                list.add(info.getPackageName());
            }
        }
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds package/component, so com.example.ime/.Service yields com.example.ime.
        // It is appended even when that package is already listed.
        if (!TextUtils.isEmpty(current) && current.contains("/")) {
            list.add(current.substring(0, current.indexOf('/')));
        }
        return list;
    }

    public ArrayList getInputMethods(Context context) {
        return loadApps(context);
    }
}
