package com.melvinex.jrvcs1;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import stubs.Host;

/**
 * A new process with its permissions granted, hosted as the start hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;

    @Before
    public void newProcess() throws Exception {
        AppReset.statics();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.grantPermissions();
    }
}
