/*
 * Runs the app's main screen: it lists ringtones or favourite ringtones, plays one at a time with
 * a seek bar and a sleep timer, and places banner and interstitial ads between tab and menu
 * actions. Taps go through onClick to handlers. Row taps come in through onItemClicked. The
 * handlers share selectedItemIndex, playingState and the arrItems list, which the adapter also
 * displays. Playback goes through play, stop and handlePlayPause, and each of them finishes by
 * calling updateUI to repaint the selected row and the player controls. A Handler loop refreshes
 * progress each second, and a java.util.Timer counts down the sleep timer on the UI thread.
 */
package com.cymetec.islamicringtunes.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cymetec.islamicringtunes.R;
import com.cymetec.islamicringtunes.adapter.RTItemAdapter;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.utils.AppSharedPref;
import com.cymetec.islamicringtunes.utils.AppSongs;
import com.cymetec.islamicringtunes.utils.MyOptionsPickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ParentActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private RecyclerView rvList;
    /**
     * The same list instance is given to the adapter in buildPageUI and is refilled in place.
     * Clearing and adding to it therefore changes what the adapter shows once it is notified.
     */
    private ArrayList<SongsItem> arrItems;
    public RTItemAdapter mAdapter;
    private TextView tvName, tvCountdown, tvName2;
    private ImageView backBtn, nextBtn, btnTimer, btnPlayPause, btnFav;
    private ImageView sharebtn;
    public LinearLayout btnOption1, btnOption2, btnOption3, btnOption4;
    private FrameLayout adContainerView;

    /**
     * Index into arrItems of the current tone; -1 means none is selected, and updateUI then leaves
     * the views alone.
     */
    public int selectedItemIndex;
    /**
     * 0 means stopped or no player, 1 playing, and 2 paused; updateUI branches on these three
     * values.
     */
    private int playingState;
    /**
     * 0 while the full list is shown, 1 while the favourites list is shown; used to skip reloading
     * a tab that is already active.
     */
    public int selectedTabItemId;

    private TextView tvHeart, tvMusic;
    ImageView ivMusic, ivHeart;

    MediaPlayer mediaPlayer;
    public MediaPlayer mediaRTPlayer;

    public SeekBar rtProgressBar;
    /**
     * Created with the activity on the main thread, so the runnables it posts run on the UI thread
     * and may touch views.
     */
    public Handler mHandler = new Handler();
    private AdView mAdView, adView;

    /**
     * Static, so every MainActivity instance shares these, and each onCreate replaces them with
     * ads bound to the new activity.
     */
    public static InterstitialAd mInterstitialAd, mInterstitialAd1, mInterstitialAd2,mInterstitialAd3,mInterstitialAd4;

    private AppTimerTask timerTask;
    private Timer timer;
    /**
     * Remaining sleep-timer count, decremented once per one-second tick by updateNextPlayItemTime.
     */
    public int timerCounter;
    public MyOptionsPickerView timerPickerView;

    /**
     * Self-rescheduling progress loop: while the player is playing it pushes the percentage to the
     * seek bar and to the adapter row, then posts itself again after 1000 ms. Once playback
     * pauses, stops or the player is released, it simply does not repost, and updateProgressBar
     * restarts it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mediaRTPlayer != null && mediaRTPlayer.isPlaying()) {

                int totalDuration = mediaRTPlayer.getDuration();
                int currentDuration = mediaRTPlayer.getCurrentPosition();
                int progress = (AppSongs.getProgressPercentage(currentDuration, totalDuration));
                rtProgressBar.setProgress(progress);
                mAdapter.updateProgressVal(selectedItemIndex, progress);
                mHandler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        selectedTabItemId = 0;
        selectedItemIndex = -1;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner loads with a plain request, while the interstitials below use the builder in
        // the requestNewInterstitial methods.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitials must exist before buildPageUI, because that method attaches their
        // close listeners.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        requestNewInterstitial();

        mInterstitialAd1 = new InterstitialAd(this);
        mInterstitialAd1.setAdUnitId(getString(R.string.interstitial_full_screen));
        requestNewInterstitial1();

        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.interstitial_full_screen));

        mInterstitialAd3 = new InterstitialAd(this);
        mInterstitialAd3.setAdUnitId(getString(R.string.interstitial_full_screen));
        requestNewInterstitial3();

        mInterstitialAd4 = new InterstitialAd(this);
        mInterstitialAd4.setAdUnitId(getString(R.string.interstitial_full_screen));

        // buildPageUI must run before initVar and loadItemsList, since both use the views and the
        // adapter it creates.
        setupWindowAnimations();
        buildPageUI();
        initVar();
        loadItemsList();
    }

    /**
     * Loads the next full-screen ad into mInterstitialAd; it is called again from its close
     * listener so an ad is ready for the next tap.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    public void requestNewInterstitial1() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd1.loadAd(adRequest);
    }
    public void requestNewInterstitial4() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd4.loadAd(adRequest);
    }
    public void requestNewInterstitial3() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd3.loadAd(adRequest);
    }

    /**
     * Slide transitions of one second are played when this activity is left for another screen and
     * when it is returned to.
     */
    private void setupWindowAnimations() {
        Slide slide = new Slide();
        slide.setDuration(1000);
        getWindow().setReenterTransition(slide);
        getWindow().setExitTransition(slide);
    }

    /**
     * Binds every view and click handler, then wires the list to the adapter over arrItems. The
     * first tab starts styled as selected with the gradient background.
     */
    private void buildPageUI() {
        tvMusic = findViewById(R.id.tvMusic);
        ivMusic = findViewById(R.id.ivMusic);
        ivHeart = findViewById(R.id.ivHeart);
        tvHeart = findViewById(R.id.tvHeart);
        sharebtn=findViewById(R.id.btnShare);
        sharebtn.setOnClickListener(this);
        tvName = findViewById(R.id.tvName);
        tvName2 = findViewById(R.id.tvName2);

        btnTimer = findViewById(R.id.btnTimer);
        btnTimer.setOnClickListener(this);
        tvCountdown = findViewById(R.id.tvCountdown);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);
        rtProgressBar = findViewById(R.id.seekBar);
        rtProgressBar.setOnSeekBarChangeListener(this);

        btnOption1 = findViewById(R.id.btnOption1);
        btnOption1.setOnClickListener(this);
        btnOption2 = findViewById(R.id.btnOption2);
        btnOption2.setOnClickListener(this);
        btnOption3 = findViewById(R.id.btnOption3);
        btnOption3.setOnClickListener(this);
        btnOption4 = findViewById(R.id.btnOption4);
        btnOption4.setOnClickListener(this);

        btnOption1.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
        nextBtn = findViewById(R.id.btnNext);
        nextBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.btnPrev);
        backBtn.setOnClickListener(this);
        btnFav = findViewById(R.id.btnFav);
        btnFav.setOnClickListener(this);

        arrItems = new ArrayList<>();
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new RTItemAdapter(MainActivity.this, arrItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvList.setLayoutManager(mLayoutManager);
        rvList.setHasFixedSize(true);
        rvList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Each interstitial stands in front of one action: the click shows the ad, and closing it
        // performs the action and preloads the next ad. If an ad isn't loaded, onClick performs
        // the same action directly.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
                loadInfoPage();
            }
        });
        mInterstitialAd4.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial4();
                showOtherApps();

            }
        });
        // Closing this ad selects the favourites tab: btnOption2 gets the gradient with white icon
        // and text, and btnOption1 goes transparent with dark green icon and black text. The
        // filter is skipped if favourites are already shown.
        mInterstitialAd3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial3();

                btnOption1.setBackgroundColor(getResources().getColor(R.color.transparent));
                ivMusic.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dark_green),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                tvMusic.setTextColor(getResources().getColor(R.color.black));

                btnOption2.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
                ivHeart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                tvHeart.setTextColor(getResources().getColor(R.color.white));


                if (selectedTabItemId != 1) {
                    loadFavItemsList();
                }
            }
        });
        // Closing this ad selects the main tab, the mirror of the styling above, and reloads the
        // full list only if another tab was active.
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial1();
                btnOption1.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
                ivMusic.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                tvMusic.setTextColor(getResources().getColor(R.color.white));

                ivHeart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dark_green),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                tvHeart.setTextColor(getResources().getColor(R.color.black));
                btnOption2.setBackgroundColor(getResources().getColor(R.color.transparent));

                if (selectedTabItemId != 0) {
                    loadItemsList();
                }
            }
        });
    }

    private void initVar() {
        tvName.setText("");
        tvName2.setText("");
    }

    /**
     * Stops playback and clears the selection before reloading, so no player stays bound to an
     * index of the old list. Data loads at once when the first permission check passes. Otherwise
     * the check is called again with true, and onRequestPermissionsResult loads the data when
     * request code 45 reports the storage permissions granted.
     */
    private void loadItemsList() {
        stop();
        selectedItemIndex = -1;
        selectedTabItemId = 0;
        if (AppSongs.checkAndRequestPermissions(MainActivity.this, false)) {
            loadData();
        } else {
            AppSongs.checkAndRequestPermissions(MainActivity.this, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every registered view's click; btnOption1 and btnOption2 defer their tab switch
        // to an interstitial when one is loaded.
        switch (v.getId()) {

            case R.id.btnShare:
                handleShare();
                break;
            case R.id.btnTimer:
                handleTimer();
                break;
            case R.id.btnPrev:
                handleNextPrev(false);
                break;
            case R.id.btnNext:
                handleNextPrev(true);
                break;
            case R.id.btnFav:
                handleFavAction();
                // Logs the "check" value held in AppSharedPref under the "response" tag.
                Log.d("response", "check: " + new AppSharedPref(getApplicationContext()).getValue_string("check"));
                break;
            case R.id.btnPlayPause:
                handlePlayPause();
                break;
            case R.id.btnOption1:

                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();

                } else {
                    btnOption1.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
                    ivMusic.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                    tvMusic.setTextColor(getResources().getColor(R.color.white));
                    btnOption2.setBackgroundColor(getResources().getColor(R.color.transparent));

                    ivHeart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dark_green),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                    tvHeart.setTextColor(getResources().getColor(R.color.black));

                    if (selectedTabItemId != 0) {
                        loadItemsList();
                    }
                }


                break;
            case R.id.btnOption2:
                if (mInterstitialAd3.isLoaded()) {
                    mInterstitialAd3.show();

                } else {
                    btnOption2.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
                    ivHeart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                    tvHeart.setTextColor(getResources().getColor(R.color.white));
                    btnOption1.setBackgroundColor(getResources().getColor(R.color.transparent));

                    ivMusic.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dark_green),
                            android.graphics.PorterDuff.Mode.MULTIPLY);
                    tvMusic.setTextColor(getResources().getColor(R.color.black));
                    // The full list is reloaded first because loadFavItemsList filters whatever
                    // arrItems holds. loadItemsList also sets selectedTabItemId to 0, so the
                    // following check always passes and the favourites filter runs.
                    loadItemsList();

                    if (selectedTabItemId != 1) {
                        loadFavItemsList();
                    }

                }
                break;
            case R.id.btnOption3:
                loadInfoPage();
                break;
            case R.id.btnOption4:
                showOtherApps();
                break;
        }
    }

    /**
     * Opens AboutActivity on top of this screen, called either directly or after the
     * mInterstitialAd ad closes.
     */
    private void loadInfoPage() {
        Intent in = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(in);
    }

    public void showOtherApps() {
        // Hands AppSongs.openPlayStore the store_link string resource.
        AppSongs.openPlayStore(MainActivity.this, getString(R.string.store_link));
    }
    /**
     * Shares a fixed promotional text through the system chooser, so the user picks the target
     * app.
     */
    private void handleShare(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download Islamic Ringtunes App. https://play.google.com/store/apps/details?id=com.cymetec.islamicringtunes");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Choose"));
    }
    /**
     * When the favourites tab is active, the list is filtered again on return. Tones unmarked
     * elsewhere then drop out, and playback stops because loadFavItemsList calls stop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedTabItemId == 1) {
            loadFavItemsList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and cancels the sleep timer when the activity is destroyed. A pending
        // progress update then finds the player null and ends.
        stopTimer();
        stop();
    }

    /**
     * While the timer picker is open, Back only closes it and returns without calling super, so
     * the activity's own back handling does not run for that press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.timerPickerView != null && this.timerPickerView.isShowing()) {
            this.timerPickerView.dismiss();
            this.timerPickerView = null;
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any earlier picker is dismissed first so only one is ever showing. Choosing an option sets
     * timerCounter from AppSongs.getTimerValueBy, clears the picker reference and starts the
     * countdown.
     */
    private void handleTimer() {
        mAdapter.notifyDataSetChanged();
        if (this.timerPickerView != null) {
            this.timerPickerView.dismiss();
            this.timerPickerView = null;
        }
        this.timerPickerView = new MyOptionsPickerView<>(getCurrentContext());
        this.timerPickerView.setPicker(AppSongs.getTimerIntervalList());
        this.timerPickerView.setTitle("Timer");
        this.timerPickerView.setCyclic(false);
        this.timerPickerView.setSelectOptions(0);
        this.timerPickerView.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int option2, int options3) {
                timerCounter = AppSongs.getTimerValueBy(options1);
                timerPickerView = null;
                startTimer();
            }
        });
        this.timerPickerView.show();
    }

    /**
     * stopTimer runs first so only one Timer ticks at a time. The task runs immediately and then
     * every 1000 ms, each run decrementing timerCounter once.
     */
    public void startTimer() {
        this.stopTimer();
        this.timer = new Timer();
        this.timerTask = new AppTimerTask();
        this.timer.scheduleAtFixedRate(this.timerTask, 0, 1000);
    }

    /**
     * Example: with timerCounter at 2, the ticks at 0 s and 1 s leave 1 and 0. The tick at 2 s
     * reaches -1, which is clamped to 0, cancels the timer and stops playback. The label is
     * refreshed on every tick, including the last.
     */
    public void updateNextPlayItemTime() {
        this.timerCounter--;
        if (this.timerCounter < 0) {
            this.timerCounter = 0;
            this.stopTimer();
            this.stop();
        }
        tvCountdown.setText(AppSongs.getDurationBreakdown(this.timerCounter));


    }

    /**
     * Cancelling also ends the Timer's background thread. Any exception from cancel is swallowed.
     */
    private void stopTimer() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Timer tasks run on the Timer's own thread, so each tick is posted to the UI thread before
     * views are touched.
     */
    private class AppTimerTask extends TimerTask {
        private AppTimerTask() {
        }

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    updateNextPlayItemTime();
                }
            });
        }
    }

    /**
     * Refills the shared list in place from AppSongs and hands the same instance to the adapter.
     */
    private void loadData() {
        arrItems.clear();
        arrItems.addAll(AppSongs.getInstance().getRingToneList( getApplicationContext()));
        mAdapter.updateData(arrItems);
    }

    /**
     * Releases the player and marks state 0. updateUI then resets the selected row and controls,
     * but only if selectedItemIndex still points at a valid row.
     */
    private void stop() {
        if (mediaRTPlayer != null) {
            mediaRTPlayer.stop();
            mediaRTPlayer.release();
            mediaRTPlayer = null;
        }
        playingState=0;
        updateUI();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // The map starts with both storage permissions marked granted, so one missing from the
        // results counts as granted. Results actually returned overwrite them. Example: if only
        // READ_EXTERNAL_STORAGE comes back granted, WRITE keeps its default and the list loads.
        if (requestCode == 45) {

            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with both permissions
            perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    loadData();

                }
            }
        }
    }


    /**
     * Tapping the current row while a player exists toggles pause and resume. Tapping another row
     * clears the old row's playing flag first, because updateUI only updates the row at
     * selectedItemIndex. A position beyond the list size is ignored.
     */
    public void onItemClicked(int position) {
        try{
            if (mediaRTPlayer != null && (selectedItemIndex == position) && (arrItems.size()>selectedItemIndex) ) {
                handlePlayPause();
            } else {
                if(selectedItemIndex>-1 && arrItems.size()>selectedItemIndex) {
                    arrItems.get(selectedItemIndex).isPlayingState = false;
                }
                if(arrItems.size()>position) {
                    selectedItemIndex = position;
                    play(arrItems.get(selectedItemIndex));
                }
            }
        }catch(ArrayIndexOutOfBoundsException e){

        }
    }

    /**
     * With no player, pressing play starts the first tone of the list. Otherwise it toggles
     * between states 1 and 2 and repaints.
     */
    private void handlePlayPause(){
        if (mediaRTPlayer == null) {
            onItemClicked(0);
        } else {
            if(mediaRTPlayer.isPlaying()) {
                if (mediaRTPlayer != null) {
                    mediaRTPlayer.pause();
                    playingState = 2;
                }
            }
            else{
                if (mediaRTPlayer != null) {
                    mediaRTPlayer.start();
                    playingState = 1;
                }
            }
            updateUI();
        }
    }

    /**
     * Filters the current arrItems in place, keeping items whose file name is in the saved
     * favourites. It therefore narrows whatever list is loaded, and shows nothing if that list is
     * empty.
     */
    private void loadFavItemsList() {
        stop();
        selectedItemIndex = -1;
        selectedTabItemId = 1;

        ArrayList<SongsItem> favItems = new ArrayList<>();
        ArrayList<String> favItemList = AppSongs.getFavItemList(getApplicationContext());
        Log.d("response", "loadFavItemsList: " + favItemList.toString());
        for(SongsItem mItem: arrItems){
            if(favItemList.contains(mItem.getFileName())){
                favItems.add(mItem);
            }
        }

        arrItems.clear();
        arrItems.addAll(favItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Function to play a song
     *
     * @param item - item to play
     */
    private void play(SongsItem item) {
        try {
            // stop runs with selectedItemIndex already set to the new row, so that row is first
            // reset to stopped before it is shown as playing.
            stop();

            Uri uri = item.getUriBy(getApplicationContext());

            mediaRTPlayer = new MediaPlayer();
            mediaRTPlayer.setOnCompletionListener(this);
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            mediaRTPlayer.setAudioAttributes(audioAttributes);

            mediaRTPlayer.setDataSource(getApplicationContext(), uri);
            // prepare() is synchronous, so the tone is ready before start() on the next line.
            mediaRTPlayer.prepare();
            mediaRTPlayer.start();
            playingState=1;
            item.progressValue = 0;
            // progressValue is reset and the progress loop is (re)started for the new tone.
            updateProgressBar();

        } catch (Exception e) {
            // A tone that can't be opened or prepared leaves no player behind.
            if (mediaRTPlayer != null) {
                mediaRTPlayer.release();
                mediaRTPlayer = null;
            }
        }

        // Runs on success and on failure; after a failure playingState is still 0 from stop, so
        // the row shows as stopped.
        updateUI();
    }

    /**
     * Pauses only an actually playing player; a paused, stopped or absent player leaves state and
     * UI unchanged.
     */
    public void pause() {
        mediaPlayer = mediaRTPlayer;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaRTPlayer != null) {
                mediaRTPlayer.pause();
                playingState = 2;
            }
            updateUI();
        }
    }

    /**
     * Updates only the selected row and the shared controls. State 1 also syncs the favourite
     * button with the stored favourites and restarts the progress loop. State 2 leaves the seek
     * bar where it is.
     */
    private void updateUI() {
        if(selectedItemIndex>-1 && arrItems.size()>selectedItemIndex) {
            SongsItem item = arrItems.get(selectedItemIndex);
            if (playingState==0) {
                tvName.setText("");
                tvName2.setText("");
                item.isPlayingState = false;
                mAdapter.notifyDataSetChanged();
                btnPlayPause.setImageResource(R.drawable.play_now_green);
                rtProgressBar.setProgress(0);
                item.progressValue = 0;

            } else {
                if (playingState==1) {
                    tvName.setText(item.getName() );
                    tvName2.setText(item.getName());
                    item.isPlayingState = true;
                    mAdapter.notifyDataSetChanged();
                    btnPlayPause.setImageResource(R.drawable.pause_now_green);
                    if (AppSongs.isFavItem(getApplicationContext(), item.getFileName())) {
                        btnFav.setSelected(true);
                    } else {
                        btnFav.setSelected(false);
                    }
                    updateProgressBar();

                }else if (playingState==2) {
                    tvName.setText(item.getName() );
                    tvName2.setText(item.getName());
                    item.isPlayingState = false;
                    mAdapter.notifyDataSetChanged();
                    btnPlayPause.setImageResource(R.drawable.play_now_green);
                }
            }
        }
    }

    /**
     * Schedule the next progress update of the seekbar
     */
    private void updateProgressBar() {
        // Removing pending callbacks first keeps a single progress loop running even when this is
        // called repeatedly.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    /**
     * Stops the loop so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * When user stops moving the progress handler
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the thumb position to a playback position with AppSongs.progressToTimer, seeks
        // there and restarts the loop. With no player the drag has no effect.
        if (mediaRTPlayer != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = mediaRTPlayer.getDuration();
            int currentPosition = AppSongs.progressToTimer(seekBar.getProgress(), totalDuration);
            mediaRTPlayer.seekTo(currentPosition);
            updateProgressBar();

        }
    }

    /**
     * Advances automatically to the next tone; after the last tone handleNextPrev does nothing and
     * playback ends.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaRTPlayer != null) {
            handleNextPrev(true);
        }
    }

    /**
     * Example: with 3 items and index 2, next computes 3, which is not below 3, so nothing
     * happens. Previous from index 0 also does nothing. From index -1, next plays item 0.
     */
    private void handleNextPrev(boolean isNext){
        int sizeOfList = arrItems.size();
        if(isNext){
            int nextIndex = selectedItemIndex+1;
            if(nextIndex<sizeOfList){
                onItemClicked(nextIndex);
            }
        } else {
            if(selectedItemIndex>0){
                int prevIndex = selectedItemIndex-1;
                onItemClicked(prevIndex);
            }
        }
    }

    /**
     * The button state is read back from storage after saving, so it shows whatever saveFavItem
     * left stored for this file.
     */
    private void handleFavAction(){
        if( selectedItemIndex>-1) {
            int sizeOfList = arrItems.size();
            int selectedIndex = selectedItemIndex;
            Log.d("response", "selected Index: " + selectedIndex + " Size" + sizeOfList);
            if (sizeOfList > selectedIndex){
                SongsItem item = arrItems.get(selectedIndex);
                AppSongs.saveFavItem(getApplicationContext(), item.getFileName());
                if (AppSongs.isFavItem(getApplicationContext(), item.getFileName())) {
                    btnFav.setSelected(true);
                } else {
                    btnFav.setSelected(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity when btnOption1 shows the main tab's background: the
        // gradient_bg_top_layout drawable, or a colour of #40FFFFFF. Otherwise (a plain colour, as
        // the favourites tab sets) it switches the header to the main tab and reloads the full list.
        Drawable drawable = btnOption1.getBackground();
        if (!(drawable instanceof ColorDrawable) || ((ColorDrawable) drawable).getColor() == Color.parseColor("#40FFFFFF")) {

            finish();
        } else {
            btnOption1.setBackground(getResources().getDrawable(R.drawable.gradient_bg_top_layout));
            ivMusic.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            tvMusic.setTextColor(getResources().getColor(R.color.white));
            btnOption2.setBackgroundColor(getResources().getColor(R.color.transparent));

            ivHeart.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.dark_green),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            tvHeart.setTextColor(getResources().getColor(R.color.black));

            if (selectedTabItemId != 0) {
                loadItemsList();
            }
        }

    }
}
