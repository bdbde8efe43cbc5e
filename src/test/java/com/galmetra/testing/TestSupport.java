/*
 * Static helpers the Robolectric tests share. They start the test BackendServer once and point the
 * app's server URL property at it, run the main looper until a condition holds, and read what the
 * app showed or stored: the latest toast and the newest album picture.
 */
package com.galmetra.testing;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {
    }

    private static BackendServer backend;

    /**
     * The backend stand-in, started once on a free port; the app's server address setting points at it.
     * BackendTest calls it from @BeforeClass, before the app starts.
     */
    public static BackendServer backend() throws Exception {
        if (backend == null) {
            // Port 0 lets the system choose a free port, which baseUrl then reports.
            backend = BackendServer.start(0);
        }
        // Each Robolectric sandbox has its own copy of this class, and so its own backend: point the setting at it.
        System.setProperty("app.server.url", backend.baseUrl());
        return backend;
    }

    /**
     * Runs the main looper, its clock following, until [done] holds (5 s at most): for answers that come from
     * other threads, and for popups, which show a frame later.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time, so other threads can answer, and advances the
        // looper clock by 10 ms; 500 rounds give the 5 s bound. When done never holds, the loop
        // just ends without failing, so callers fail only at their own asserts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A final idle runs whatever the last answer posted, even when done held at once.
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the latest toast; blankj's ToastUtils shows it in its own view's message TextView. */
    public static String latestToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with no custom view is read through the shadow's recorded text.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // A toast with a custom view, as blankj's ToastUtils makes, has its text in
        // android.R.id.message.
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The picture saved to the album last, as the media store lists it. */
    public static File latestAlbumPicture() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            // Rows are sorted by _ID descending, so the first row is the newest insert; with no
            // pictures, the result is null.
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        }
    }
}
