/*
 * Test application used in place of the app's own for every test. Before the app's start runs, it
 * clears static state kept from the last test: the EventBus default, database and cache handles,
 * API adapters, observers, messaging clients, local broadcast receivers and pending main-thread
 * tasks. It then stops the last server, starts a new one and points the app's settings at it. It
 * also forces Retrofit to pick its Android platform. The order matters: all of this precedes
 * super.onCreate so the app starts against the clean state and the new server.
 */
package com.sydato.android.app;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.layer.sdk.LayerClient;
import com.sydato.android.cache.Cache;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.SessionState;
import com.sydato.standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

/**
 * Robolectric creates this in place of GuidebookApplication for every test (its "Test" name
 * convention). Each test is a fresh start of the app's process, so the static state that a process
 * would start without is cleared, and a fresh stand-in server is started, with the app's host
 * settings pointing at it, before the app's own start runs.
 */
public class TestGuidebookApplication extends GuidebookApplication {

    /**
     * The field is static, so it outlives a test's application instance, and the next onCreate can
     * stop the previous server.
     */
    private static StandInServer server;

    public static StandInServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            // Nulling the default instance makes the next EventBus.getDefault() build a new bus
            // with none of the last test's subscribers.
            defaultInstance.set(null, null);
            // Handles kept from the last test's process: its databases, bundle paths, cache store
            // and API adapters (these hold its files and its Context), and its token's observers.
            GuidebookDatabase.resetDb();
            clearStatic(GuideBundle.class, "GUIDE_BUNDLES");
            clearStatic(Cache.class, "db");
            clearStatic(ApiUtil.class, "adapterSecure");
            clearStatic(ApiUtil.class, "retrofitSecure");
            clearStatic(SessionState.class, "observers");
            // The guides the last test's user was checked in to, and its screens that watched them.
            Field attendanceObservers = CurrentUserAttendingEvents.class.getDeclaredField("observers");
            attendanceObservers.setAccessible(true);
            ((Collection<?>) attendanceObservers.get(CurrentUserAttendingEvents.getInstance())).clear();
            CurrentUserAttendingEvents.getInstance().clearData();
            // The Layer stand-in's clients: who is signed in to messaging, and the conversations.
            clearStatic(LayerClient.class, "CLIENTS");
            // The local broadcasts' receivers, among them the last test's views.
            clearStatic(LocalBroadcastManager.class, "mInstance");
            // Runs before the old server stops, so tasks still in flight can finish their calls to
            // it.
            dropLastTestsTasks();
            if (server != null) {
                server.stop();
            }
            // A fresh server per test means no recorded requests or edits carry over.
            server = StandInServer.start();
        } catch (ReflectiveOperationException | IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The app's host settings are pointed at the new server before super.onCreate reads them.
        server.pointAppAt(this);
        // Done before super.onCreate, so the platform is chosen before the app first loads
        // Retrofit.
        useAndroidPlatformOfRetrofit();
        super.onCreate();
    }

    /**
     * Background tasks the last test left running would hand their results to this test's main
     * thread, where that test's screens are gone: they are let finish and their results dropped.
     */
    private static void dropLastTestsTasks() throws ReflectiveOperationException, InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waiting is capped at ten seconds; after that the main-thread messages are dropped
        // regardless.
        long end = System.currentTimeMillis() + 10000;
        // Idle three checks running: a worker handing over from one serial task to the next counts
        // for a moment as neither active nor queued.
        for (int idle = 0; idle < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
        }
        Field main = Task.class.getDeclaredField("MAIN");
        main.setAccessible(true);
        ((Handler) main.get(null)).removeCallbacksAndMessages(null);
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Maps and collections are emptied in place, so a final field works too; any other value
        // is set to null.
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else if (field.get(null) instanceof Collection) {
            ((Collection<?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /**
     * Retrofit 2 hands its callbacks to the main thread only on its Android platform, which it
     * picks when the VM names itself Dalvik, as on a device; Robolectric's VM does not, so the
     * callbacks would run on OkHttp's threads. The platform is picked once, when first loaded.
     */
    private static void useAndroidPlatformOfRetrofit() {
        String vmName = System.getProperty("java.vm.name");
        // The property is changed only while Platform loads, then restored in finally, even if
        // loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestGuidebookApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}
