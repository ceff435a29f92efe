/*
 * Holds a config version and four maps from package name to signature, split into whitelist and
 * blacklist, each for hidden and visible apps; the two getters pick one map by flag.
 */
package app.accelerate.config;

import java.util.HashMap;

public final class WhiteListConfig {

    /**
     * Stays -1 until a parsed config element sets it.
     */
    public int version = -1;

    public final HashMap whitelistHidden = new HashMap();
    public final HashMap whitelistVisible = new HashMap();
    public final HashMap blacklistHidden = new HashMap();
    public final HashMap blacklistVisible = new HashMap();

    public final HashMap getWhitelist(boolean isHidden) {
        return isHidden ? this.whitelistHidden : this.whitelistVisible;
    }

    public final HashMap getBlacklist(boolean isHidden) {
        return isHidden ? this.blacklistHidden : this.blacklistVisible;
    }
}
