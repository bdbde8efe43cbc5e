/*
 * Base class for tests that need the test BackendServer. The server starts once per test class and
 * is reset to its seed data before each test, and TbcFastClickUtil's last click is pushed far back
 * so that an earlier test's click cannot block the first click of this one.
 */
package com.galmetra.testing;

import com.galmetra.android.mc.comp.listview.TbcFastClickUtil;
import com.galmetra.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

/** Base of the tests that run against the backend stand-in: started before the app, reseeded before each test. */
public abstract class BackendTest {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestSupport.backend();
    }

    @Before
    public void reseedBackend() throws Exception {
        backend.reset();
        // Robolectric restarts the clock for each test, while this static keeps the last click of an earlier one.
        ReflectionHelpers.setStaticField(TbcFastClickUtil.class, "lastClick", Long.MIN_VALUE / 2);
    }
}
