/*
 * Drives MainActivity as a user would. Each test starts from Host.mainScreen, taps rows and
 * buttons, and lets the main looper run with settle. Playback is checked through the activity's
 * mediaRTPlayer, the player bar and the list rows. Robolectric's MediaPlayer shadow plays each
 * tone for the length decodeTones registered, so every time asserted here follows from the bundled
 * tones' mp3 frames.
 */
package com.cymetec.islamicringtunes;

import static com.cymetec.islamicringtunes.Host.app;
import static com.cymetec.islamicringtunes.Host.image;
import static com.cymetec.islamicringtunes.Host.row;
import static com.cymetec.islamicringtunes.Host.settle;
import static com.cymetec.islamicringtunes.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetec.islamicringtunes.adapter.RTItemAdapter;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.ui.activities.AboutActivity;
import com.cymetec.islamicringtunes.ui.activities.MainActivity;
import com.cymetec.islamicringtunes.utils.AppSongs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The controller is kept alongside the activity so tests can drive lifecycle steps such as
     * pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void open() throws Exception {
        controller = Host.mainScreen();
        main = controller.get();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void tapRow(int position) {
        settle(10);
        // The settle lets pending binds run so that the row's view holder exists before it is
        // looked up.
        row(main, position).performClick();
    }

    private boolean playing() {
        // The player can be released and set to null, for example after a failed open or when the
        // sleep timer ends, so null counts as not playing.
        return main.mediaRTPlayer != null && main.mediaRTPlayer.isPlaying();
    }

    private String playingName() {
        // tvName2 is the name shown in the player bar, read from the whole window.
        return text(main.getWindow().getDecorView(), R.id.tvName2);
    }

    private int rowImage(int position) {
        settle(10);
        return image(row(main, position), R.id.btnPlay);
    }

    @Test
    public void listsEveryToneWithItsNameAndTime() {
        assertEquals(37, main.mAdapter.getItemCount());
        assertEquals("Tune 1", text(row(main, 0), R.id.tvName));
        // Tune 1 lasts between 2 and 3 seconds and is shown in short form with whole seconds.
        assertEquals("0:02", text(row(main, 0), R.id.tvTime));
        assertEquals("Tune 2", text(row(main, 1), R.id.tvName));
        assertEquals("0:03", text(row(main, 1), R.id.tvTime));
    }

    @Test
    public void asksForStorageAndFillsTheListOnlyWhenGranted() {
        shadowOf(app()).denyPermissions(Host.STORAGE);
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With storage denied, the activity asks under request code 45. In the result arrays 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so only the third answer, with both
        // granted, fills the list. The shadow grant comes first so the activity's own check agrees
        // with that answer.
        assertEquals(45, shadowOf(asking).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        asking.onRequestPermissionsResult(45, asked, new int[]{-1, -1});
        assertEquals(0, asking.mAdapter.getItemCount());
        asking.onRequestPermissionsResult(45, asked, new int[]{0, -1});
        assertEquals(0, asking.mAdapter.getItemCount());
        Host.grant(Host.STORAGE);
        asking.onRequestPermissionsResult(45, asked, new int[]{0, 0});
        assertEquals(37, asking.mAdapter.getItemCount());
    }

    @Test
    public void aLateDurationIsShownOnlyInTheRowOfItsOwnTone() throws Exception {
        // One holder is bound to tone 1 while its duration is unknown, then at once rebound to
        // tone 2, as happens when rows are recycled. Tone 1's duration arrives later on another
        // thread, and the holder must still show tone 2's 0:03. The extra sleep lets that work
        // post its result before settle runs it.
        RTItemAdapter.ItemHolder holder = main.mAdapter.onCreateViewHolder(main.findViewById(R.id.rvList), 0);
        SongsItem unread = AppSongs.getInstance().getRingToneList(app()).get(0);
        unread.mDuration = null;
        main.mAdapter.onBindViewHolder(holder, 0);
        main.mAdapter.onBindViewHolder(holder, 1);
        while (unread.mDuration == null) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        settle(10);
        assertEquals("0:03", holder.tvTime.getText().toString());
    }

    @Test
    public void tappingRowsPlaysPausesAndSwitchesTones() {
        tapRow(0);
        assertTrue(playing());
        assertEquals("Tune 1", playingName());
        // The playing row shows the pause image and its progress bar. A second tap pauses and a
        // third resumes; tapping another row moves playback and the pause image there.
        assertEquals(R.drawable.pause_now_white, rowImage(0));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.btnAudioProgress).getVisibility());
        tapRow(0);
        assertFalse(playing());
        assertEquals(R.drawable.play_now_white, rowImage(0));
        tapRow(0);
        assertTrue(playing());
        tapRow(1);
        assertTrue(playing());
        assertEquals("Tune 2", playingName());
        assertEquals(R.drawable.play_now_white, rowImage(0));
        assertEquals(R.drawable.pause_now_white, rowImage(1));
    }

    @Test
    public void aToneThatCannotBeOpenedLeavesNoPlayerBehind() {
        // Opening sound2 now fails with IOException. The tap must leave mediaRTPlayer null, and
        // the bar's play button still plays Tune 1.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/raw/sound2"),
                new IOException("unreadable"));
        tapRow(1);
        assertNull(main.mediaRTPlayer);
        click(R.id.btnPlayPause);
        assertTrue(playing());
        assertEquals("Tune 1", playingName());
    }

    @Test
    public void playerBarPlaysStepsSeeksAndRunsOnToTheEnd() {
        click(R.id.btnPlayPause);
        assertTrue(playing());
        assertEquals("Tune 1", playingName());
        assertEquals(R.drawable.pause_now_green, image(main.getWindow().getDecorView(), R.id.btnPlayPause));
        click(R.id.btnPlayPause);
        assertFalse(playing());
        assertEquals(R.drawable.play_now_green, image(main.getWindow().getDecorView(), R.id.btnPlayPause));
        click(R.id.btnNext);
        assertEquals("Tune 2", playingName());
        click(R.id.btnPrev);
        assertEquals("Tune 1", playingName());

        settle(1150);
        int duration = main.mediaRTPlayer.getDuration();
        // After 1150 ms the bar shows the percentage of the player's own position, so it is above
        // 0 for a tone of 2 to 3 seconds.
        assertEquals(AppSongs.getProgressPercentage(main.mediaRTPlayer.getCurrentPosition(), duration), main.rtProgressBar.getProgress());
        assertTrue(main.rtProgressBar.getProgress() > 0);
        SeekBar bar = main.rtProgressBar;
        // The seek happens between the touch start and stop callbacks. 50 percent of Tune 1's 2
        // whole seconds is 1000 ms, and the player must be there after settle(0) runs the seek.
        main.onStartTrackingTouch(bar);
        bar.setProgress(50);
        main.onStopTrackingTouch(bar);
        settle(0);
        assertEquals(1000, AppSongs.progressToTimer(50, duration));
        assertEquals(1000, main.mediaRTPlayer.getCurrentPosition());

        // Running past the end moves on to the next tone and keeps playing. Row 36 is scrolled
        // into view first so that its holder exists.
        settle(duration);
        assertTrue(playing());
        assertEquals("Tune 2", playingName());
        ((RecyclerView) main.findViewById(R.id.rvList)).scrollToPosition(36);
        tapRow(36);
        assertEquals("Tune 37", playingName());
        // The last tone stops when it ends, and the selection stays at index 36 rather than
        // wrapping to the first tone.
        settle(4000);
        assertFalse(playing());
        assertEquals(36, main.selectedItemIndex);
    }

    @Test
    public void favouriteButtonTogglesThePlayingTone() {
        // With nothing playing, the button stores nothing. Afterwards it toggles the playing tone,
        // and its selected state follows that tone, so it clears when a tone not yet saved starts.
        click(R.id.btnFav);
        assertTrue(AppSongs.getFavItemList(app()).isEmpty());
        tapRow(0);
        click(R.id.btnFav);
        assertEquals(List.of("sound1"), AppSongs.getFavItemList(app()));
        assertTrue(main.findViewById(R.id.btnFav).isSelected());
        tapRow(1);
        assertFalse(main.findViewById(R.id.btnFav).isSelected());
        click(R.id.btnFav);
        assertTrue(AppSongs.isFavItem(app(), "sound1") && AppSongs.isFavItem(app(), "sound2"));
        click(R.id.btnFav);
        assertEquals(List.of("sound1"), AppSongs.getFavItemList(app()));
        assertFalse(main.findViewById(R.id.btnFav).isSelected());
    }

    @Test
    public void tabsFilterFavouritesAndBackReturnsToTonesThenCloses() {
        AppSongs.saveFavItem(app(), "sound2");
        AppSongs.saveFavItem(app(), "sound3");
        // btnOption2 shows only favourites, in list order. Saving sound3 again removes it, and the
        // count drops once pause and resume reload the tab.
        click(R.id.btnOption2);
        settle(10);
        assertEquals(2, main.mAdapter.getItemCount());
        assertEquals("Tune 2", text(row(main, 0), R.id.tvName));
        assertEquals("Tune 3", text(row(main, 1), R.id.tvName));
        AppSongs.saveFavItem(app(), "sound3");
        controller.pause().resume();
        assertEquals(1, main.mAdapter.getItemCount());

        // Back from favourites returns to all tones without finishing, while back on all tones
        // finishes. The colour check reads the background given to the selected first tab.
        main.onBackPressed();
        assertEquals(37, main.mAdapter.getItemCount());
        assertFalse(main.isFinishing());
        click(R.id.btnOption2);
        click(R.id.btnOption1);
        assertEquals(37, main.mAdapter.getItemCount());
        assertEquals(0x40FFFFFF, ((ColorDrawable) main.btnOption1.getBackground()).getColor());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlayback() throws Exception {
        tapRow(0);
        click(R.id.btnTimer);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = (NumberPicker) shadowOf(picker).getView();
        // The picker lists the timer labels and starts at index 0. The back key closes it and
        // clears timerPickerView.
        assertEquals(AppSongs.getTimerIntervalList(), Arrays.asList(wheel.getDisplayedValues()));
        assertEquals(0, wheel.getValue());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(picker.isShowing());
        assertNull(main.timerPickerView);

        click(R.id.btnTimer);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(1);
        // Choosing index 1 starts a countdown that runs in real time, so the test sleeps before
        // letting the main looper show it. 09:59 is 599 seconds, one tick below the chosen
        // interval.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(300);
        settle(10);
        assertEquals("09:59", text(main.getWindow().getDecorView(), R.id.tvCountdown));
        assertTrue(playing());
        // Setting the counter to 0 ends the countdown at the next tick, which shows 00:00 and
        // releases the player.
        main.timerCounter = 0;
        Thread.sleep(1000);
        settle(10);
        assertEquals("00:00", text(main.getWindow().getDecorView(), R.id.tvCountdown));
        assertNull(main.mediaRTPlayer);
    }

    @Test
    public void shareSendsTheAppTextThroughAChooser() {
        click(R.id.btnShare);
        // The app text goes out as EXTRA_TEXT of a send intent wrapped in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Islamic Ringtunes App."));
    }

    @Test
    public void privacyPageLoadsThePolicyAndBackClosesIt() {
        click(R.id.btnOption3);
        // btnOption3 starts AboutActivity, built here from that started intent. Its WebView loads
        // the policy page, and its back button finishes it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = about.findViewById(R.id.wvPrivacyPolicy);
        assertEquals("http://appmaker.example/apps_privacy/islamic_ringtunes_privacy.html", shadowOf(page).getLastLoadedUrl());
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void otherAppsOpensTheStoreLink() {
        click(R.id.btnOption4);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // btnOption4 opens the store link from the app's strings with ACTION_VIEW.
        assertEquals(Uri.parse(main.getString(R.string.store_link)), view.getData());
    }
}
