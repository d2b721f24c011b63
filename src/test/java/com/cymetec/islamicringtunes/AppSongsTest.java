/*
 * Checks the app's helpers under Robolectric: time formatting, progress arithmetic, timer labels,
 * favourites and the rate-app counter kept in preferences, SongsItem parsing, permission requests,
 * the shared tone list and adapter progress. Robolectric gives each test a fresh application, so
 * preferences and granted permissions start empty. AppSongs' static instance survives between
 * tests, which is why the tone-list test calls Host.newProcess first.
 */
package com.cymetec.islamicringtunes;

import static com.cymetec.islamicringtunes.Host.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.cymetec.islamicringtunes.adapter.RTItemAdapter;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.utils.AppSharedPref;
import com.cymetec.islamicringtunes.utils.AppSongs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The rules the jobs rest on: AppSongs, SongsItem, AppSharedPref and RTItemAdapter's progress. */
@RunWith(RobolectricTestRunner.class)
public class AppSongsTest {

    @Test
    public void durationsFormatAsClockTimesAndRefuseNegatives() {
        // 3725 s is 1 h, 2 min and 5 s. Without hours the result has only two fields, so 125 s
        // gives 02:05. makeShortTimeString drops the leading zero of the first field.
        assertEquals("01:02:05", AppSongs.getDurationBreakdown(3725));
        assertEquals("02:05", AppSongs.getDurationBreakdown(125));
        assertEquals("2:05", AppSongs.makeShortTimeString(app(), 125));
        assertEquals("1:02:05", AppSongs.makeShortTimeString(app(), 3725));
        assertThrows(IllegalArgumentException.class, () -> AppSongs.getDurationBreakdown(-1));
    }

    @Test
    public void progressAndSeekCountWholeSeconds() {
        // 45500 ms of 90000 ms counts as 45 s of 90 s, which is 50 percent. The seek goes the
        // other way: 50 percent of 90 whole seconds is 45 s, returned as 45000 ms.
        assertEquals(50, AppSongs.getProgressPercentage(45500, 90000));
        assertEquals(45000, AppSongs.progressToTimer(50, 90500));
    }

    @Test
    public void timerValuesMatchTheirLabels() {
        List<String> labels = AppSongs.getTimerIntervalList();
        assertEquals(11, labels.size());
        for (int i = 0; i < labels.size(); i++) {
            String[] words = labels.get(i).split(" ");
            // Each label reads as a number followed by a unit. A label such as "2 hours" must give
            // 7200 seconds, and a minute label counts 60 per unit. The value at index i must match
            // the label at i.
            int unit = words[1].startsWith("hour") ? 3600 : 60;
            assertEquals(labels.get(i), Integer.parseInt(words[0]) * unit, AppSongs.getTimerValueBy(i));
        }
    }

    @Test
    public void savingAFavouriteTwiceRestoresTheList() {
        AppSongs.saveFavItem(app(), "sound1");
        AppSongs.saveFavItem(app(), "sound4");
        // Saving a name that is already stored removes it. The second sound1 therefore toggles it
        // off and leaves sound4 alone.
        AppSongs.saveFavItem(app(), "sound1");
        assertFalse(AppSongs.isFavItem(app(), "sound1"));
        assertEquals(List.of("sound4"), AppSongs.getFavItemList(app()));
    }

    @Test
    public void rateAppComesOnTheEleventhCallUntilDone() {
        // The counter lives in preferences. Ten calls answer false and the eleventh answers true.
        // Once setRateAppOptionDone has run, no later call answers true.
        for (int call = 1; call <= 10; call++) {
            assertFalse(AppSongs.isRateAppOption(app()));
        }
        assertTrue(AppSongs.isRateAppOption(app()));
        AppSongs.setRateAppOptionDone(app());
        for (int call = 1; call <= 12; call++) {
            assertFalse(AppSongs.isRateAppOption(app()));
        }
    }

    @Test
    public void songDurationsReadAsWholeSeconds() {
        // The duration string is milliseconds cut to whole seconds, so 95500 reads 95. Null reads
        // 0, a non-number throws, and a file name with no raw resource gives resource id 0.
        assertEquals(95, new SongsItem("A", "95500", "sound1").getDurationInSec());
        assertEquals(0, new SongsItem("A", null, "sound1").getDurationInSec());
        assertThrows(NumberFormatException.class, () -> new SongsItem("A", "n/a", "sound1").getDurationInSec());
        assertEquals(0, new SongsItem("A", "0", "nosuchtone").getSongResID(app()));
    }

    @Test
    public void permissionChecksAskOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With false the check only reports the missing storage permission and asks for nothing.
        // With true it asks only for what is still missing, here WRITE_EXTERNAL_STORAGE once READ
        // has been granted.
        assertFalse(AppSongs.checkAndRequestPermissions(activity, false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(AppSongs.checkAndRequestPermissions(activity, true));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppSongs.checkAndRequestPermissions(activity, true));

        // Contacts permissions are asked for one at a time. READ_CONTACTS comes first; with that
        // held there is another request under code 47. The check passes only once WRITE_CONTACTS
        // is held as well.
        assertFalse(AppSongs.checkAndRequestContactsPermissions(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Host.grant(Manifest.permission.READ_CONTACTS);
        assertFalse(AppSongs.checkAndRequestContactsPermissions(activity));
        assertEquals(47, shadowOf(activity).getLastRequestedPermission().requestCode);
        Host.grant(Manifest.permission.WRITE_CONTACTS);
        assertTrue(AppSongs.checkAndRequestContactsPermissions(activity));
    }

    @Test
    public void toneListIsLoadedOnceAndShared() throws Exception {
        Host.newProcess();
        Host.decodeTones();
        ArrayList<SongsItem> tones = AppSongs.getInstance().getRingToneList(app());
        // Both calls must return the same list object. It can still be filling when returned, so
        // its size is read only after awaitTones.
        assertSame(tones, AppSongs.getInstance().getRingToneList(app()));
        Host.awaitTones();
        assertEquals(37, tones.size());
        assertEquals("sound37", tones.get(36).getFileName());
        assertEquals("Tune 37", tones.get(36).getName());
    }

    @Test
    public void storedListsDropDuplicatesAndClearedNumbersReadZero() {
        AppSharedPref prefs = new AppSharedPref(app());
        // A missing key reads as an empty list. The stored list drops duplicates and need not keep
        // order, hence the comparison as sets. setValue_int with no value clears the key, and the
        // cleared number reads 0 rather than the default 5.
        assertTrue(prefs.getValue_list("list").isEmpty());
        prefs.setValue_list("list", new ArrayList<>(List.of("a", "a", "b")));
        assertEquals(Set.of("a", "b"), Set.copyOf(prefs.getValue_list("list")));
        prefs.setValue_int("count");
        assertEquals(0, prefs.getValue_int("count", 5));
    }

    @Test
    public void progressReachesOnlyRowsInTheList() {
        ArrayList<SongsItem> tones = new ArrayList<>(List.of(new SongsItem("A", "2000", "sound1")));
        // A null context is enough here because only progress is updated. Indices 1 and -1 lie
        // outside the one-row list and must be ignored without throwing.
        RTItemAdapter adapter = new RTItemAdapter(null, tones);
        adapter.updateProgressVal(0, 40);
        adapter.updateProgressVal(1, 50);
        adapter.updateProgressVal(-1, 60);
        assertEquals(40, tones.get(0).progressValue);
    }
}
