package com.melvinex.jrvcs1;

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
        Controller.unpairAll();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.grantPermissions();
    }
}
