package com.galmetra.testing;

import com.galmetra.backend.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;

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
    }
}
