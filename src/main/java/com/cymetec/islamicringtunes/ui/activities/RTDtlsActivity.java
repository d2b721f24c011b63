/*
 * Shows one ringtone passed in the launching intent under the key "item", and lets the user play
 * and pause it, mark it as a favourite and share it. It also lets the user set the tone as the
 * default ringtone, notification or alarm sound, or as one contact's ringtone. Playback uses one
 * MediaPlayer held in rtPlayer, whose state is mirrored in playState and drawn by updateUI, while
 * a handler task polls the position into the circular progress bar every 100 ms. Each tone action
 * copies the raw resource to a file on external storage, replaces that file's MediaStore audio
 * row, and points the system default or the contact at the new row. The contact route takes two
 * steps: pickContactItem opens the picker, and onActivityResult hands the chosen contact to
 * assignRingToneToContact.
 */
package com.cymetec.islamicringtunes.ui.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.cymetec.islamicringtunes.R;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.utils.AppSongs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for the end of its own player, so finished playback resets the progress bar and the play
 * icon.
 */
public class RTDtlsActivity extends ParentActivity implements MediaPlayer.OnCompletionListener {

    public CircleProgressbar btnRTProgress;
    /**
     * Null until play prepares a player; set back to null by stop, or when play fails.
     */
    public MediaPlayer rtPlayer;
    /**
     * Created together with the activity on the main thread, so the progress task runs there and
     * may update views.
     */
    public Handler mHandler = new Handler();
    private ImageView buttonPlayPause;
    private ImageView btnFav;
    /**
     * 0 means stopped or no player, 1 means playing, and 2 means paused or finished; updateUI
     * shows the pause icon only for 1.
     */
    private int playState;

    private AdView mAdView;
    private SongsItem songsItem;
    CardView btnOption1, btnOption2, btnOption3, btnOption4;

    private final List<View> viewsToAnimate = new ArrayList<View>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The launching intent must carry a SongsItem under "item"; with no extras, this line
        // throws.
        songsItem = (SongsItem) getIntent().getExtras().getSerializable("item");
        Log.d("response", "songItem: "+songsItem.getFileNameWithExt() + " ");


        // Must run before any playback, because it looks up the play button and the progress bar
        // that the playback methods use without null checks.
        buildPageUI();
        setupButtonLayout();
        setupButtonLayout();

        btnOption1 = findViewById(R.id.btnOption1);
        btnOption3 = findViewById(R.id.btnOption3);
        btnOption4 = findViewById(R.id.btnOption4);
        // From API 28, the three option buttons that change system defaults are hidden; the
        // contact option, btnOption2, stays visible on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            btnOption1.setVisibility(View.INVISIBLE);
            btnOption3.setVisibility(View.INVISIBLE);
            btnOption4.setVisibility(View.INVISIBLE);
        }
        else{

            btnOption1.setVisibility(View.VISIBLE);
            btnOption3.setVisibility(View.VISIBLE);
            btnOption4.setVisibility(View.VISIBLE);
        }

        ///////// Add Banner Ad /////////
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, so sound does not continue after the screen is gone.
        stop();
    }

    /**
     * this will populate the name and duration, ask for the needed permissions and handle back, share
     */
    private void buildPageUI() {
        TextView tvTime = findViewById(R.id.tvTime);
        TextView tvname = findViewById(R.id.tvName);
        tvname.setText(songsItem.getName());
        tvTime.setText(AppSongs.makeShortTimeString(getApplicationContext(), songsItem.getDurationInSec()));
        btnFav = findViewById(R.id.btnFav);
        if (AppSongs.isFavItem(getApplicationContext(), songsItem.getFileName())) {
            btnFav.setSelected(true);
        } else btnFav.setSelected(false);

        buttonPlayPause = findViewById(R.id.btnPlayPause);
        btnRTProgress = findViewById(R.id.btnAudioProgress);

        // From API 23, the option buttons get their click handlers only after all three
        // permissions are granted, and denial closes the screen. Below API 23 the permissions
        // come with the install, so the handlers are attached at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.with(this).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    setClick(R.id.btnOption1);
                    setClick(R.id.btnOption2);
                    setClick(R.id.btnOption3);
                    setClick(R.id.btnOption4);
                }

                @Override
                public void onPermissionDenied(List<String> list) {
                    finish();
                }
            }).setDeniedMessage("If you reject permission,you can not use this service\n\n" +
                    "Please turn on permissions at [Setting] > [Permission]")
                    .setPermissions(new String[]{Manifest.permission.WRITE_CONTACTS
                            , Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}).check();
        } else {
            setClick(R.id.btnOption1);
            setClick(R.id.btnOption2);
            setClick(R.id.btnOption3);
            setClick(R.id.btnOption4);
        }
        setClick(R.id.btnPlayPause);
        setClick(R.id.btnBack);
        setClick(R.id.btnShare);
        setClick(R.id.btnFav);
    }

    @Override
    public void onClick(View v) {
        // Each case returns, so one click triggers exactly one action.
        switch (v.getId()) {
            case R.id.btnBack:
                closeActivity();
                return;
            case R.id.btnFav:
                handleFavAction();
                return;
            case R.id.btnOption1:
                handleToneSetup(1);
                return;
            case R.id.btnOption2:
                handleToneSetup(2);
                return;
            case R.id.btnOption3:
                handleToneSetup(3);
                return;
            case R.id.btnOption4:
                handleToneSetup(4);
                return;
            case R.id.btnPlayPause:
                handlePlayPause();
                return;
            case R.id.btnShare:
                // A failed share only prints the trace and then falls through to the default case,
                // which returns.
                try {
                    handleShareRT();
                    return;
                }
                catch (IOException e) {e.printStackTrace();}
            default:
                return;
        }
    }

    /**
     * setup the option buttons, scaling each one in with a growing start delay
     */
    private void setupButtonLayout() {

        // Starts from an empty list, so a second call animates the four buttons once, as below.
        viewsToAnimate.clear();
        View view1 = findViewById(R.id.btnOption1);
        View view2 = findViewById(R.id.btnOption2);
        View view3 = findViewById(R.id.btnOption3);
        View view4 = findViewById(R.id.btnOption4);
        viewsToAnimate.add(view1);
        viewsToAnimate.add(view2);
        viewsToAnimate.add(view3);
        viewsToAnimate.add(view4);

        // Each pass adds 100 before use, so the four buttons start growing at 330, 430, 530 and
        // 630 ms.
        long startDelay = 230;
        for (int i = 0; i < viewsToAnimate.size(); i++) {
            View viewToAnimate = viewsToAnimate.get(i);
            viewToAnimate.setScaleX(0.0f);
            viewToAnimate.setScaleY(0.0f);
            startDelay += 100;
            viewToAnimate.animate().setStartDelay(startDelay).scaleX(1.0f).scaleY(1.0f);
        }
    }


    public void pickContactItem() {
        // Request code 2015 is matched in onActivityResult to bring the chosen contact back.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2015);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick assigns nothing.
        if (requestCode == 2015 && resultCode == RESULT_OK) {
            assignRingToneToContact(data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 47 are handled; any other code is ignored.
        if (requestCode == 47) {
            HashMap<String, Integer> perms = new HashMap<>();
            // Both contact permissions are seeded as granted, so one missing from the result
            // arrays counts as granted.
            perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // Pairs each permission with the result at the same index, as the platform
                    // delivers them.
                    perms.put(permissions[i], grantResults[i]);
                }
                // The picker opens only when read-contacts ends up granted and the AppSongs
                // contacts check also passes.
                if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && AppSongs.checkAndRequestContactsPermissions(getCurrentContext())) {
                    pickContactItem();
                }
            }
        }
    }

    /**
     * this will play the audio with the given items, use MediaPlayer
     * call UpdateUI also
     * @param songsItem
     */
    private void play(SongsItem songsItem) {
        try {
            // Releases any earlier player first, so at most one player exists at a time.
            stop();
            Uri uri = songsItem.getUriBy(getCurrentContext());
            this.rtPlayer = new MediaPlayer();
            rtPlayer.setOnCompletionListener(this);

            this.rtPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            this.rtPlayer.setDataSource(getApplicationContext(), uri);
            // Synchronous prepare. On any failure below, the player is released, playState stays
            // at 0 with the play icon shown, and the user is told.
            this.rtPlayer.prepare();
            rtPlayer.start();

            // The state change and the progress poll happen only after start has succeeded.
            this.playState = 1;
            updateProgressBar();

        } catch (Exception exc) {
            if (this.rtPlayer != null) {
                this.rtPlayer.release();
                this.rtPlayer = null;
            }
            Toast.makeText(getApplicationContext(), "Ringtune could not be played", Toast.LENGTH_SHORT).show();
        }
        // Runs after success and after failure alike, so the icon always matches playState.
        updateUI();
    }

    private void handlePlayPause() {

        // There are three cases. With no player, one is created and started. While playing, the
        // player is paused and the state becomes 2. When the player is prepared but not playing,
        // because it was paused or has finished, the same player is started again and the state
        // becomes 1.
        if (this.rtPlayer == null) {
            play(this.songsItem);
            return;
        } else if (this.rtPlayer.isPlaying()) {
            if (this.rtPlayer != null) {
                this.rtPlayer.pause();
                this.playState = 2;
            } else {
                return;
            }
        } else if (this.rtPlayer != null) {
            rtPlayer.start();
            this.playState = 1;
        } else {

            return;
        }
        updateUI();
        // Restarts the progress poll, which stops by itself once playback is no longer running.
        updateProgressBar();
    }

    private void stop() {
        if (this.rtPlayer != null) {
            this.rtPlayer.stop();
            this.rtPlayer.release();
            this.rtPlayer = null;
        }
        this.playState = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is kept rather than released, so the next press calls start() on it instead
        // of preparing a new one.
        this.playState = 2;
        this.btnRTProgress.setProgress(0.0f);
        updateUI();
    }

    private void updateUI() {

        if (this.playState == 0) {
            this.buttonPlayPause.setImageResource(R.drawable.play);
        } else if (this.playState == 1) {

            this.buttonPlayPause.setImageResource(R.drawable.pause);
        } else if (this.playState == 2) {
            this.buttonPlayPause.setImageResource(R.drawable.play);
        }
    }


    public void updateProgressBar() {

        // Removing the task before posting keeps at most one pending task, so repeated calls never
        // run parallel polling chains.
        this.mHandler.removeCallbacks(this.mUpdateTimeTask);
        this.mHandler.postDelayed(this.mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Posts itself again only while playing; a pause, the end of playback or a release
            // ends the chain until updateProgressBar is called again.
            if (RTDtlsActivity.this.rtPlayer != null && RTDtlsActivity.this.rtPlayer.isPlaying()) {

                btnRTProgress.setProgress(AppSongs.getProgressPercentage(RTDtlsActivity.this.rtPlayer.getCurrentPosition(), RTDtlsActivity.this.rtPlayer.getDuration()));
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * this will share the audio file with other apps through the system chooser
     * @throws IOException
     */
    private void handleShareRT() throws IOException {
        // The file is copied out of raw resources first, since a raw resource has no path another
        // app can open, and handed on as a content uri of the app's file provider that the
        // receiving app may read.
        Uri songUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(copyFileToExternalStorage(songsItem.getSongResID(getCurrentContext()),songsItem.getFileNameWithExt())));
        Intent shareIntent = new Intent();
        // The read grant lets the app the user picks open the content uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        shareIntent.putExtra(Intent.EXTRA_STREAM, songUri);
        startActivity(Intent.createChooser(shareIntent, "Choose"));
    }

    /**
     * copies the raw resource to external storage and returns the path of the copy; a failed copy
     * throws
     */
    private String copyFileToExternalStorage(int resId, String fileName) throws IOException {
        // For a file named "tone.mp3", the path is the external storage root followed by
        // /Android/data/tone.mp3; an existing file at that path is overwritten.
        String outputPath = Environment.getExternalStorageDirectory() + "/Android/data/" + fileName;
        try (InputStream rawStream = getResources().openRawResource(resId);
             FileOutputStream fileOutputStream = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = rawStream.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the bytes just read.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so that handleShareRT, and onClick through it, receives the
            // failure.
            throw e;
        }
        return outputPath;
    }
    /**
     * this will mark and unmark ringtone from fav list
     */
    private void handleFavAction() {
        // The same AppSongs call serves both marking and unmarking; the button's selected state is
        // then flipped here without reading the stored list back.
        AppSongs.saveFavItem(getCurrentContext(), songsItem.getFileName());
        btnFav.setSelected(!btnFav.isSelected());
    }

    private void handleToneSetup(int option) {
        // Every option must first pass AppSongs.checkAndRequestPermissions; when that returns
        // false, the click does nothing.
        if (AppSongs.checkAndRequestPermissions(this, false)) {
            if (option == 1) {
                setAsDefaultRingtoneOrNotif(1);
            } else if (option == 2) {
                // The contact option needs a second check, for contact permissions, before the
                // picker opens.
                if (AppSongs.checkAndRequestContactsPermissions(getCurrentContext())) {
                    pickContactItem();
                }
            } else if (option == 3) {
                setAsDefaultRingtoneOrNotif(3);
            } else if (option == 4) {
                setAsDefaultRingtoneOrNotif(4);
            }
        }


    }


    /**
     * Uses the same numbers as the option buttons: 1 for ringtone, 3 for notification and 4 for
     * alarm; at the end, any value other than 1 or 3 sets the alarm default.
     */
    private void setAsDefaultRingtoneOrNotif(int type) {

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = getCurrentContext().getPackageName();
        // The folder is the external storage root followed by /<package name>/RingtoneContact, and
        // assignRingToneToContact uses the same folder. Both methods write under the song's file
        // name, so a later write replaces the earlier file.
        File toneFolder = new File(absolutePath + "/" + packageName + "/RingtoneContact");
        toneFolder.mkdirs();
        File toneFile = new File(toneFolder, songsItem.getFileNameWithExt());
        Log.d("response (ringtune)", "getAbsolutePath: "+toneFile.getAbsolutePath());
        // Writes the tone there first, so the row below points at a file that holds it.
        try (InputStream rawStream = getResources().openRawResource(songsItem.getSongResID(getCurrentContext()));
             FileOutputStream fileOutputStream = new FileOutputStream(toneFile)) {
            AppSongs.copyFile(rawStream, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", toneFile.getAbsolutePath());
        contentValues.put("title", songsItem.getFileName());
        contentValues.put("mime_type", "audio/mp3");
        // The size of the tone file just written.
        contentValues.put("_size", toneFile.length());
        contentValues.put("artist", getString(R.string.app_name));

        if (type == 3)
        {
            contentValues.put("is_notification", true);
            Toast.makeText(getApplicationContext(), "Successfully Added to Notications", Toast.LENGTH_SHORT).show();
        }
        if (type == 1)
        {
            contentValues.put("is_ringtone", true);
            Toast.makeText(getApplicationContext(), "Successfully Added to Ringtunes", Toast.LENGTH_SHORT).show();
        }
        if(type == 4)
        {
            contentValues.put("is_alarm", true);
            Toast.makeText(getApplicationContext(), "Successfully Added to Alarm", Toast.LENGTH_SHORT).show();
        }
        // Only the chosen kind is flagged as notification or alarm.
        contentValues.put("is_notification", type == 3);
        contentValues.put("is_alarm", type == 4);
        contentValues.put("is_music", false);
        Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
        // Deleting any row with the same _data before inserting keeps a single MediaStore row for
        // the file, even when the same tone is set several times.
        getContentResolver().delete(contentUriForPath, "_data=?", new String[]{toneFile.getAbsolutePath()});
        // Gives the uri of the new row, which becomes the system default below.
        Uri toneUri = getContentResolver().insert(contentUriForPath, contentValues);

        try {
            // Sets the default of the chosen kind. The call is wrapped because it can throw when the
            // app lacks the right to change system settings.
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type == 1 ? RingtoneManager.TYPE_RINGTONE
                    : type == 3 ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM, toneUri);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    private void assignRingToneToContact(Uri uri) {
        // Taken from the picked contact's uri and written below as raw_contact_id.
        String lastPathSegment = uri.getLastPathSegment();
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String packageName = getCurrentContext().getPackageName();
        File toneFolder = new File(absolutePath + "/" + packageName + "/RingtoneContact");
        toneFolder.mkdirs();
        try {
            File toneFile = new File(toneFolder, songsItem.getFileNameWithExt());
            Log.d("response (contact)", "getAbsolutePath: "+toneFolder.getAbsolutePath());
            // The tone is written first, so _size below holds the length of the file just written.
            try (InputStream rawStream = getResources().openRawResource(songsItem.getSongResID(getCurrentContext()));
                 FileOutputStream fileOutputStream = new FileOutputStream(toneFile)) {
                AppSongs.copyFile(rawStream, fileOutputStream);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", toneFile.getAbsolutePath());
            contentValues.put("title", songsItem.getFileName());
            contentValues.put("mime_type", "audio/mp3");
            contentValues.put("_size", toneFile.length());
            contentValues.put("artist", getString(R.string.app_name));
            contentValues.put("is_ringtone", true);
            contentValues.put("is_notification", false);
            contentValues.put("is_alarm", false);
            contentValues.put("is_music", false);
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
            getContentResolver().delete(contentUriForPath, "_data=?", new String[]{toneFile.getAbsolutePath()});
            Uri toneUri = getContentResolver().insert(contentUriForPath, contentValues);
            // Any failure of the lookup or the update goes to the catch below, which reports it.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{"_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null)) {
                // Only the first row is used; an empty cursor assigns nothing, yet still reaches
                // the success toast.
                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // Builds the contact uri from the _id read back, then points custom_ringtone
                    // at the uri of the new MediaStore row.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                    ContentValues contactValues = new ContentValues();
                    contactValues.put("raw_contact_id", lastPathSegment);
                    contactValues.put("custom_ringtone", toneUri.toString());
                    getContentResolver().update(contactUri, contactValues, null, null);
                }
            }
        }

            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Ringtune could not be assigned", Toast.LENGTH_SHORT).show();
                return;
            }


        // Reached only when nothing above failed.
        Toast.makeText(getApplicationContext(), "Ringtune Assigned Successfully", Toast.LENGTH_SHORT).show();
    }


}
