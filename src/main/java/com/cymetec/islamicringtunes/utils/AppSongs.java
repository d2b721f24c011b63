/*
 * Holds the app's shared helpers and its ringtone catalogue. Most members are static: they read
 * and write settings through a fresh AppSharedPref each call, format durations, launch intents,
 * handle files and check runtime permissions. The one instance, from getInstance, builds the
 * ringtone list once and caches it in arrSongsList. A background thread then fills each item's
 * duration by reading its bundled raw resource through readAudioDuration. Several persisted values
 * share state across calls: the favourites list, the rate-app counter and the timer start times.
 */
package com.cymetec.islamicringtunes.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cymetec.islamicringtunes.R;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.model.items;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppSongs {
    /**
     * Cache filled by getRingToneList and returned on later calls; the duration thread mutates its
     * items after the list has already been returned.
     */
    private ArrayList<SongsItem> arrSongsList;
    public static boolean DEBUG = true;
    /**
     * Created lazily on the first getInstance call and then reused, so the cached song list lives
     * as long as the process.
     */
    private static AppSongs instance = null;

    public static AppSongs getInstance() {
        if (instance == null) {
            instance = new AppSongs();
        }

        return instance;
    }
    private AppSongs() {

    }

    /**
     * The argument is in seconds. For example, 3725 gives "01:02:05"
     * and 125 gives "02:05". Hours wrap at 24, so 90000 gives "01:00:00". Zero gives "00:00", and
     * only negative input throws.
     */
    public static String getDurationBreakdown(long seconds)
    {
        if(seconds < 0)
        {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long minutes = (TimeUnit.SECONDS.toMinutes(seconds) % 60);
        // Only the seconds left over within the minute remain, so 3725 gives sec 5 and minutes 2.
        long sec = (TimeUnit.SECONDS.toSeconds(seconds) % 60);

        long hours = (TimeUnit.SECONDS.toHours(seconds) % 24);
        if (hours > 0) {
            return(String.format("%02d:%02d:%02d", hours, minutes, sec));
        } else {
            return(String.format("%02d:%02d", minutes, sec));
        }
    }

    /**
     * Same breakdown as getDurationBreakdown but with unpadded numbers and words: 3725 gives "1
     * hours 2 mins 5 secs", 125 gives "2 mins 5 secs". Hours wrap at 24 here too.
     */
    public static String getDurationBreakdownInText(long seconds)
    {
        if(seconds < 0)
        {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }

        long minutes = (TimeUnit.SECONDS.toMinutes(seconds) % 60);
        long sec = (TimeUnit.SECONDS.toSeconds(seconds) % 60);
        long hours = (TimeUnit.SECONDS.toHours(seconds) % 24);

        if (hours > 0) {
            return (String.format("%d hours %d mins %d secs", hours, minutes, sec));
        } else {
            return (String.format("%d mins %d secs", minutes, sec));
        }
    }

    /**
     * An empty stored string is reported as null, so callers can treat "no saved language" and
     * "blank language" the same way.
     */
    public static String getSavedLanguageOption(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        String langValue = appSharedPref.getValue_string("LANG_KEY");
        if(langValue.length() > 0){
            return langValue;
        }
        return null;
    }

    public static void saveLanguageOption(Context context,String lang){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_string("LANG_KEY",lang);
    }

    public static void saveSoundItemIndex(Context context,int id){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_int("SOUND_INDEX_KEY",id);
    }

    public static int getSoundItemIndex(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        int id = appSharedPref.getValue_int("SOUND_INDEX_KEY");
        return id;
    }

    /**
     * If no activity can handle the URL, the ActivityNotFoundException is swallowed and nothing
     * happens, so callers get no failure signal.
     */
    public static void openPlayStore(Context context, String url){
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    public static void openWebLink(Context context, String url){
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent with only the recipient filled in and shows a
     * chooser; a missing handler is ignored silently.
     */
    public static void composeMailBy(Context context, String emailAddress, int resId){
        try
        {
            String[] TO = {emailAddress};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

            context.startActivity(Intent.createChooser(emailIntent, "Send mail"));

        }
        catch (ActivityNotFoundException ex)
        {
        }
    }

    public static void saveTimerStartTime(Context context, String timeVal){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_string("SAVE_TIMER_START_TIME",timeVal);
    }

    public static String getTimerStartTime(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        String lastStartTime =  appSharedPref.getValue_string("SAVE_TIMER_START_TIME");
        return lastStartTime;
    }

    public static void setFirstTimeLaunch(Context context, boolean val){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_bool("IS_FIRST_TIME_LAUNCH",val);
    }

    /**
     * Defaults to true when nothing is stored, so a fresh install counts as a first launch until
     * setFirstTimeLaunch(false) is called.
     */
    public static boolean isFirstTimeLaunch(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        boolean isFirstTime =  appSharedPref.getValue_bool("IS_FIRST_TIME_LAUNCH",true);
        return isFirstTime;
    }

    /**
     * Counter that returns true on every tenth call: stored values 1 to 9 are incremented and give
     * false, and a stored 10 is reset to 1 and gives true. So from 9 the next call stores 10, and
     * the call after that returns true.
     */
    public static boolean isRateAppOption(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        int index = appSharedPref.getValue_int("RATE_APP_INDEX_KEY");
        // 99 is the sentinel written by setRateAppOptionDone; it must be checked before the >= 10
        // test, or 99 would be reset to 1 and the prompt would come back.
        if(index == 99){
            return false;
        }
        if(index >= 10){
            appSharedPref.setValue_int("RATE_APP_INDEX_KEY",1);
            return true;
        }
        index++;
        appSharedPref.setValue_int("RATE_APP_INDEX_KEY",index);
        return false;
    }

    public static void setRateAppOptionDone(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_int("RATE_APP_INDEX_KEY",99);
    }

    public static void saveTimerStartTimeInMillis(Context context, long timeVal){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_long("SAVE_TIMER_START_TIME_IN_MILLIS",timeVal);
    }

    public static long getTimerStartTimeInMillis(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        long lastStartTime =  appSharedPref.getValue_long("SAVE_TIMER_START_TIME_IN_MILLIS",0);
        return lastStartTime;
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures directory, using a timestamped
     * name so repeated shares do not overwrite each other. PNG is lossless, so the quality value
     * 70 has no effect. Returns null if the write fails.
     */
    public static Uri getLocalBitmapUri(Context context,Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static Spanned getHtmlTxt(String txt){
        return Html.fromHtml(txt);
    }

    public static String getCommaSepStr(ArrayList<String> input){
        return TextUtils.join(",", input);
    }

    public static void writeConsoleLog(String txt){
        System.out.println(txt);
    }

    public static void createDirectory(String path){
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * A directory goes through the recursive delete, and a plain file is deleted directly; the
     * return value reports whether the final delete succeeded.
     */
    public static boolean removeFile(String path){
        boolean isDeleted = false;
        File file = new File(path);
        if (file.isDirectory())
            isDeleted = deleteNonEmptyDir(file);
        else
            isDeleted = file.delete();
        return isDeleted;
    }

    /**
     * Also works on a plain file, because deleteNonEmptyDir falls through to file.delete() when
     * the path is not a directory.
     */
    public static boolean removeDirectory(String path){
        boolean isRemoved = false;
        File file = new File(path);
        isRemoved = deleteNonEmptyDir(file);
        return isRemoved;
    }

    /**
     * Depth-first: children are deleted before their parent. The first child that fails stops the
     * walk and returns false, which can leave the directory partly emptied.
     */
    public static boolean deleteNonEmptyDir(File file) {
        // Empty the directory if its a directory.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                boolean success = deleteNonEmptyDir(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }

        // Delete the file
        return file.delete();
    }

    public static boolean isFileOrDirExist(String path){
        File f = new File(path);
        return f.exists();
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    public static String getResStringBy(Context context, int resInt){
        return context.getResources().getString(resInt);
    }

    /**
     * A newline is appended after every line, including the last. If the file is missing or
     * unreadable, the IOException is swallowed and the text gathered so far (often "") is
     * returned.
     */
    public static String readTextFile(String path) {
        File f = new File(path);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
        }

          return text.toString();
    }

    // Reports support based on the compass feature on API 19 and above
    public static boolean isCompassSensorSupported(Context context){
        // Any exception from the package manager check also leaves this false.
        boolean isSupported = false;
        try {
            if (Build.VERSION.SDK_INT >= 19
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                isSupported = true;
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    public static Uri getAlbumArtUri(long albumId)
    {
        return ContentUris.withAppendedId(Uri.parse
                ("content://media/external/audio/albumart"), albumId);

    }

    public static final String makeShortTimeString(final Context context, long secs) {
        long hours, mins;

        // Splits seconds into parts: 3725 gives hours 1, then secs 125, mins 2 and secs 5.
        hours = secs / 3600;
        secs %= 3600;
        mins = secs / 60;
        secs %= 60;

        // The short format resource is chosen when hours is zero; both resources receive all three
        // values.
        final String durationformat = context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);

        String songDuration = String.format(durationformat, hours, mins, secs);
        if(songDuration == null){
            songDuration = "0.0";
        }
        return songDuration;
    }

    /**
     * COMPLEX_UNIT_PX performs no scaling, so the given int is returned unchanged as a pixel
     * count.
     */
    public static int getDimensionInPixel(Context context, int resInt){
        return  (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, resInt, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it returns
     * false at once, and any request (code 45) is answered later in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Activity activity, boolean shouldRequest) {
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        }
        if(shouldRequest){
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 45);
        }
        return false;
    }

    /**
     * Asks for one permission at a time with request code 47: write is requested only once read is
     * granted, so getting both can take two rounds of calls.
     */
    public static boolean checkAndRequestContactsPermissions(Activity activity) {
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);


        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_CONTACTS},
                    47);
            return false;
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_CONTACTS},
                    47);
            return false;
        }
        return true;
    }

    /**
     * Both values are truncated to whole seconds before dividing: 45500 ms of 180000 ms gives 45 /
     * 180, which is 25.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;

        // calculating percentage
        double percentage = (((double)currentSeconds) / totalSeconds) * 100;

        // return percentage
        return (int) percentage;
    }

        /**
         * Function to change progress to timer
         * @param progress - progress in percent
         * @param totalDuration
         * returns current duration in milliseconds
         * */
        public static int progressToTimer(int progress, int totalDuration) {
            int currentDuration = 0;
            // Truncates to whole seconds first: progress 50 with 200500 ms gives 200 s, then 100
            // s, returned as 100000 ms.
            totalDuration = totalDuration / 1000;
            currentDuration = (int) ((((double)progress) / 100) * totalDuration);
            return currentDuration * 1000;
        }

    /**
     * The id is a raw resource entry name, as produced by getRingToneList. The duration comes from
     * the file's metadata as a millisecond string, and may be null if the file has none.
     */
    public static String readAudioDuration(Context context, String id) {
// Uri and path
        Uri trackUri = Uri.parse("android.resource://" + getPackageName(context) + "/raw/"+id);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context, trackUri);
        String audioDurationAsString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { mediaMetadataRetriever.release(); } catch (IOException e) { }

        return audioDurationAsString;
    }

    public static ArrayList<String> getFavItemList(Context context){
        AppSharedPref appSharedPref = new AppSharedPref(context);
        ArrayList<String> favNameList = appSharedPref.getValue_list("FAV_LIST");
        return favNameList;
    }

    /**
     * Toggles membership: a name that is absent is appended, and a name that is present is
     * removed. The whole list is then written back.
     */
    public static void saveFavItem(Context context, String fileName){
        ArrayList<String> favItemList;

        AppSharedPref appSharedPref = new AppSharedPref(context);
        favItemList = appSharedPref.getValue_list("FAV_LIST");
        if(!favItemList.contains(fileName)){
            favItemList.add(fileName);
        }else {
            favItemList.remove(fileName);
        }
        appSharedPref = new AppSharedPref(context);
        appSharedPref.setValue_list("FAV_LIST",favItemList);
    }

    public static boolean isFavItem(Context context,  String fileName){
        ArrayList<String> favItemList ;

        AppSharedPref appSharedPref = new AppSharedPref(context);
        favItemList = appSharedPref.getValue_list("FAV_LIST");
        return favItemList.contains(fileName);
    }

    /**
     * Copies in chunks of up to 1 MiB until end of stream; neither stream is closed, so the caller
     * owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Indexes match the order of getTimerIntervalList, so index 6 ("1 hour") gives 3600 seconds.
     * Any index outside 0 to 10 falls back to 10 seconds.
     */
    public static int getTimerValueBy(int index){

        switch (index){
            case 0:
                return 2 * 60;
            case 1:
                return 10 * 60;
            case 2:
                return 15 * 60;
            case 3:
                return 20 * 60;
            case 4:
                return 30 * 60;
            case 5:
                return 45 * 60;
            case 6:
                return 1 * 3600;
            case 7:
                return 2 * 3600;
            case 8:
                return 3 * 3600;
            case 9:
                return 4 * 3600;
            case 10:
                return 5 * 3600;
            default:
                return 10;
        }
    }
    public static ArrayList<String> getTimerIntervalList(){
        ArrayList<String> retIntervalList = new ArrayList<String>();
        retIntervalList.add("2 mins");
        retIntervalList.add("10 mins");
        retIntervalList.add("15 mins");
        retIntervalList.add("20 mins");
        retIntervalList.add("30 mins");
        retIntervalList.add("45 mins");
        retIntervalList.add("1 hour");
        retIntervalList.add("2 hours");
        retIntervalList.add("3 hours");
        retIntervalList.add("4 hours");
        retIntervalList.add("5 hours");

        return retIntervalList;
    }

    // Get Data

    public ArrayList<SongsItem> getRingToneList(Context context){

        // A cached non-empty list is returned as is. A non-null but empty list is refilled in
        // place rather than replaced.
        if(arrSongsList != null && arrSongsList.size()>0){
            return arrSongsList;
        }else if(arrSongsList == null){
            arrSongsList = new ArrayList<>();
        }

        ArrayList<SongsItem> songList = new ArrayList<>();
        ArrayList<items> arritems= new ArrayList<items>();

        arritems.add(new items(R.string.sound1,R.raw.sound1));
        arritems.add(new items(R.string.sound2,R.raw.sound2));
        arritems.add(new items(R.string.sound3,R.raw.sound3));
        arritems.add(new items(R.string.sound4,R.raw.sound4));
        arritems.add(new items(R.string.sound5,R.raw.sound5));
        arritems.add(new items(R.string.sound6,R.raw.sound6));
        arritems.add(new items(R.string.sound7,R.raw.sound7));
        arritems.add(new items(R.string.sound8,R.raw.sound8));
        arritems.add(new items(R.string.sound9,R.raw.sound9));
        arritems.add(new items(R.string.sound10,R.raw.sound10));
        arritems.add(new items(R.string.sound11,R.raw.sound11));
        arritems.add(new items(R.string.sound12,R.raw.sound12));
        arritems.add(new items(R.string.sound13,R.raw.sound13));
        arritems.add(new items(R.string.sound14,R.raw.sound14));
        arritems.add(new items(R.string.sound15,R.raw.sound15));
        arritems.add(new items(R.string.sound16,R.raw.sound16));
        arritems.add(new items(R.string.sound17,R.raw.sound17));
        arritems.add(new items(R.string.sound18,R.raw.sound18));
        arritems.add(new items(R.string.sound19,R.raw.sound19));
        arritems.add(new items(R.string.sound20,R.raw.sound20));
        arritems.add(new items(R.string.sound21,R.raw.sound21));
        arritems.add(new items(R.string.sound22,R.raw.sound22));
        arritems.add(new items(R.string.sound23,R.raw.sound23));
        arritems.add(new items(R.string.sound24,R.raw.sound24));
        arritems.add(new items(R.string.sound25,R.raw.sound25));
        arritems.add(new items(R.string.sound26,R.raw.sound26));
        arritems.add(new items(R.string.sound27,R.raw.sound27));
        arritems.add(new items(R.string.sound28,R.raw.sound28));
        arritems.add(new items(R.string.sound29,R.raw.sound29));
        arritems.add(new items(R.string.sound30,R.raw.sound30));
        arritems.add(new items(R.string.sound31,R.raw.sound31));
        arritems.add(new items(R.string.sound32,R.raw.sound32));
        arritems.add(new items(R.string.sound33,R.raw.sound33));
        arritems.add(new items(R.string.sound34,R.raw.sound34));
        arritems.add(new items(R.string.sound35,R.raw.sound35));
        arritems.add(new items(R.string.sound36,R.raw.sound36));
        arritems.add(new items(R.string.sound37,R.raw.sound37));


        for (int i = 0; i < arritems.size(); i++) {
              // getResourceName returns "package:raw/entry", so splitting on "/" keeps the entry
              // name (such as "sound1") that readAudioDuration later turns back into a raw
              // resource URI.
              songList.add(new SongsItem(context.getString(arritems.get(i).getTextname()),"0",context.getResources().getResourceName(arritems.get(i).getFileraw()).split("/")[1]));
        }
        arrSongsList.addAll(songList);
        System.out.println("Total items count "+arrSongsList.size());
        Log.d("response","getRingToneList: "+"Total items count "+arrSongsList.size());

        // Starts the duration lookup in the background, so the list is returned before its
        // durations are filled in.
        calculateRTDuration(context, arrSongsList);

        return arrSongsList;
    }


    private void calculateRTDuration(final Context context,
                                                 final ArrayList<SongsItem> songList) {
        // Runs on a plain thread with no synchronisation; each item's mDuration is assigned as
        // soon as its metadata has been read.
        new Thread(new Runnable() {
            public void run() {
                int size = songList.size();
                for (int i = 0; i < size; i++) {
                    SongsItem audioItem = songList.get(i);
                    String duration = AppSongs.readAudioDuration(context,audioItem.getFileName());
                    audioItem.mDuration = duration;
                }
            }
        }).start();
    }

}
