package com.privotra.android.sunshine;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * A test of the app on its host, with the stand-in server serving the data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server. A test that restarts it must store the new one here, so
        // stopServer closes that one.
        server = AppHost.start(app, AppHost.data());
    }

    @After
    public void stopServer() {
        server.close();
    }
}
