/*
 * Lists the .mp3 files in the audio alert folder so the user can pick camera 1's alert sound. The
 * constructor scans the folder once and reads the current choice from preferences. getView shows
 * each file name and highlights the current choice. Its play button starts a preview, and tapping
 * the row passes the file to the ISelectedAudioFile listener. All rows share one MediaPlayer
 * field, so starting a preview or picking a file releases the previous player first.
 */
package com.galdetix.android.checkpoints.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;

public class AudioFilesAdapter extends BaseAdapter {

    private static final String TAG = "AudioFilesAdapter";

    private LayoutInflater inflater;
    /**
     * The list is filled once in the constructor and is not refreshed. Its order is whatever
     * listFiles returns, which is not sorted.
     */
    private ArrayList<File> audioFiles = new ArrayList<>();
    private MapView mapView;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;
    private String currentAudioAlertFile;
    private ISelectedAudioFile listener;
    private MediaPlayer mediaPlayer;


    /**************************** CONSTRUCTOR *****************************/

    public AudioFilesAdapter(LayoutInflater inflater, SharedPreferences sharedPreferences, MapView mapView, Resources resources, Context context, ISelectedAudioFile listener) {
        this.inflater = inflater;
        this.mapView = mapView;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.listener = listener;
        // When the preference is unset this is null, and then no row is highlighted, because
        // equals(null) is false.
        currentAudioAlertFile = sharedPreferences.getString("checkpoint_audio_alert_file_camera_1", null);

        File audioAlertFilesDir = CheckPointUtils.getAudioAlertFilesDir();
        File[] files = audioAlertFilesDir.listFiles();
        for (File file: files) {
            // The suffix match is case-sensitive, so a file named ALERT.MP3 or a sub-folder is
            // left out.
            if (file.isFile() && file.getName().endsWith(".mp3")) {
                audioFiles.add(file);
            }
        }
    }

    /**************************** INHERITED METHODS *****************************/

    @Override
    public int getCount() {
        return audioFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return audioFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row view is reused as it is, so every per-row setting below has to be
        // reapplied on each call.
        if (convertView == null){
            view = inflater.inflate(R.layout.audio_file_list_item,parent,false);
        }

        // The listeners are attached on every call so they capture this row's file, not the file a
        // recycled view was last bound to.
        final File audioFile = audioFiles.get(position);

        TextView fileNameTV = view.findViewById(R.id.audioFileNameTV);

        RelativeLayout container = view.findViewById(R.id.audioFileContainer);

        Button playBtn = view.findViewById(R.id.playButton);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing the previous player first means only one preview plays at a time, even
                // when it was started from another row.
                if (mediaPlayer != null){
                    mediaPlayer.release();
                }
                // The path is rebuilt from the alert folder and the file name, so it points to the
                // same file as audioFile.
                mediaPlayer = MediaPlayer.create(context,Uri.parse(CheckPointUtils.getAudioAlertFilesDir()+File.separator+audioFile.getName()));
                // create() returns null when the file cannot be played
                if (mediaPlayer != null){
                    // A preview that plays to its end frees its player, so leaving the list
                    // holds no player.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mediaPlayer.start();
                }
            }
        });

        fileNameTV.setText(audioFile.getName());


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a row stops any preview that is playing before the selection is
                // reported.
                if (mediaPlayer != null){
                    mediaPlayer.release();
                }
                listener.onAudioFileSelected(audioFile);
            }
        });
        // Only the file name is compared, because the preference stores a bare name such as
        // klaxon.mp3. Both branches set a colour, so a recycled view never keeps an old highlight.
        if (audioFile.getName().equals(currentAudioAlertFile)){
            container.setBackgroundColor(Color.parseColor("#000080"));
        }else{
            container.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }
}
