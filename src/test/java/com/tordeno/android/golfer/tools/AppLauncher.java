package com.tordeno.android.golfer.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() that runs the app under Robolectric (its host here) outside of Maven's test phase. */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static void main(String[] args) {
        // The club's server is up before the app starts, as it would be, and stays up for the app's run.
        clubserver.ClubServer.start();
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
