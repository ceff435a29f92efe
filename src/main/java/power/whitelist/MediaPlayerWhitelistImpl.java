/*
 * Whitelists an app for media playback by either of two routes. In the first, its uid is in the
 * type-1 active-media map while the music stream volume is above zero. In the second, its uid is
 * in the type-3 map with a start time more than fifteen minutes before now on the elapsed-realtime
 * clock. The foreground window uses a configurable interval with a four-hour default.
 */
package power.whitelist;

import core.WhitelistBase;

import app.common.ErrorLogger;

import app.accelerate.SmartLog;

import app.accelerate.util.BatteryUtils;

import battery.MelriNiaConfig;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import java.util.Map;

public final class MediaPlayerWhitelistImpl extends WhitelistBase implements Whitelist{
    public MediaPlayerWhitelistImpl(Context context) {
        super(context);
    }

    @Override
    public boolean isWhitelisted(Context context, final String pkgName, int uid) {
        Map<Integer, String> players = BatteryUtils.getActiveMediaList(context, getType());
        // The volume stays -1 if the read throws, which makes the first route fail and leaves only
        // the type-3 check.
        int cur = -1;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            cur = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("getStreamVolume error "), "MediaPlayerWhiteImpl");
        }
        if (cur > 0 && players != null && !players.isEmpty() && players.containsKey(uid)) {
            SmartLog.debug("MediaPlayerWhiteImpl", "MediaPlayerWhiteImpl is playing " + pkgName);
            return true;
        }
        players = BatteryUtils.getActiveMediaList(context, 3);
        if(players != null && !players.isEmpty() && players.containsKey(uid)){
            // The map value is parsed as a long, so a non-numeric string throws
            // NumberFormatException out of this method.
            long startTime = Long.valueOf(players.get(uid));
            // For example, a start of 1,000,000 and a now of 2,000,000 give 1,000,000 ms, which is
            // over the 900,000 ms limit, so the result is true. A start of 0 or less is rejected.
            return startTime > 0 && SystemClock.elapsedRealtime() - startTime > AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        }
        return false;
    }
    @Override
    public boolean isWhitelistedWithin(int uid, long now, Context context, String pkgName) {
        long foregroundInternal = MelriNiaConfig.getLongParameter(0L, "config_fore_internal_media");
        if (foregroundInternal < 0) {
            return false;
        } else {
            return checkInterval(pkgName, now, foregroundInternal > 0 ? foregroundInternal : 4 * AlarmManager.INTERVAL_HOUR);
        }
    }

    @Override
    public int getType() {
        return 1;
    }
}
