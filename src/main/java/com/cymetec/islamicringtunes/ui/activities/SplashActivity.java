/*
 * Shows a full-screen splash for two seconds, filling a circular progress bar as the time passes,
 * then opens MainActivity and finishes itself. At start, it begins loading the ringtone list
 * through AppSongs on a background thread, and the timer does not wait for that load to end.
 */
package com.cymetec.islamicringtunes.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.cymetec.islamicringtunes.R;
import com.cymetec.islamicringtunes.utils.AppSongs;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

public class SplashActivity extends AppCompatActivity{


    public CircleProgressbar progressView;
    /**
     * Created in buildPageUI; onDestroy cancels it, so buildPageUI must have run in onCreate
     * first.
     */
    private CountDownTimer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        loadRTData();
        buildPageUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed during the splash opens nothing; a recreated one runs its own timer.
        splashTimer.cancel();
        super.onDestroy();
    }

    private void buildPageUI() {

        this.progressView = findViewById(R.id.progressView);
        this.splashTimer = new CountDownTimer(2000, 100) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // For example, with 1500 ms left, the progress is 100 × 500 / 2000 = 25 percent.
                SplashActivity.this.progressView.setProgress((int) ((100 * (2000 - millisUntilFinished)) / 2000));

            }

            @Override
            public final void onFinish() {
                // Set to 100 here because the last tick can come before the full two seconds have
                // passed.
                SplashActivity.this.progressView.setProgress(100.0f);
                SplashActivity.this.showNextScreen();
            }
        }.start();


    }


    public void showNextScreen() {

        Intent intent = new Intent(this, MainActivity.class);

        startActivity(intent);
        // Finishing removes the splash, so pressing Back in MainActivity does not return to it.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the splash from being dismissed early.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    private void loadRTData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs without being awaited; nothing here uses its result.
                AppSongs.getInstance().getRingToneList(SplashActivity.this);
            }
        }).start();
    }

}
