/*
 * Runs SplashActivity under Robolectric from a fresh start, after the Host setup calls, and checks
 * its timing: the back key is consumed, nothing happens in the first 1900 ms of looper time, and
 * by 2000 ms the splash has started MainActivity and is finishing. The started Intent then builds
 * MainActivity, whose adapter must hold 37 items.
 */
package com.cymetec.islamicringtunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.cymetec.islamicringtunes.ui.activities.MainActivity;
import com.cymetec.islamicringtunes.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashIgnoresBackThenOpensTheToneList() throws Exception {
        Host.newProcess();
        Host.grant(Host.STORAGE);
        Host.decodeTones();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Host.awaitTones();

        // Stopping 100 ms short and then going on to 2000 ms pins the jump to MainActivity between
        // 1900 and 2000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(37, main.mAdapter.getItemCount());
    }
}
