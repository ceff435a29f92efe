package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.motorola.android.provider.MotorolaSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.accelerate.config.WhiteListParser;
import app.executor.TaskExecutor;
import app.holder.AppHolder;

/** BaseApplication's start: the four initializers, then the deferred ones' post-init on the task executor. */
@RunWith(RobolectricTestRunner.class)
public class AppInitTest {
    @Test
    public void startRunsTheFourInitializersAndDeferredPostInit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // smart background controller init: the app holder, and the daily check-in upload scheduled
        assertSame(app, AppHolder.getInstance().application);
        List<WorkInfo> upload = WorkManager.getInstance(app).getWorkInfosForUniqueWork("MelriNiaUpload").get();
        assertEquals(1, upload.size());
        // sleep-mode init
        assertTrue(app.getSharedPreferences("accelerate", 0).getBoolean("accelerate_smart_memory_clean_enabled", false));
        // package observer, and the 5G observer that starts the task service on a change of the switch
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && r.intentFilter.hasDataScheme("package")));
        MotorolaSettings.Secure.putInt(app.getContentResolver(), "melrinia_turn_off_5g_switch", 1);
        shadowOf(Looper.getMainLooper()).idle();
        boolean started = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= "com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT".equals(i.getAction());
        }
        assertTrue(started);
        // the deferred initializers' post-init ran on the task executor: white lists loaded
        ThreadPoolExecutor executor = (ThreadPoolExecutor) TaskExecutor.instance;
        for (int i = 0; i < 250 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertTrue(WhiteListParser.whiteListStore.loaded);
    }
}
