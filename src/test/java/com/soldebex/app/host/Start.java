/*
 * Runs the app in Robolectric as a plain program, with a local server started on the port named by
 * the soldebex.server system property. Control then follows the chain of activities the app starts
 * from its launcher screen.
 */
package com.soldebex.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import busapp.BusAppServer;

/**
 * The app's start in its host here, Robolectric: the server stand-in runs on this machine, Robolectric creates
 * ParentApplication from the manifest, and the manifest's launcher activity is launched; each screen reached is
 * printed.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // Only the port of that URI is used. The server is stopped after the run whatever its
        // result.
        BusAppServer server = BusAppServer.start(URI.create(System.getProperty("soldebex.server")).getPort(), "stubs/seed.json");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        // The exit code is 0 only when Host passed, so a calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(PicassoProvider.class);
            System.out.println("Application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Each screen is built with the intent that started it and given 5 s of main-looper
            // time for delayed work. The next started activity then becomes the following screen,
            // and the loop ends when none was started.
            while (intent != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Screen: " + screen.getClass().getSimpleName());
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
