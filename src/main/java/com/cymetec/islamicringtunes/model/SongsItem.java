/*
 * Holds one tune's data: a name, a raw resource file name and a duration string in milliseconds,
 * plus playback flags the list adapter reads and sets. It is Serializable so it can be put into an
 * Intent. The three-argument constructor fills the name, duration and file name; the
 * eight-argument one fills the metadata fields instead and leaves mFileName null.
 */
package com.cymetec.islamicringtunes.model;

import android.content.Context;
import android.net.Uri;

import com.cymetec.islamicringtunes.utils.AppSongs;

import java.io.Serializable;

public class SongsItem implements Serializable {

    public String mSongsName;
    public String mFileName;
    public String mDuration;
    public String _ID,mArtistName,mAlbum,mPath,mAlbumId,mFileType;
    public boolean isPlayingState = false;
    public int progressValue = 0;

    public SongsItem(String mSongsName, String mDuration, String mFileName) {
        this.mSongsName = mSongsName;
        this.mDuration = mDuration;
        this.mFileName = mFileName;
    }

    public SongsItem(String _ID, String mSongsName, String mArtistName, String mDuration, String mAlbum, String mPath, String mAlbumId, String mFileType){
        this._ID = _ID;
        this.mSongsName = mSongsName;
        this.mArtistName = mArtistName;
        this.mDuration = mDuration;
        this.mPath = mPath;
        this.mAlbum = mAlbum;
        this.mAlbumId = mAlbumId;
        this.mFileType = mFileType;
    }

    public String getName() {
        return mSongsName;
    }

    public String getDuration() {
        // A null or empty duration reads as "0", so getDurationInSec gives 0 instead of failing.
        return (mDuration != null && mDuration.length() != 0) ? mDuration:"0";
    }

    public int getDurationInSec() {
        // Integer division drops the remainder, e.g. "185400" ms gives 185 s; text that is not a
        // whole number throws NumberFormatException.
        return Integer.parseInt(getDuration()) / 1000;
    }

    public long getItemId() {
        // Needs _ID to hold a number, which only the eight-argument constructor sets.
        return Long.parseLong(_ID);
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileNameWithExt() {
        return mFileName + ".mp3";
    }

    public Uri getUriBy(Context context) {
        return Uri.parse("android.resource://" + AppSongs.getPackageName(context) + "/raw/" + getFileName());
    }

    public int getSongResID(Context context) {
        // getIdentifier returns 0 when no raw resource has this name.
        return context.getResources().getIdentifier(getFileName(), "raw", context.getPackageName());
    }
}
