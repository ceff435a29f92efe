/*
 * Callable run on the controller's executor, doing one of two jobs picked by type. Type 0 records
 * a beat: it stores the current time with the collector's user agent, extended by the formatted
 * entry set when that set is not empty. Any other type drains storage, turns each stored result
 * into a JSON object with agent and dates, and returns the document gzipped and Base64-encoded.
 * Each job holds the controller's lock throughout.
 */
package heartbeat;

import platform.HeartBeatCollector;
import platform.HeartBeatSet;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartBeatTask implements Callable {
    public final int type;

    public final HeartBeatController controller;

    public HeartBeatTask(final HeartBeatController controller, final int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch(this.type) {
            case 0: {
                final HeartBeatController controller = this.controller;
                synchronized(controller) {
                    final HeartBeatStorage storage = (HeartBeatStorage) controller.storage.get();
                    final long currentTimeMillis = System.currentTimeMillis();
                    final HeartBeatCollector collector = (HeartBeatCollector) controller.userAgentProvider.get();
                    final HeartBeatSet beatSet = collector.heartBeatSet;

                    Set entries;
                    synchronized((HashSet) beatSet.entries) {
                        entries = Collections.unmodifiableSet((HashSet) beatSet.entries);
                    }

                    // With entries present, the stored agent is the collector's agent, one space,
                    // then the formatted entries; with none, the bare agent is stored.
                    String userAgent = collector.userAgent;
                    if (!entries.isEmpty()) {
                        final StringBuilder builder = new StringBuilder().append(userAgent).append(' ');
                        Set current;
                        synchronized((HashSet) beatSet.entries) {
                            current = Collections.unmodifiableSet((HashSet) beatSet.entries);
                        }
                        userAgent = builder.append(HeartBeatCollector.format(current)).toString();
                    }
                    storage.storeHeartBeat(currentTimeMillis, userAgent);
                }
                return null;
            }
            default: {
                final HeartBeatController controller = this.controller;
                synchronized(controller) {
                    final HeartBeatStorage storage = (HeartBeatStorage) controller.storage.get();
                    // Reading and deleting under the same lock keeps a type-0 task from storing a
                    // beat between the two calls that would then be deleted unsent.
                    final ArrayList list = storage.getAllHeartBeats();
                    storage.deleteAllHeartBeats();
                    final JSONArray array = new JSONArray();
                    for (int i = 0; i < list.size(); i++) {
                        final HeartBeatResult result = (HeartBeatResult) list.get(i);
                        final JSONObject object = new JSONObject();
                        object.put("agent", result.userAgent);
                        object.put("dates", new JSONArray(result.usedDates));
                        array.put(object);
                    }
                    // The envelope is {"heartbeats": [...], "version": "2"}, each element holding
                    // an agent string and a dates array.
                    final JSONObject object = new JSONObject();
                    object.put("heartbeats", array);
                    object.put("version", "2");
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Gzipped JSON encoded as URL-safe Base64 without padding or line wraps.
                    try (Base64OutputStream base64Stream = new Base64OutputStream(stream, 11);
                         OutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                        gzipStream.write(object.toString().getBytes("UTF-8"));
                    }
                    return stream.toString("UTF-8");
                }
            }
        }
    }

}
