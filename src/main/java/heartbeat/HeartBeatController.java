/*
 * Schedules heart-beat work on an executor: registering runs a HeartBeatTask of type 0 that
 * records one beat, and fetching the payload runs type 1, which drains stored beats into an
 * encoded string. Both paths skip the executor while the user is locked, and both tasks lock on
 * this controller, so their recording and draining never interleave.
 */
package heartbeat;

import components.StorageProvider;
import inject.UserAgentProvider;
import system.UserState;
import tasks.SwitchViewHolder;
import app.melrinia.util.MelriNiaHelper;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartBeatController implements HeartBeatRegistrable, HeartBeatProvider {
    public final UserAgentProvider storage;

    public final Set dependencies;

    public final Executor executor;

    public final UserAgentProvider userAgentProvider;
    public final Context context;

    public HeartBeatController(
            final Context context,
            final String packageName,
            final Set dependencies,
            final UserAgentProvider userAgentProvider,
            final Executor executor) {
        // The storage provider is built here from the context and package name; HeartBeatTask
        // calls get on it and casts the result to HeartBeatStorage.
        this.storage = new StorageProvider(1, context, packageName);
        this.dependencies = dependencies;
        this.executor = executor;
        this.userAgentProvider = userAgentProvider;
        this.context = context;
    }

    public final SwitchViewHolder getHeartBeatsPayload() {
        if(!UserState.isUnlocked(this.context)) {
            return MelriNiaHelper.createCompletedTask("");
        }
        return MelriNiaHelper.executeTask(this.executor, new HeartBeatTask(this, 1));
    }

    public final void registerHeartBeat() {
        if(this.dependencies.size() <= 0) {
            MelriNiaHelper.createCompletedTask(null);
        } else if(!UserState.isUnlocked(this.context)) {
            MelriNiaHelper.createCompletedTask(null);
        } else {
            MelriNiaHelper.executeTask(this.executor, new HeartBeatTask(this, 0));
        }
    }

}
