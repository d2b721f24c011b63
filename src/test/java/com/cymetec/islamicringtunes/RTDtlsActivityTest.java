/*
 * Tests the tone details screen, opened from a list row's menu button. A small content provider,
 * registered under the media and contacts authorities, records what the screen inserts and
 * updates, and Settings.System holds the phone defaults it sets. The chain checked is: copy the
 * raw tone to external storage, insert it into the media store, then write the new row's URI to a
 * contact or a system setting.
 */
package com.cymetec.islamicringtunes;

import static com.cymetec.islamicringtunes.Host.app;
import static com.cymetec.islamicringtunes.Host.image;
import static com.cymetec.islamicringtunes.Host.rawTone;
import static com.cymetec.islamicringtunes.Host.row;
import static com.cymetec.islamicringtunes.Host.settle;
import static com.cymetec.islamicringtunes.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cymetec.islamicringtunes.ui.activities.MainActivity;
import com.cymetec.islamicringtunes.ui.activities.RTDtlsActivity;
import com.cymetec.islamicringtunes.utils.AppSongs;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RTDtlsActivityTest {

    /** Android's media or contacts store: keeps what is written and answers a picked contact. */
    public static class Provider extends ContentProvider {
        /**
         * Every values set passed to insert is kept in order, and the list's size numbers the new
         * rows.
         */
        final List<ContentValues> inserted = new ArrayList<>();
        /**
         * Only the last values per updated URI are kept, so a row updated twice holds just the
         * latest.
         */
        final Map<Uri, ContentValues> updated = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets one row back. The _id column gets the URI's last segment, for example
            // 7 for contacts/7, and every other requested column gets the string 1.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = "_id".equals(projection[i]) ? uri.getLastPathSegment() : "1";
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mp3";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The n-th insert returns the URI with id n, counting from 1, which mediaRow rebuilds
            // for the asserts.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated.put(uri, values);
            return 1;
        }
    }

    /** Opens the details of the list's item at this position with its btnMenu, as a person would. */
    private RTDtlsActivity details(MainActivity main, int position) {
        settle(10);
        // The settle comes first so the row's holder exists before its menu button is clicked.
        row(main, position).findViewById(R.id.btnMenu).performClick();
        return Robolectric.buildActivity(RTDtlsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private RTDtlsActivity details(int position) throws Exception {
        MainActivity main = Host.mainScreen().get();
        // WRITE_CONTACTS is granted before the details open. Without it the details start the
        // permission screen that refusingThePermissionsClosesTheDetails answers.
        Host.grant(Manifest.permission.WRITE_CONTACTS);
        return details(main, position);
    }

    @Test
    public void detailsPauseTheListShowTheToneAndPlayItAgainAfterItsEnd() throws Exception {
        MainActivity main = Host.mainScreen().get();
        Host.grant(Manifest.permission.WRITE_CONTACTS);
        AppSongs.saveFavItem(app(), "sound2");
        // Tune 1 is playing in the list when its details open, and the details pause it once 30 ms
        // of main-thread time have run.
        row(main, 0).performClick();
        RTDtlsActivity details = details(main, 0);
        settle(30);
        assertFalse(main.mediaRTPlayer.isPlaying());
        assertEquals("Tune 1", text(details.getWindow().getDecorView(), R.id.tvName));
        assertEquals("0:02", text(details.getWindow().getDecorView(), R.id.tvTime));
        assertFalse(details.findViewById(R.id.btnFav).isSelected());

        details.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(details.rtPlayer.isPlaying());
        assertEquals(R.drawable.pause, image(details.getWindow().getDecorView(), R.id.btnPlayPause));
        details.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(details.rtPlayer.isPlaying());
        assertEquals(R.drawable.play, image(details.getWindow().getDecorView(), R.id.btnPlayPause));
        details.findViewById(R.id.btnPlayPause).performClick();
        // 3000 ms is longer than Tune 1's 2 to 3 seconds, so playback has ended and the button
        // shows play again. The next click plays the tone again.
        settle(3000);
        assertFalse(details.rtPlayer.isPlaying());
        assertEquals(R.drawable.play, image(details.getWindow().getDecorView(), R.id.btnPlayPause));
        details.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(details.rtPlayer.isPlaying());
        details.findViewById(R.id.btnBack).performClick();
        assertTrue(details.isFinishing());

        RTDtlsActivity second = details(main, 1);
        assertEquals("Tune 2", text(second.getWindow().getDecorView(), R.id.tvName));
        // sound2 was saved as a favourite earlier, so its details open with the button selected.
        assertTrue(second.findViewById(R.id.btnFav).isSelected());
    }

    @Test
    public void favouriteButtonTogglesTheStoredTone() throws Exception {
        RTDtlsActivity details = details(2);
        details.findViewById(R.id.btnFav).performClick();
        // Each click toggles this tone's stored favourite, and the button's selected state changes
        // with it.
        assertTrue(AppSongs.isFavItem(app(), "sound3"));
        assertTrue(details.findViewById(R.id.btnFav).isSelected());
        details.findViewById(R.id.btnFav).performClick();
        assertFalse(AppSongs.isFavItem(app(), "sound3"));
        assertFalse(details.findViewById(R.id.btnFav).isSelected());
    }

    @Test
    public void shareCopiesTheToneOutAndSendsItAsAudio() throws Exception {
        RTDtlsActivity details = details(1);
        // The device's own folder, present on every phone.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // The copy goes into this folder, so the folder must exist before share is clicked.
        folder.mkdirs();
        details.findViewById(R.id.btnShare).performClick();

        File copy = new File(folder, "sound2.mp3");
        assertArrayEquals(rawTone("sound2"), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mp3", send.getType());
        // The chooser wraps an audio/mp3 send with a read grant. Reading its EXTRA_STREAM must
        // give the raw tone's bytes.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream sent = details.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(rawTone("sound2"), sent.readAllBytes());
        }
    }

    @Test
    public void contactRingtoneAsksForContactsPicksOneAndSetsItsRingtone() throws Exception {
        Provider media = Robolectric.setupContentProvider(Provider.class, "media");
        Provider contacts = Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
        RTDtlsActivity details = details(0);
        details.findViewById(R.id.btnOption2).performClick();
        // Without READ_CONTACTS the button asks under code 47. A granted result starts the contact
        // picker with request code 2015, and a cancelled pick changes no contact.
        assertEquals(47, shadowOf(details).getLastRequestedPermission().requestCode);
        Host.grant(Manifest.permission.READ_CONTACTS);
        details.onRequestPermissionsResult(47, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2015, pick.requestCode);
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(contacts.updated.isEmpty());

        // With the permission held, the second click goes straight to the picker. Picking contact
        // 7 copies sound1 into RingtoneContact, inserts it into media as row 1, and stores that
        // row's URI as contact 7's custom_ringtone.
        details.findViewById(R.id.btnOption2).performClick();
        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(contact));
        File tone = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/RingtoneContact/sound1.mp3");
        assertArrayEquals(rawTone("sound1"), Files.readAllBytes(tone.toPath()));
        assertEquals(tone.getPath(), media.inserted.get(0).getAsString("_data"));
        assertEquals(mediaRow(tone, 1).toString(), contacts.updated.get(contact).getAsString("custom_ringtone"));
    }

    /** A contacts store that refuses every change. */
    public static class RefusingProvider extends Provider {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Every update throws, so setting a contact's ringtone always fails here.
            throw new IllegalStateException("read only");
        }
    }

    @Test
    public void aContactThatCannotBeChangedIsReportedOnceAsNotAssigned() throws Exception {
        Robolectric.setupContentProvider(Provider.class, "media");
        Robolectric.setupContentProvider(RefusingProvider.class, "com.android.contacts");
        RTDtlsActivity details = details(0);
        Host.grant(Manifest.permission.READ_CONTACTS);
        details.findViewById(R.id.btnOption2).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        // The failure must be reported by exactly one toast, with this text.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Ringtune could not be assigned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingThePermissionsClosesTheDetails() throws Exception {
        MainActivity main = Host.mainScreen().get();
        RTDtlsActivity details = details(main, 0);
        Intent ask = shadowOf(details).getNextStartedActivity();
        TedPermissionActivity permissions = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        // -1 is PERMISSION_DENIED. The details stay open while the refusal dialog shows, and
        // finish only once it is dismissed and the main thread has run.
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{-1});
        assertFalse(details.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        settle(10);
        assertTrue(details.isFinishing());
    }

    @Test
    public void phoneOptionsSetTheDefaultOfTheirOwnKind() throws Exception {
        Provider media = Robolectric.setupContentProvider(Provider.class, "media");
        RTDtlsActivity details = details(0);
        // Each phone option copies the tone and inserts a new media row, so notification, alarm
        // and ringtone get rows 1, 2 and 3 in click order. An option writes only its own setting
        // and leaves the others as they were.
        details.findViewById(R.id.btnOption3).performClick();

        File tone = new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/RingtoneContact/sound1.mp3");
        assertArrayEquals(rawTone("sound1"), Files.readAllBytes(tone.toPath()));
        assertEquals(tone.length(), (long) media.inserted.get(0).getAsLong("_size"));
        assertEquals(mediaRow(tone, 1), setting(Settings.System.NOTIFICATION_SOUND));
        assertNull(Settings.System.getString(app().getContentResolver(), Settings.System.RINGTONE));

        details.findViewById(R.id.btnOption4).performClick();
        assertEquals(mediaRow(tone, 2), setting(Settings.System.ALARM_ALERT));
        details.findViewById(R.id.btnOption1).performClick();
        assertEquals(mediaRow(tone, 3), setting(Settings.System.RINGTONE));
        assertEquals(mediaRow(tone, 1), setting(Settings.System.NOTIFICATION_SOUND));
    }

    /** The media store row that the app's n-th insert for this file made. */
    private static Uri mediaRow(File file, int n) {
        // n matches the id that Provider gives its n-th insert.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), n);
    }

    private static Uri setting(String name) {
        // The user id that a stored URI may carry is stripped so the URI compares equal to
        // mediaRow.
        return ContentProvider.getUriWithoutUserId(Uri.parse(Settings.System.getString(app().getContentResolver(), name)));
    }
}
