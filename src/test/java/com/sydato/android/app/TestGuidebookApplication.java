package com.sydato.android.app;

import com.sydato.standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

/**
 * Robolectric creates this in place of GuidebookApplication for every test (its "Test" name
 * convention). Each test is a fresh start of the app's process, so the static state that a process
 * would start without is cleared, and a fresh stand-in server is started, with the app's host
 * settings pointing at it, before the app's own start runs.
 */
public class TestGuidebookApplication extends GuidebookApplication {

    private static StandInServer server;

    public static StandInServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            if (server != null) {
                server.stop();
            }
            server = StandInServer.start();
        } catch (ReflectiveOperationException | IOException e) {
            throw new RuntimeException(e);
        }
        server.pointAppAt(this);
        super.onCreate();
    }
}
