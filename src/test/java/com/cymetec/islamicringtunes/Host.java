/*
 * Holds test support shared by the test classes. mainScreen brings the app to its state after the
 * splash in a fixed order: forget the cached AppSongs instance, grant storage, register every
 * tone's length with Robolectric's media shadows, load the list and wait for all 37 durations. It
 * then builds MainActivity and runs its pending frames. decodeTones must run before any code reads
 * a tone's length, because the shadows know only what has been registered. The row, image and text
 * helpers read back what a view shows.
 */
package com.cymetec.islamicringtunes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.ui.activities.MainActivity;
import com.cymetec.islamicringtunes.utils.AppSongs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Plays Android's parts for the tests and the start, through Robolectric's shadows: the user's
 * answer on the permission dialog, and the media decoder, which reads each bundled tone's length
 * from its mp3 frames. Also opens the tone list as the splash leaves it, for the tests.
 */
public final class Host {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** MainActivity with storage granted and the tone list loaded, as the splash leaves it. */
    public static ActivityController<MainActivity> mainScreen() throws Exception {
        newProcess();
        grant(STORAGE);
        decodeTones();
        AppSongs.getInstance().getRingToneList(app());
        awaitTones();
        // The activity is built only after awaitTones, so the screen starts from a complete list
        // with every time known.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(10);
        return controller;
    }

    /** The row now showing the list's item at this position. */
    public static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        // Callers therefore settle first and scroll far positions into view.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable resource that an ImageView shows. */
    public static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the main thread run what falls due in the next millis, screen frames among them. */
    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Lets MediaMetadataRetriever and MediaPlayer read the 37 tones; returns their lengths in ms. */
    public static int[] decodeTones() throws IOException {
        // Index i holds the length of sound i, so slot 0 stays 0 and the array needs 38 slots for
        // 37 tones.
        int[] millis = new int[38];
        for (int i = 1; i <= 37; i++) {
            // The shadows match by this exact android.resource string, so it must equal the one
            // the app opens for the raw tone.
            DataSource source = DataSource.toDataSource("android.resource://" + app().getPackageName() + "/raw/sound" + i);
            millis[i] = mp3Millis(rawTone("sound" + i));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis[i]));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis[i], 0));
        }
        return millis;
    }

    /** The bytes of a bundled tone, such as "sound1". */
    public static byte[] rawTone(String name) throws IOException {
        try (InputStream in = app().getResources().openRawResource(app().getResources().getIdentifier(name, "raw", app().getPackageName()))) {
            return in.readAllBytes();
        }
    }

    /** Sums the samples of the MPEG audio layer III frames after any ID3v2 tag. */
    static int mp3Millis(byte[] b) {
        // An ID3v2 header is 10 bytes plus a size stored as four 7-bit bytes, and the frames start
        // right after it. A file that opens with no tag starts its frames at byte 0.
        int i = b[0] == 'I' && b[1] == 'D' && b[2] == '3'
                ? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f)) : 0;
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        long samples = 0;
        int rate = 1;
        // The loop walks frame headers, each starting with 11 set sync bits. It stops at the end
        // of the bytes or at the first bytes that are not a header, such as a trailing tag.
        while (i + 4 <= b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0) {
            int version = (b[i + 1] >> 3) & 3;
            int kbps = (version == 3 ? mpeg1 : mpeg2)[(b[i + 2] >> 4) & 15];
            // The sample-rate index picks 44100, 48000 or 32000 Hz. Version 3 is MPEG-1 at full
            // rate; version 2 halves the rate and the rest quarter it.
            rate = new int[]{44100, 48000, 32000}[(b[i + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int frameSamples = version == 3 ? 1152 : 576;
            samples += frameSamples;
            // The frame length is frameSamples/8 * kbps*1000 / rate bytes. For MPEG-1 at 128 kbps
            // and 44100 Hz that is 144*128000/44100 = 417 bytes, plus one when the padding bit is
            // set.
            i += frameSamples / 8 * kbps * 1000 / rate + ((b[i + 2] >> 1) & 1);
        }
        // The last frame's rate is used for the whole file. For example, 100 MPEG-1 frames at
        // 44100 Hz give 115200*1000/44100 = 2612 ms. With no frame found, samples is 0 and rate is
        // 1, so the result is 0.
        return (int) (samples * 1000 / rate);
    }

    /** Forgets the process-wide tone list, as a new process would. */
    public static void newProcess() throws ReflectiveOperationException {
        // Reflection reaches the private static field named instance. Renaming that field in
        // AppSongs breaks every test that calls this.
        Field instance = AppSongs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits until the cached tone list holds all 37 tones with their durations read. */
    @SuppressWarnings("unchecked")
    public static List<SongsItem> awaitTones() throws Exception {
        Field field = AppSongs.class.getDeclaredField("arrSongsList");
        field.setAccessible(true);
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, since the list and its
        // durations fill after getRingToneList returns. A list that never holds 37 timed tones
        // fails with AssertionError.
        for (int tries = 0; tries < 200; tries++) {
            List<SongsItem> list = (List<SongsItem>) field.get(AppSongs.getInstance());
            if (list != null && list.size() == 37 && list.stream().allMatch(item -> item.getDurationInSec() > 0)) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the tone list was not loaded");
    }
}
