/*
 * Runs the app from its manifest launcher, as a device would, and prints the tone list that the
 * next screen shows. It grants storage and registers tone lengths before launching, then waits for
 * the tone list. It next lets two seconds of main-thread time pass so the splash starts its next
 * screen, and builds that screen from the splash's own intent.
 */
package com.cymetec.islamicringtunes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (see README): does the host's part and no more. It grants storage as a user would,
 * starts the manifest's launcher, lets the splash run out, opens the screen it started and prints
 * what that screen shows. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.grant(Host.STORAGE);
        Host.decodeTones();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // The launcher class is read from the launch intent rather than named, so the run follows
        // whatever launcher the manifest declares.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.awaitTones();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = main.findViewById(R.id.rvList);
        System.out.println(screen.getSimpleName() + ": " + list.getAdapter().getItemCount() + " tones");
        // Only rows laid out on screen are children of the RecyclerView, so this may print fewer
        // rows than the tone count above.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tvTime)).getText());
        }
    }
}
