/*
 * Lists recorded video files with a first-frame thumbnail, duration and size, and tracks one
 * selected row. Callers fill the list with addVideoRecording and mark a row through
 * setSelectedPosition or a tap. They then call deleteSelectedFile or removeSelectedListItem, and
 * both act on that selected index and reset it to -1. Each selection change queues
 * notifyDataSetChanged through mapView.post, so the list redraws on the view's thread. Files whose
 * metadata cannot be read yet are shown as recordings in progress and cannot be tapped.
 */
package com.galdetix.android.checkpoints.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdetix.android.checkpoints.objects.SelectableFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.maps.MapView;

import java.io.IOException;
import java.util.ArrayList;

public class RecordingsAdapter extends BaseAdapter {

    private static final String TAG = "RecordingsAdapter";
    private static final int THUMBNAIL_SIZE = 64;
    private ArrayList<SelectableFile> videoRecordings = new ArrayList<>();
    private LayoutInflater inflater;
    private MapView mapView;
    private Resources resources;
    /**
     * -1 means no row is selected; no row position equals it, so nothing is highlighted.
     */
    private int selectedPosition = -1;
    private ISelectedRecording listener;

    public RecordingsAdapter(LayoutInflater inflater, MapView mapView, Resources resources, ISelectedRecording listener) {

        this.inflater = inflater;
        this.mapView = mapView;
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * clear and addVideoRecording change the list without notifying, so the rows update only on
     * the next notifyDataSetChanged.
     */
    public void clear() {
        videoRecordings.clear();
    }

    /**
     * Returns the live backing list, so changes made through it affect the adapter directly.
     */
    public ArrayList<SelectableFile> getVideos() {
        return videoRecordings;
    }

    public void addVideoRecording(SelectableFile video) {
        videoRecordings.add(video);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Requires a valid selection, because getItem throws when selectedPosition is -1. The row is
     * dropped only if the file was actually deleted, and the selection is cleared either way.
     */
    public void deleteSelectedFile() {
        SelectableFile file = getItem(selectedPosition);
        if(file.getFile().delete()) {
            videoRecordings.remove(selectedPosition);
        }
        selectedPosition = -1;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Drops the selected row but leaves its file on disk; it also requires a valid selection.
     */
    public void removeSelectedListItem() {
        videoRecordings.remove(selectedPosition);
        selectedPosition = -1;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    @Override
    public int getCount() {
        return videoRecordings.size();
    }

    @Override
    public SelectableFile getItem(int position) {
        return videoRecordings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resources.getLayout(R.layout.recording_list_item), parent, false);
        }
        final SelectableFile videoRecording = videoRecordings.get(position);
        TextView videoName = convertView.findViewById(R.id.videoName);
        ImageView thumbnailView = convertView.findViewById(R.id.thumbnail);
        TextView recordingSize = convertView.findViewById(R.id.filesize);
        TextView videoLength = convertView.findViewById(R.id.videoLength);
        // A new retriever on each bind reads the duration and the frame at time 0 from the file.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // Any failure here falls to the catch, and the row is shown as in progress; an unreadable
        // file or a null duration that makes parseLong throw both end up there.
        try {
            mediaMetadataRetriever.setDataSource(videoRecording.getFile().getAbsolutePath());
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Bitmap thumbNail = mediaMetadataRetriever.getFrameAtTime(0);

            thumbnailView.setImageBitmap(thumbNail);
            videoLength.setText(CheckPointUtils.convertMillisecondsToHoursMinutesSeconds(Long.parseLong(time)));
            videoLength.setTextColor(Color.GREEN);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoRecordingSelected(videoRecording, position);
                    // The listener gets the position captured at bind time, and the highlight
                    // follows on the queued refresh.
                    selectedPosition = position;
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecordingsAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });
            recordingSize.setVisibility(View.VISIBLE);
            recordingSize.setText(CheckPointUtils.getSizeString(videoRecording.getFile().length(), false));

        } catch(Exception e) {
            Log.d(TAG, "Video not Ready Yet" + e);
            // A recycled row may still hold another recording's thumbnail and click listener.
            thumbnailView.setImageBitmap(null);
            convertView.setOnClickListener(null);
            recordingSize.setVisibility(View.GONE);
            videoLength.setText("Recording in Progress");
            videoLength.setTextColor(Color.RED);
        }
        // release() runs whether the metadata read succeeded or failed; its IOException is only
        // logged.
        try {
            mediaMetadataRetriever.release();
        } catch(IOException e) {
            Log.d(TAG, "mediaMetadataRetriever IOException: " + e);
        }
        videoName.setText(videoRecording.getFile().getName());
        // Set on every bind, so a recycled row does not keep another row's selection color.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(Color.parseColor("#000080"));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
