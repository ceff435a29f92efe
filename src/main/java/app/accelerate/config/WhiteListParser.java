/*
 * Reads an XML whitelist document from a pull parser into a WhiteListConfig. The root element must
 * carry the expected name. After that, every start tag is visited in a flat walk, whatever its
 * nesting. Four element names add package/signature pairs to the matching map, a config element
 * supplies the version, and all other elements are skipped. The result is true only when the
 * parser reaches the end of the document; any XML or I/O error is logged and yields false.
 */
package app.accelerate.config;

import app.accelerate.SmartLog;
import app.accelerate.TaggedLogger;

import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.XmlUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WhiteListParser {

    /**
     * One shared store, created when the class loads.
     */
    public static final WhiteListStore whiteListStore = new WhiteListStore();

    // health and fitness apps the night clean never stops (filled by AccelerateTask)
    public static String[] healthApps;

    /**
     * 解析配置文件XML对象
     * @param parser XML对象
     * @param config 配置对象
     * @return 是否解析成功
     */
    public static boolean parseXml(XmlPullParser parser, WhiteListConfig config) {

        try {
            StringBuilder builder;
            int tag;
            // Event types 2 and 1 are XmlPullParser.START_TAG and END_DOCUMENT. next() runs before
            // the first check, so the event current on entry is never examined and the parser must
            // sit before the root.
            for (tag = 0; tag != 2 && tag != 1; tag = parser.next()) {
                //跳过其他事件，直到开始标签或文档结束
            }
            // Reaching the end of the document with no start tag fails the parse through the catch
            // below.
            if (tag != 2) {
                throw new XmlPullParserException("No start tag found");
            }
            if (!parser.getName().equals("moto_battery_care")) {
                throw new XmlPullParserException("Unexpected start tag in " + null
                        + ": found " + parser.getName()
                        + ", expected moto_battery_care");
            }
            // All four maps are cleared before reading, so a parse that fails part way leaves them
            // holding only the entries read up to that point.
            HashMap hashMaps = config.getWhitelist(true);
            HashMap hashMaps2 = config.getWhitelist(false);
            HashMap hashMaps3 = config.getBlacklist(true);
            HashMap hashMaps4 = config.getBlacklist(false);
            hashMaps.clear();
            hashMaps2.clear();
            hashMaps3.clear();
            hashMaps4.clear();
            while (true) {
                // Starting at 0 forces at least one next() call, so the tag just handled is never
                // read twice; end tags and text between elements are skipped.
                for (int tag2 = 0; tag2 != 2 && tag2 != 1; tag2 = parser.next()) {
                    //跳过其他事件，直到开始标签或文档结束
                }
                // Success is reached only here. An empty root still returns true with all four
                // maps empty.
                if (parser.getEventType() == 1) {
                    return true;
                }
                String name = parser.getName();
                if ("config".equals(name)) {
                    // Only version is stored; enabled, description and channel are read just for
                    // the log line.
                    config.version = XmlUtils.readIntAttribute(parser, "version");
                    builder = new StringBuilder()
                            .append("parseXml: filepath=").append((String) null)
                            .append(" version=").append(config.version)
                            .append(" enabled=").append(XmlUtils.readBooleanAttribute(parser, "enabled"))
                            .append(" description=").append(XmlUtils.readStringAttribute(parser, "description"))
                            .append(" channel=").append(XmlUtils.readStringAttribute(parser, "channel"));
                    SmartLog.i("WhiteListParser", builder.toString());
                } else if ("whitelisted-app-hidden".equals(name)) {
                    String readStringAttribute = XmlUtils.readStringAttribute(parser, "package");
                    String readStringAttribute2 = XmlUtils.readStringAttribute(parser, "signature");
                    // The first entry for a package wins: two hidden-whitelist entries for package
                    // p with signatures s1 then s2 leave p mapped to s1 and log a warning for the
                    // second. A null or empty package is never stored, while the signature is
                    // stored as read, without checks.
                    if (hashMaps.containsKey(readStringAttribute)) {
                        SmartLog.warn("WhiteListParser", "same package with dup config for hidden whitelist, ignore ...");
                    } else if (!TextUtils.isEmpty(readStringAttribute)) {
                        hashMaps.put(readStringAttribute, readStringAttribute2);
                    }
                    // This line is logged even for entries that were ignored as duplicate or
                    // empty.
                    StringBuilder builder2 = new StringBuilder()
                            .append("hidden whitelist app: pkg = ").append(readStringAttribute)
                            .append(", signature = ").append(readStringAttribute2);
                    SmartLog.i("WhiteListParser", builder2.toString());
                } else if ("whitelisted-app-visible".equals(name)) {
                    String readStringAttribute3 = XmlUtils.readStringAttribute(parser, "package");
                    String readStringAttribute4 = XmlUtils.readStringAttribute(parser, "signature");
                    if (hashMaps2.containsKey(readStringAttribute3)) {
                        SmartLog.warn("WhiteListParser", "same package with dup config for visible whitelist, ignore ...");
                    } else if (!TextUtils.isEmpty(readStringAttribute3)) {
                        hashMaps2.put(readStringAttribute3, readStringAttribute4);
                    }
                    StringBuilder builder3 = new StringBuilder()
                            .append("visible whitelist app: pkg = ").append(readStringAttribute3)
                            .append(", signature = ").append(readStringAttribute4);
                    SmartLog.i("WhiteListParser", builder3.toString());
                } else if ("blacklisted-app-hidden".equals(name)) {
                    String readStringAttribute5 = XmlUtils.readStringAttribute(parser, "package");
                    String readStringAttribute6 = XmlUtils.readStringAttribute(parser, "signature");
                    if (hashMaps3.containsKey(readStringAttribute5)) {
                        SmartLog.warn("WhiteListParser", "same package with dup config for hidden blacklist, ignore ...");
                    } else if (!TextUtils.isEmpty(readStringAttribute5)) {
                        hashMaps3.put(readStringAttribute5, readStringAttribute6);
                    }
                    StringBuilder builder6 = new StringBuilder()
                            .append("hidden blacklist app: pkg = ").append(readStringAttribute5)
                            .append(", signature = ").append(readStringAttribute6);
                    SmartLog.i("WhiteListParser", builder6.toString());
                } else if ("blacklisted-app-visible".equals(name)) {
                    String readStringAttribute7 = XmlUtils.readStringAttribute(parser, "package");
                    String readStringAttribute8 = XmlUtils.readStringAttribute(parser, "signature");
                    if (hashMaps4.containsKey(readStringAttribute7)) {
                        SmartLog.warn("WhiteListParser", "same package with dup config for visible blacklist, ignore ...");
                    } else if (!TextUtils.isEmpty(readStringAttribute7)) {
                        hashMaps4.put(readStringAttribute7, readStringAttribute8);
                    }
                    StringBuilder builder9 = new StringBuilder()
                            .append("visible blacklist app: pkg = ").append(readStringAttribute7)
                            .append(", signature = ").append(readStringAttribute8);
                    SmartLog.i("WhiteListParser", builder9.toString());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            String message = new StringBuilder().append("Got exception parsing ").append((String) null).toString();
            // Level 5 gates the warning; the message and stack trace go straight to the shared
            // logger under its own tag.
            if (SmartLog.isLoggable(5)) {
                String text = SmartLog.formatMessage("WhiteListParser", message) + Log.getStackTraceString(e);
                TaggedLogger delegate = SmartLog.logger;
                delegate.log(5, delegate.tag, text);
            }
            // The config is not rolled back, so the caller must treat its maps as incomplete.
            return false;
        }
    }
}
