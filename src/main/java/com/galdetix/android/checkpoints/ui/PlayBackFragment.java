/*
 * Plays a list of local video files on a SurfaceView, one MediaPlayer at a time, with play and
 * pause, previous and next that wrap around the list, a seek bar, and a playback speed read from
 * shared preferences. A caller must run initialize before the view is created, because
 * onCreateView reads the inflater, resources, preferences and list that initialize stores.
 * surfaceCreated and displayNewVideo each build a player and prepare it asynchronously. onPrepared
 * then starts it through toggleMediaPlayer, and startSeekBarUpdateThread polls the position every
 * 500 ms while the state is PLAYING. The state field is static, so every instance shares it, and
 * onDestroy resets it.
 */
package com.galdetix.android.checkpoints.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.checkpoints.objects.IOnPreferenceChangedCallback;
import com.galdetix.android.checkpoints.objects.SelectableFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointDialogUtils;
import com.galdetix.android.maps.MapView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PlayBackFragment extends Fragment implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, SurfaceHolder.Callback2 {

    private static final String TAG = "PlayBackFragment";

    private Context context;
    private Resources resources;
    private MapView mapView;
    private LayoutInflater pluginInflater = null;
    private SharedPreferences sharedPreferences;
    private FilesFragment.TabState currentTab;
    private File videoToPlay;
    private ArrayList<SelectableFile> videos;

    // State Vars
    private static final int MEDIA_PLAYER_STATE_STOPPED = 0;
    private static final int MEDIA_PLAYER_STATE_PREPARED = 1;
    private static final int MEDIA_PLAYER_STATE_PLAYING = 2;
    private static final int MEDIA_PLAYER_STATE_PAUSED = 3;
    /**
     * Static, so one value is shared by all instances of this fragment. It is STOPPED from the
     * moment a player is created until onPrepared, PREPARED after that, and then PLAYING or PAUSED
     * as toggleMediaPlayer, changePlayBackSpeed and onCompletion set it.
     */
    private static int mediaPlayerCurrentState = MEDIA_PLAYER_STATE_STOPPED;
    /**
     * Zero-based position in videos of the video the labels show and the player loads; nextVideo
     * and previousVideo keep it within 0 to size minus one.
     */
    private int currentIndex;
    /**
     * Held as a double so the percent division is not integer division: 15000 / 60000 gives 0.25
     * here, where int division would give 0.
     */
    private double duration;

    private RelativeLayout surfaceViewContainer;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private ImageButton playStopPlayBtn;
    private BitmapDrawable play;
    private BitmapDrawable stop;
    private BitmapDrawable playDisabled;
    private Handler seekbarHandler;
    private ProgressBar progressBar;
    private TextView videoStatus;
    private Button speed;
    private SeekBar seekbar;
    private TextView title;
    private TextView index;
    private SurfaceHolder surfaceHolder;

    public PlayBackFragment() {
    }

    /**
     * Stores everything onCreateView and the playback methods read, so it must run before the
     * fragment's view is created. The video list must be non-empty, since each player reads the
     * entry at currentIndex.
     */
    public void initialize(Context context, MapView mapView, LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences,
            File video, ArrayList<SelectableFile> videos, int currentIndex, FilesFragment.TabState tabState) {
        this.context = context;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        this.videoToPlay = video;
        this.videos = videos;
        this.currentIndex = currentIndex;
        this.currentTab = tabState;
    }

    /**
     * Calls onDestroy directly so the player is stopped and released, and the shared state reset,
     * before the fragment is replaced. The new FilesFragment gets the same collaborators and the
     * tab this fragment was opened from.
     */
    private void showNewFilesView() {
        onDestroy();
        Fragment filesFragment = new FilesFragment();
        ((FilesFragment) filesFragment).initialize(context, mapView, pluginInflater, resources, sharedPreferences, currentTab);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.playbackFragmentContainer, filesFragment);
        ft.commit();
    }

    /**
     * In STOPPED nothing happens, so a press while a player is still preparing is ignored.
     * PREPARED or PAUSED starts playback, and PLAYING pauses it.
     */
    private void toggleMediaPlayer() {
        Log.d(TAG, "toggle button pressed");
        if (mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PREPARED
                || mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PAUSED) {
            mediaPlayer.start();
            mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PLAYING;
            playStopPlayBtn.setImageDrawable(stop);
            videoStatus.setVisibility(View.GONE);
            surfaceViewContainer.setVisibility(View.VISIBLE);
            startSeekBarUpdateThread();
            // The speed button stays disabled during playback. Only a pause, here or in
            // onCompletion, enables it again, so the speed dialog is reached only while the player
            // is not playing.
            speed.setEnabled(false);
        } else if (mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
            mediaPlayer.pause();
            mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PAUSED;
            playStopPlayBtn.setImageDrawable(play);
            speed.setEnabled(true);
        }
    }

    /**
     * Each call makes a new Handler and stores it in seekbarHandler. The runnable reposts itself
     * through that field, so a running chain continues on the newest handler.
     */
    private void startSeekBarUpdateThread() {
        int max = seekbar.getMax();
        Log.d(TAG, "Max Value: " + max);

        duration = mediaPlayer.getDuration();
        Log.d(TAG, "Duration: " + duration);

        seekbarHandler = new Handler();
        seekbarHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && duration > 0) {
                    // The seek bar update is posted through the map view so it runs on that view's
                    // UI thread.
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer != null) {
                                double currentPosition = mediaPlayer.getCurrentPosition();
                                Log.d(TAG, "Current Position: " + currentPosition);
                                // Progress is a percent of the duration: at 15000 ms of a 60000 ms
                                // video, 15000 / 60000 * 100 = 25.
                                double percent = (currentPosition / duration) * 100;
                                Log.d(TAG, "Percent " + percent);
                                seekbar.setProgress((int) percent);
                                Log.d(TAG, "Updating Seekbar " + (int) percent);
                            }
                        }
                    });
                }

                // The chain ends at the first tick after the state leaves PLAYING, so a pause or a
                // new video stops polling without removing callbacks.
                if (mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
                    seekbarHandler.postDelayed(this, 500);
                }
            }
        }, 500);

    }

    private void nextVideo() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Wraps past the end: with three videos, index 2 goes to 0.
        if (currentIndex + 1 > videos.size() - 1) {
            currentIndex = 0;
        } else {
            currentIndex += 1;
        }

        displayNewVideo();

    }

    private void previousVideo() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Wraps before the start: with three videos, index 0 goes to 2.
        if (currentIndex - 1 < 0) {
            currentIndex = videos.size() - 1;
        } else {
            currentIndex -= 1;
        }

        displayNewVideo();
    }

    /**
     * The dialog saves the chosen speed to preferences and then calls this callback. The button
     * text always updates. A change made while STOPPED only changes the text, because the
     * preparing player already read the speed before prepareAsync.
     */
    private void changePlayBackSpeed() {
        IOnPreferenceChangedCallback preferenceChangedCallback = new IOnPreferenceChangedCallback() {
            @Override
            public void onPreferenceChanged() {
                String speedFactor = sharedPreferences.getString("checkpoint_playback_speed", "1.0");
                final float newSpeed = Float.parseFloat(speedFactor);
                speed.setText(speedFactor);
                // The code treats setting a speed on a prepared or paused player as starting it,
                // so it marks the state PLAYING and updates the controls and polling the way
                // toggleMediaPlayer does.
                if (mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PREPARED
                        || mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PAUSED) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(newSpeed));
                    mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PLAYING;
                    playStopPlayBtn.setImageDrawable(stop);
                    videoStatus.setVisibility(View.GONE);
                    surfaceViewContainer.setVisibility(View.VISIBLE);
                    startSeekBarUpdateThread();
                    speed.setEnabled(false);
                }
            }
        };

        CheckPointDialogUtils.showPlayBackSpeedDialog(context, mapView, resources, sharedPreferences, preferenceChangedCallback);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void displayNewVideo() {
        // Pausing first through toggleMediaPlayer switches the button back to play and enables
        // speed before the old player is released.
        if (mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PLAYING) {
            toggleMediaPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The new player reuses the same surface holder. If setup fails, the error is only logged
        // and onPrepared never runs for this player. Until onPrepared, the state is STOPPED and
        // play is disabled, so nothing acts on the preparing player.
        this.mediaPlayer = new MediaPlayer();
        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_STOPPED;
        playStopPlayBtn.setImageDrawable(playDisabled);
        playStopPlayBtn.setEnabled(false);
        String speedFactor = sharedPreferences.getString("checkpoint_playback_speed", "1.0");
        final float newSpeed = Float.parseFloat(speedFactor);
        this.mediaPlayer.setDisplay(surfaceHolder);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        final File video = videos.get(currentIndex).getFile();
        try {
            surfaceHolder.setFixedSize(360, 240);
            this.mediaPlayer.setDataSource(video.getAbsolutePath());
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The speed from preferences is applied before preparation, so each newly loaded video
            // plays at the saved speed.
            this.mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(newSpeed));
            Log.d(TAG, "Speed: " + mediaPlayer.getPlaybackParams().getSpeed());
            this.mediaPlayer.prepareAsync();
            Log.d(TAG, "preparing");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Illegal State setting up the video source: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Error setting up the video source: " + e);
        }

        mapView.post(new Runnable() {
            @Override
            public void run() {

                title.setText(video.getName());
                // Shown one-based: currentIndex 0 in a list of three reads "1 of 3".
                index.setText((currentIndex + 1) + " of " + videos.size());

            }
        });

    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // setDisplay needs a live surface, so the first player is built here rather than in
        // onCreateView. It plays the video the labels show, videos.get(currentIndex), which is
        // videoToPlay until next or previous is pressed. A surface created again, after the app
        // returns from the background, replaces the earlier player, which is released first.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = new MediaPlayer();
        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_STOPPED;
        playStopPlayBtn.setImageDrawable(playDisabled);
        playStopPlayBtn.setEnabled(false);
        this.mediaPlayer.setDisplay(surfaceHolder);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        String speedFactor = sharedPreferences.getString("checkpoint_playback_speed", "1.0");
        final float newSpeed = Float.parseFloat(speedFactor);
        try {
            surfaceHolder.setFixedSize(360, 240);
            this.mediaPlayer.setDataSource(videos.get(currentIndex).getFile().getAbsolutePath());
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(newSpeed));
            Log.d(TAG, "Speed: " + mediaPlayer.getPlaybackParams().getSpeed());
            this.mediaPlayer.prepareAsync();
            Log.d(TAG, "preparing");
        } catch (IllegalStateException e) {
            Log.e(TAG, "Illegal State setting up the video source: " + e);
        } catch (IOException e) {
            Log.e(TAG, "Error setting up the video source: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Hides the loading spinner shown by next or previous and enables play. The
        // toggleMediaPlayer call at the end then starts the video at once, so the "Prepared"
        // status is hidden again straight away.
        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PREPARED;
        progressBar.setVisibility(View.GONE);
        videoStatus.setVisibility(View.VISIBLE);
        videoStatus.setText("Video Playback Prepared");
        playStopPlayBtn.setImageDrawable(play);
        playStopPlayBtn.setEnabled(true);
        seekbar.setProgress(0);
        toggleMediaPlayer();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "playback completed");
        seekbar.setProgress(100);
        // The player is paused and marked PAUSED rather than stopped, so the next play press goes
        // through toggleMediaPlayer's start branch. The bar is forced to 100 because the last poll
        // may have fallen short of the end.
        mediaPlayer.pause();
        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_PAUSED;
        playStopPlayBtn.setImageDrawable(play);
        speed.setEnabled(true);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "Progress changed: " + progress);
        // Only user drags seek. Calls to setProgress from the polling loop and from onPrepared
        // also land here, and without this check they would seek the player too.
        if (fromUser) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()
                        || mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PREPARED
                        || mediaPlayerCurrentState == MEDIA_PLAYER_STATE_PAUSED) {
                    Log.d(TAG, "Seeking");
                    // Turns the percent back into milliseconds: progress 25 on a 60000 ms video
                    // seeks to 25 * 600 = 15000.
                    mediaPlayer.seekTo((int) (progress * (duration / 100)));
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "tracking started");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "tracking stopped");
    }

    @Override
    public void onClick(View v) {
        // Every button in the layout shares this one listener and is told apart by view id; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.back:
                showNewFilesView();
                break;
            case R.id.previous:
                previousVideo();
                break;
            case R.id.next:
                nextVideo();
                break;
            case R.id.playStopPlay:
                toggleMediaPlayer();
                break;
            case R.id.playbackSpeed:
                changePlayBackSpeed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // Setting the field to null makes the polling runnables' null checks skip any tick
            // still queued.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The shared state and the seekbar chain end with this fragment.
        mediaPlayerCurrentState = MEDIA_PLAYER_STATE_STOPPED;
        if (seekbarHandler != null) {
            seekbarHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container held before, so this view replaces it instead of stacking
        // on top of it.
        container.removeAllViews();
        // Inflated with the inflater and resources from initialize rather than the inflater passed
        // in, so the layout and button images come from those.
        View mainView = pluginInflater.inflate(R.layout.playback_fragment_view, null);

        // Start Buttons
        this.play = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.video_play));
        this.stop = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.video_stop));
        this.playDisabled = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.video_play_disabled));
        Button backBtn = mainView.findViewById(R.id.back);
        Button previous = mainView.findViewById(R.id.previous);
        Button next = mainView.findViewById(R.id.next);
        speed = mainView.findViewById(R.id.playbackSpeed);
        String speedAmount = sharedPreferences.getString("checkpoint_playback_speed", "1.0");
        speed.setText(speedAmount);
        backBtn.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        speed.setOnClickListener(this);

        title = mainView.findViewById(R.id.title);
        index = mainView.findViewById(R.id.index);

        progressBar = mainView.findViewById(R.id.videoProgressBar);
        videoStatus = mainView.findViewById(R.id.videoStatus);
        seekbar = mainView.findViewById(R.id.videoSeek);
        seekbar.setOnSeekBarChangeListener(this);

        // The labels start at videoToPlay, which is expected to be videos.get(currentIndex), the
        // entry surfaceCreated loads.
        title.setText(videoToPlay.getName());
        index.setText((currentIndex + 1) + " of " + videos.size());

        this.playStopPlayBtn = mainView.findViewById(R.id.playStopPlay);
        playStopPlayBtn.setImageDrawable(playDisabled);
        playStopPlayBtn.setOnClickListener(this);
        // Play stays disabled until onPrepared, because no player exists until surfaceCreated
        // runs.
        playStopPlayBtn.setEnabled(false);

        surfaceViewContainer = mainView.findViewById(R.id.surfaceViewContainer);

        // Video surface; playback is set up once the surface exists
        this.surfaceView = mainView.findViewById(R.id.surfaceView);
        this.surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Draws the video surface above the rest of the window.
        surfaceView.setZOrderOnTop(true);

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

}
