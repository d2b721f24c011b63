/*
 * Shows each SongsItem as a music_item row, and lets rows and their menu button react to taps. A
 * missing duration is read on a background thread and written back into the shared SongsItem, so
 * later binds show it at once. A tap on the row body sends its adapter position to
 * MainActivity.onItemClicked, while the menu button pauses playback and opens RTDtlsActivity with
 * the item. Playback state lives on the items themselves: isPlayingState and progressValue decide
 * what a bind shows, and updateProgressVal changes one of them and rebinds that row.
 */
package com.cymetec.islamicringtunes.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymetec.islamicringtunes.R;
import com.cymetec.islamicringtunes.model.SongsItem;
import com.cymetec.islamicringtunes.ui.activities.MainActivity;
import com.cymetec.islamicringtunes.ui.activities.RTDtlsActivity;
import com.cymetec.islamicringtunes.utils.AppSongs;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.io.IOException;
import java.util.ArrayList;

public class RTItemAdapter extends RecyclerView.Adapter<RTItemAdapter.ItemHolder> {
    public MainActivity activity;
    private ArrayList<SongsItem> dataList;

    public RTItemAdapter(MainActivity activity, ArrayList<SongsItem> arrayList) {
        this.activity = activity;
        dataList = arrayList;
    }

    public RTItemAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RTItemAdapter.ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.music_item, viewGroup, false));
    }

    public void onBindViewHolder(final ItemHolder itemHolder, int position) {
        final SongsItem  songsItem = dataList.get(position);
        // Marks whose row this is, so a duration read for an earlier item lands only in its own row.
        itemHolder.tvTime.setTag(songsItem);

        // getDurationInSec is 0 both when mDuration is null or empty and when it is under 1000 ms,
        // e.g. "800" / 1000 = 0, so a clip shorter than a second is read again on every bind.
        if(songsItem.getDurationInSec() == 0) {
            calculateRTDuration(songsItem, itemHolder.tvTime);
        } else {
            itemHolder.tvTime.setText(AppSongs.makeShortTimeString(
                    activity.getApplicationContext(), songsItem.getDurationInSec()));
        }

        itemHolder.tvName.setText(songsItem.mSongsName);

        itemHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transitionToActivity(RTDtlsActivity.class,itemHolder,songsItem);
            }
        });

        // The progress ring only appears while the item is flagged as playing, and it shows the
        // last value stored by updateProgressVal.
        if(songsItem.isPlayingState) {
            itemHolder.btnRTProgress.setVisibility(View.VISIBLE);
            itemHolder.btnRTProgress.setProgress(songsItem.progressValue);
            itemHolder.btnPlay.setImageResource(R.drawable.pause_now_white);
        } else {
            itemHolder.btnRTProgress.setVisibility(View.GONE);
            itemHolder.btnPlay.setImageResource(R.drawable.play_now_white);
        }
    }

    // Reads the duration off the UI thread, then shows it
    private void calculateRTDuration(final SongsItem songsItem, final TextView textView) {
        // Every bind of an item whose duration is still unknown starts its own thread.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                songsItem.mDuration = AppSongs.readAudioDuration(activity,songsItem.getFileName());
                // The TextView may only be touched on the main thread, so the result is posted
                // back there, and shown only if the row still holds this item.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView.getTag() == songsItem) {
                            textView.setText(AppSongs.makeShortTimeString(
                                    activity.getApplicationContext(), songsItem.getDurationInSec()));
                        }
                    }
                });
            }
        });

        myThread.start();
    }

    private String readAudioDuration(Context context, String id) {
        Uri trackUri = Uri.parse("android.resource://" + AppSongs.getPackageName(context) + "/raw/" + id);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context, trackUri);
        String audioDurationAsString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { mediaMetadataRetriever.release(); } catch (IOException e) { }
        return audioDurationAsString;
    }

    /**
     * A null list counts as no rows rather than throwing.
     */
    public int getItemCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    /**
     * Gives the first character of the item's name, e.g. "Adhan" gives "A"; a null or empty name
     * or an out-of-range position falls into the catch and gives "-".
     */
    public String getTextToShowInBubble(int position) {
        try {
            return String.valueOf(dataList.get(position).mSongsName.charAt(0));
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    public void updateData(ArrayList<SongsItem> arrayList) {
        dataList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Only layoutBody is registered with this listener; btnMenu gets its own listener in
     * onBindViewHolder.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout layoutBody;
        public ImageView btnMenu,btnPlay;
        public TextView tvName,tvTime;
        public CircleProgressbar btnRTProgress;

        public ItemHolder(View view) {
            super(view);
            layoutBody = view.findViewById(R.id.layoutBody);
            btnMenu = view.findViewById(R.id.btnMenu);
            btnPlay = view.findViewById(R.id.btnPlay);
            btnRTProgress = view.findViewById(R.id.btnAudioProgress);
            tvName = view.findViewById(R.id.tvName);
            tvTime = view.findViewById(R.id.tvTime);
            layoutBody.setOnClickListener(this);
        }

        public void onClick(View view) {
            if ( view.getId() != R.id.btnMenu) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while a data change is still
                // pending layout, and that value is passed on unchanged.
                activity.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * With 5 items, index 5 or more is ignored; a negative index passes the check, and the
     * exception thrown by get is caught and printed.
     */
    public void updateProgressVal(int indexToUpdate,int progressVal) {
        try {
            if(getItemCount() > indexToUpdate) {
                dataList.get(indexToUpdate).progressValue = progressVal;
                notifyItemChanged(indexToUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void transitionToActivity(Class cls, RTItemAdapter.ItemHolder itemHolder,SongsItem  rtItem) {
        startActivity(cls, null,rtItem);
    }

    private void startActivity(Class cls, Pair<View, String>[] sharedElements,SongsItem  rtItem) {
        Intent intent;
        // The pause is posted for 20 ms later on the calling thread's looper, so it runs after
        // startActivity has returned.
        stopPlaying();
        intent = new Intent(activity, cls);
        // The item travels as a Serializable extra under the key "item".
        intent.putExtra("item", rtItem);
        activity.startActivity(intent);
    }

    private void stopPlaying() {
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        activity.pause();
                    }
                },
                20);
    }
}
