/*
 * Turns a remote battery care configuration held in a ConfigEntry into typed values in
 * MelriNiaConfig's static maps. processConfig first settles two control values, an enable flag and
 * a minimum fetch interval, each looked up in the store's primary source and then its secondary
 * source. Only when the flag is true and the config string is non-empty does it go on to parse the
 * JSON in two passes over the same string. The first pass fills a local name-to-Boolean map that
 * the second pass reads, so their order matters. The static operator maps tie textual operator
 * symbols to the comparator classes' numeric codes.
 */
package battery;

import config.source.ConfigData;
import config.source.ConfigSource;
import config.source.ConfigStore;

import remote.ConfigEntry;
import remote.ConfigSettings;

import rules.ConditionRule;

import heartbeat.AppHelper;

import app.accelerate.SmartLog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the battery care JSON. Named conditions are evaluated first, then each parameter gets its
 * default or first true conditional value, stored in MelriNiaConfig.
 */
public abstract class ExpressionHelper {
    /**
     * Symbols map to IntComparator codes 0 to 4, matching the cases of compareInts; for example
     * ">=" gives code 1, which tests i >= i2.
     */
    public static final HashMap numericOperators = new HashMap();
    public static final HashMap stringOperators;
    public static final HashMap booleanOperators;

    static {
        numericOperators.put(">", new IntComparator(0));
        numericOperators.put(">=", new IntComparator(1));
        numericOperators.put("<", new IntComparator(2));
        numericOperators.put("<=", new IntComparator(3));
        numericOperators.put("=", new IntComparator(4));
        HashMap hashMap = new HashMap();
        stringOperators = hashMap;
        // Codes follow StringMatcher.matchString: 0 contains, 1 whole-string regex via
        // String.matches, 2 equals, and 3 falls to that method's negated-contains branch.
        hashMap.put("contains", new StringMatcher(0));
        stringOperators.put("matches", new StringMatcher(1));
        stringOperators.put("equals", new StringMatcher(2));
        stringOperators.put("notContains", new StringMatcher(3));
        HashMap hashMap2 = new HashMap();
        booleanOperators = hashMap2;
        // Code 0 tests equality and code 1 inequality in BooleanComparator.compareBooleans.
        hashMap2.put("==", new BooleanComparator(0));
        booleanOperators.put("!=", new BooleanComparator(1));
    }

    /**
     * A null entry returns at once and changes nothing. Neither a disabled flag nor an empty
     * string clears values stored by an earlier call.
     */
    public static void processConfig(ConfigEntry configEntry) {
        if (configEntry == null) {
            return;
        }
        // The key depends on the build type, as chosen in MelriNiaConfig.getConfigKey.
        String string = configEntry.getString(MelriNiaConfig.getConfigKey());
        String enableKey = MelriNiaConfig.getEnableKey();
        ConfigStore configStore = configEntry.store;
        ConfigSource configSource = configStore.primarySource;
        String stringValue = ConfigStore.getStringValue(configSource, enableKey);
        Pattern falsePattern = ConfigStore.falsePattern;
        Pattern truePattern = ConfigStore.truePattern;
        // z ends true in two cases only: the primary value matches truePattern, or the primary
        // value is absent or matches neither pattern and the secondary value matches truePattern.
        boolean z = true;
        ConfigSource configSource2 = configStore.secondarySource;
        // Enable flag: the primary source's value wins, otherwise the secondary source's value is used
        resolveEnable: {
            if (stringValue != null) {
                if (truePattern.matcher(stringValue).matches()) {
                    // putData records the primary source's data under the key. The secondary
                    // branches never record anything.
                    configStore.putData(enableKey, ConfigStore.getData(configSource));
                    break resolveEnable;
                }
                if (falsePattern.matcher(stringValue).matches()) {
                    configStore.putData(enableKey, ConfigStore.getData(configSource));
                    z = false;
                    break resolveEnable;
                }
            }
            String stringValue2 = ConfigStore.getStringValue(configSource2, enableKey);
            if (stringValue2 != null) {
                if (!truePattern.matcher(stringValue2).matches()) {
                    if (!falsePattern.matcher(stringValue2).matches()) {
                        // A secondary value that matches neither pattern is logged as a type error
                        // and counts as disabled, just as a missing one does below.
                        ConfigStore.logTypeError(enableKey, "Boolean");
                    }
                    z = false;
                }
            } else {
                ConfigStore.logTypeError(enableKey, "Boolean");
                z = false;
            }
        }
        // The interval goes through the same primary-then-secondary order, but through
        // JSONObject.getLong. That call throws JSONException when the key is missing or its value
        // can't be turned into a long, and each catch turns that into null.
        String minFetchIntervalKey = MelriNiaConfig.getMinFetchIntervalKey();
        ConfigSource configSource3 = configStore.primarySource;
        ConfigData data = ConfigStore.getData(configSource3);
        Long l;
        if (data != null) {
            try {
                l = data.json.getLong(minFetchIntervalKey);
            } catch (JSONException unused) {
                l = null;
            }
        } else {
            l = null;
        }
        long longValue;
        if (l != null) {
            configStore.putData(minFetchIntervalKey, ConfigStore.getData(configSource3));
            longValue = l;
        } else {
            ConfigData data2 = ConfigStore.getData(configSource2);
            Long l2;
            if (data2 != null) {
                try {
                    l2 = data2.json.getLong(minFetchIntervalKey);
                } catch (JSONException unused2) {
                    l2 = null;
                }
            } else {
                l2 = null;
            }
            if (l2 != null) {
                longValue = l2;
            } else {
                ConfigStore.logTypeError(minFetchIntervalKey, "Long");
                // With no usable value in either source, the interval is 0, and the fetch-settings
                // block below is skipped.
                longValue = 0L;
            }
        }
        SmartLog.debug("ExpressionHelper", "processConfigData configString " + string);
        SmartLog.debug("ExpressionHelper", "processConfigData enable " + z + " minFetch " + longValue);
        if (!z || TextUtils.isEmpty(string)) {
            SmartLog.debug("ExpressionHelper", "processConfigData disable or null!");
            return;
        }
        // longValue only decides whether settings are applied. The interval that is set always
        // comes from getDefaultFetchInterval; for example, a source value of 600 on a plain user
        // build still sets 43200 seconds.
        if (longValue > 0) {
            ConfigSettings fetchSettings = new ConfigSettings();
            fetchSettings.setMinimumFetchInterval(MelriNiaConfig.getDefaultFetchInterval());
            configEntry.setConfigSettingsAsync(new ConfigSettings(fetchSettings));
        }
        // Holds each condition's name and its result. It is filled in the first try block and read
        // when conditional values are picked in the second.
        HashMap hashMap = new HashMap();
        // A JSONException stops the rest of the conditions but keeps those already stored, and the
        // parameters pass still runs.
        try {
            // "conditions" is read as text and then parsed again. A missing key gives an empty
            // string, so no conditions are evaluated.
            String optString = new JSONObject(string).optString("conditions");
            SmartLog.i("ExpressionHelper", "conditionsValue : " + optString);
            if (!TextUtils.isEmpty(optString)) {
                JSONArray jSONArray = new JSONArray(optString);
                for (int i = 0; i < jSONArray.length(); i++) {
                    AppHelper appHelper = null;
                    JSONObject optJSONObject = jSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        String optString2 = optJSONObject.optString("name");
                        String optString3 = optJSONObject.optString("localType");
                        String optString4 = optJSONObject.optString("expression");
                        // A missing "expression" yields an empty string, so this JSONArray
                        // constructor throws, which ends the whole conditions pass.
                        JSONArray jSONArray2 = new JSONArray(optString4);
                        // z2 becomes the AND of the rules: the loop stops at the first false. For
                        // example, with rules true, false, true, the third is never checked. An
                        // empty rule array, or a localType other than "SystemProperty", leaves z2
                        // false, because appHelper then stays null.
                        boolean z2 = false;
                        for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                            JSONObject optJSONObject2 = jSONArray2.optJSONObject(i2);
                            ConditionRule conditionRule = new ConditionRule();
                            conditionRule.type = optJSONObject2.optString("type");
                            conditionRule.key = optJSONObject2.optString("property");
                            conditionRule.operator = optJSONObject2.optString("operateExpression");
                            conditionRule.value = optJSONObject2.optString("operateValue");
                            if (TextUtils.equals("SystemProperty", optString3)) {
                                appHelper = new AppHelper();
                            }
                            if (appHelper != null) {
                                z2 = AppHelper.checkConfigValue(conditionRule);
                            }
                            if (!z2) {
                                break;
                            }
                        }
                        // When two conditions share a name, the later one overwrites the earlier
                        // result.
                        hashMap.put(optString2, Boolean.valueOf(z2));
                        SmartLog.debug("ExpressionHelper", "Conditions name: " + optString2 + " lastCondition " + z2);
                    }
                }
            }
        } catch (JSONException e) {
            SmartLog.error("ExpressionHelper", "processConfigData config error: " + e.getMessage());
        }
        try {
            // The parameters pass parses the string again. Without a "parameters" object, it
            // returns with nothing stored.
            JSONObject optJSONObject3 = new JSONObject(string).optJSONObject("parameters");
            SmartLog.i("ExpressionHelper", "parameters : " + optJSONObject3);
            if (optJSONObject3 == null) {
                return;
            }
            Iterator<String> keys = optJSONObject3.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // Entries whose value is not a JSON object are skipped.
                JSONObject optJSONObject4 = optJSONObject3.optJSONObject(next);
                if (optJSONObject4 != null) {
                    JSONObject defaultValueObject = optJSONObject4.optJSONObject("defaultValue");
                    // The starting value is the default's "value". It is null when there is no
                    // defaultValue object.
                    String optString5 = defaultValueObject != null ? defaultValueObject.optString("value") : null;
                    String optString6 = optJSONObject4.optString("valueType");
                    JSONObject optJSONObject5 = optJSONObject4.optJSONObject("conditionalValues");
                    if (optJSONObject5 != null) {
                        // Conditional values are tried in the JSON object's key order, and the
                        // first name whose stored result is TRUE wins. Names missing from hashMap
                        // give null and are passed over. For example, with keys "a" (false) and
                        // "b" (true), b's value replaces the default.
                        Iterator<String> keys2 = optJSONObject5.keys();
                        while (keys2.hasNext()) {
                            String next2 = keys2.next();
                            if (!TextUtils.isEmpty(next2)) {
                                String optString7 = optJSONObject5.optJSONObject(next2).optString("value");
                                SmartLog.i("ExpressionHelper", "conditionKey : " + next2 + " conditionValue " + hashMap.get(next2));
                                if (Boolean.TRUE.equals(hashMap.get(next2))) {
                                    optString5 = optString7;
                                    break;
                                }
                            }
                        }
                    }
                    // Without a default value or a true condition, the in-app default stays.
                    if (optString5 == null) {
                        continue;
                    }
                    // Boolean.valueOf gives false for anything but "true", ignoring case. NUMBER
                    // and LONG need decimal text, otherwise the parameter is logged and not stored.
                    // Maps are only added to, so keys absent later keep earlier values.
                    if (TextUtils.equals(optString6, "BOOLEAN")) {
                        Boolean valueOf = Boolean.valueOf(optString5);
                        valueOf.getClass();
                        MelriNiaConfig.booleanParams.put(next, valueOf);
                    } else if (TextUtils.equals(optString6, "NUMBER")) {
                        try {
                            Integer valueOf2 = Integer.valueOf(optString5);
                            valueOf2.getClass();
                            MelriNiaConfig.intParams.put(next, valueOf2);
                        } catch (NumberFormatException e3) {
                            SmartLog.error("ExpressionHelper", "processConfigData number error: " + next + " " + e3.getMessage());
                        }
                    } else if (TextUtils.equals(optString6, "LONG")) {
                        try {
                            Long valueOf3 = Long.valueOf(optString5);
                            valueOf3.getClass();
                            MelriNiaConfig.longParams.put(next, valueOf3);
                        } catch (NumberFormatException e4) {
                            SmartLog.error("ExpressionHelper", "processConfigData long error: " + next + " " + e4.getMessage());
                        }
                    } else {
                        // Any other valueType, a missing one included, stores the raw text as a
                        // string parameter.
                        MelriNiaConfig.stringParams.put(next, optString5);
                    }
                    // This log line is also reached after a failed number or long parse, even
                    // though nothing was stored then.
                    SmartLog.debug("ExpressionHelper", "Parameters key: " + next + " value " + optString5);
                }
            }
        } catch (JSONException e2) {
            SmartLog.error("ExpressionHelper", "processConfigData config error: " + e2.getMessage());
        }
    }
}
