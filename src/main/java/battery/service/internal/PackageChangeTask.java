/*
 * Does package-change work chosen by the kind given at construction. Kind 0 handles an uninstalled
 * package: it deletes the package's stored battery records, gets back its uid, and drops that uid
 * from the abnormal-app list of the battery engine's cached hourly result. Any other kind handles
 * an added package. If the package is on the whitelist or the blacklist, and its signing
 * certificate's MD5 matches the listed value when one is given, a row of type 1 or 2 goes into the
 * smartbackground_usage table unless that package already has one.
 */
package battery.service.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;
import app.accelerate.config.WhiteListConfig;
import app.accelerate.config.WhiteListParser;
import app.accelerate.store.MelriNiaDbHelper;
import app.accelerate.config.WhiteListStore;
import app.accelerate.util.BatteryUtils;
import app.battery2.BatteryEngine;
import app.battery2.HourlyResult;

import com.motorola.melrinia.BaseApplication;
import com.motorola.mya.performance.database.BatteryInfoRepository;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public final class PackageChangeTask implements Runnable {

    /**
     * 0 selects the uninstall path; every other value selects the install path.
     */
    public final int kind;
    public final String packageName;

    public PackageChangeTask(String packageName, int kind) {
        this.kind = kind;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:
                int serviceFlags = BatteryPerformanceService.defaultFlags;
                // The repository returns the uid that is used below to find the package's cached
                // abnormal-app entries.
                int uid = BatteryInfoRepository.getInstance().removeUninstallPackage(packageName);
                BatteryEngine batteryEngine = BatteryEngine.getInstance();
                // Holds the cache's monitor so that the copy and the removals below happen as one
                // step for any code synchronizing on the same object.
                synchronized ((HourlyResult) batteryEngine.cache) {
                    // Iterating a copy lets matching entries be removed from the live list without
                    // disturbing the loop; every entry with the uninstalled uid is removed, not
                    // just the first.
                    ArrayList startInfos = new ArrayList();
                    startInfos.addAll(((HourlyResult) batteryEngine.cache).abnormalApps);
                    for (BatteryHourlyCountInfo item : (ArrayList<BatteryHourlyCountInfo>) startInfos) {
                        if (item.uid == uid) {
                            ((HourlyResult) batteryEngine.cache).abnormalApps.remove(item);
                            ((TaggedLogger) batteryEngine.logger).info("removeUseAgain packageName = " + item.packages);
                        }
                    }
                }
                break;
            default:
                String packageName = this.packageName;
                // isEmpty is true for null as well as for an empty name, so either case is logged
                // and nothing else happens.
                if (TextUtils.isEmpty(packageName)) {
                    SmartLog.warn("BackgroundStore", "handleAddPackage ignore as packageName is empty!");
                } else {
                    WhiteListStore holder = WhiteListParser.whiteListStore;
                    // Lists are loaded before reading, and both maps are copied so that the
                    // lookups below work on a snapshot keyed by package name, with the expected
                    // signature digest as the value.
                    holder.initWhiteLists();
                    HashMap whiteList = new HashMap();
                    whiteList.putAll(((WhiteListConfig) holder.tertiary).getWhitelist(false));
                    HashMap blackList = new HashMap();
                    blackList.putAll(((WhiteListConfig) holder.tertiary).getBlacklist(false));

                    PackageManager packageManager = BaseApplication.getAppContext().getPackageManager();
                    try {
                        // This flag is needed for packageInfo.signingInfo to be filled in; without
                        // it the signer lookups below would find no signing data.
                        int flags = PackageManager.GET_SIGNING_CERTIFICATES;
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, flags);
                        // The whitelist is checked first, so a package listed on both lists is
                        // recorded as allowed with type 1, and the blacklist is never consulted
                        // for it.
                        if (whiteList.containsKey(packageName)) {
                            SmartLog.debug("BackgroundStore", "handleAddPackage allow " + packageName + " uid " + packageInfo.applicationInfo.uid);
                            String currentMd5 = (String) whiteList.get(packageName);
                            // An empty expected digest means any signer is accepted, and the row
                            // is inserted straight away.
                            if (TextUtils.isEmpty(currentMd5)) {
                                SmartLog.i("BackgroundSettingData", "insertPackageIfNoExist " + packageName + " " + packageInfo.applicationInfo.uid + " type " + 1);
                                // The not-exists guard on pkgName means a reinstall leaves an
                                // existing row, and its type, unchanged; packageName is bound
                                // twice, once as the inserted value and once for the subquery.
                                MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true).execSQL(
                                        "insert into smartbackground_usage(pkgName,uid,type) select ?,?,? where not exists" +
                                                " (select * from smartbackground_usage where pkgName = ?)",
                                        new Object[]{
                                                packageName,
                                                packageInfo.applicationInfo.uid,
                                                1,
                                                packageName
                                        });
                            } else {
                                String generatedMd5 = null;
                                Signature[] signatures;
                                SigningInfo signingInfo = packageInfo.signingInfo;
                                // Only the first listed signer's certificate is hashed and
                                // compared.
                                signatures = signingInfo.getApkContentsSigners();
                                if (signatures != null && signatures.length >= 1) {
                                    try {
                                        generatedMd5 = BatteryUtils.getMd5(signatures[0].toByteArray());
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The comparison ignores case, so an expected ABCD matches a
                                // computed abcd; a mismatch, or a package with no signers, writes
                                // nothing.
                                if (generatedMd5 != null && generatedMd5.equalsIgnoreCase(currentMd5)) {
                                    SmartLog.i("BackgroundSettingData", "insertPackageIfNoExist");
                                    MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true).execSQL(
                                            "insert into smartbackground_usage(pkgName,uid,type) select ?,?,? where not exists" +
                                                    " (select * from smartbackground_usage where pkgName = ?)", new Object[]{
                                                    packageName,
                                                    packageInfo.applicationInfo.uid,
                                                    1,
                                                    packageName
                                            });
                                }
                            }
                        } else if (blackList.containsKey(packageName)) {
                            // The blacklist path mirrors the whitelist path but records type 2.
                            SmartLog.debug("BackgroundStore", "handleAddPackage disallow " + packageName + " uid " + packageInfo.applicationInfo.uid);
                            String currentMd5 = (String) blackList.get(packageName);
                            // As above, an empty expected digest inserts the row without a
                            // signature check.
                            if (TextUtils.isEmpty(currentMd5)) {
                                SmartLog.i("BackgroundSettingData", "insertPackageIfNoExist " + packageName + " " + packageInfo.applicationInfo.uid + " type " + 2);
                                MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true).execSQL(
                                        "insert into smartbackground_usage(pkgName,uid,type) select ?,?,? where not exists" +
                                                " (select * from smartbackground_usage where pkgName = ?)", new Object[] {
                                                packageName,
                                                packageInfo.applicationInfo.uid,
                                                2,
                                                packageName
                                        });
                            } else {
                                String generatedMd5 = null;
                                Signature[] signatures;
                                SigningInfo signingInfo = packageInfo.signingInfo;
                                signatures = signingInfo.getApkContentsSigners();
                                if (signatures != null && signatures.length >= 1) {
                                    try {
                                        generatedMd5 = BatteryUtils.getMd5(signatures[0].toByteArray());
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Only a matching digest records the package as disallowed;
                                // otherwise this task gives the package no row.
                                if (generatedMd5 != null && generatedMd5.equalsIgnoreCase(currentMd5)) {
                                    SmartLog.i("BackgroundSettingData", "insertPackageIfNoExist");
                                    MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true).execSQL("insert into smartbackground_usage(pkgName,uid,type) select ?,?,? where not exists " +
                                            "(select * from smartbackground_usage where pkgName = ?)", new Object[]{
                                            packageName,
                                            packageInfo.applicationInfo.uid,
                                            2,
                                            packageName
                                    });
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Thrown when no installed package has this name; then nothing is written.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
