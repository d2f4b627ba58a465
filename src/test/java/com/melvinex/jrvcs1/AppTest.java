package com.melvinex.jrvcs1;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.io.PrintStream;

import stubs.Controller;
import stubs.ControllerLink;
import stubs.Host;

/**
 * A new process with its permissions granted, hosted as the start hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControllerLink.class)
public abstract class AppTest {
    protected Host host;

    @Before
    public void newProcess() throws Exception {
        AppReset.statics();
        Controller.removeAll();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.grantPermissions();
    }

    /**
     * The process ends: the app lets go of its link, the controllers go out of range, the clock
     * runs on until the app's Bluetooth threads have ended (a reader still waiting is interrupted),
     * and what they post is dropped with the test.
     */
    @After
    public void endProcess() throws Exception {
        AppReset.disconnect();
        Controller.removeAll();
        long end = System.currentTimeMillis() + 25000;
        while (appThreadsAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            SystemClock.sleep(200);
        }
    }

    private static boolean appThreadsAlive() {
        boolean alive = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (t.isAlive() && (name.startsWith("com.elsalia.bt.") || name.startsWith("com.melvinex.jrvcs1.MainActivity$")
                    || t.getName().startsWith("controller-"))) {
                if (name.endsWith("$ConnectedThread")) {
                    t.interrupt();
                }
                alive = true;
            }
        }
        return alive;
    }
}
