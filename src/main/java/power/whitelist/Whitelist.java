/*
 * Contract for each whitelist category: a current match check, a time-window check and a numeric
 * type code.
 */
package power.whitelist;

import android.content.Context;

public interface Whitelist {
    boolean isWhitelisted(Context context, String packageName, int uid);

    boolean isWhitelistedWithin(int uid, long now, Context context, String packageName);

    int getType();

}
