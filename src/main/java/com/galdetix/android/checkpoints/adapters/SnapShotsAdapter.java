/*
 * Lists snapshot image files with a small thumbnail, name and size, and tracks one selected row.
 * Callers fill the list with addSnapShot and select a row by tap or setSelectedPosition. They then
 * act on the selection with deleteSelectedFile or removeSelectedListItem, and both reset it to -1.
 * Selection changes queue notifyDataSetChanged through mapView.post, so redraws run on the view's
 * thread.
 */
package com.galdetix.android.checkpoints.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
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

import java.util.ArrayList;

public class SnapShotsAdapter extends BaseAdapter {

    private static final String TAG = "SnapShotsAdapter";
    private static final int THUMBNAIL_SIZE = 64;
    private ArrayList<SelectableFile> snapShots = new ArrayList<>();
    private LayoutInflater inflater;
    private MapView mapView;
    private Resources resources;
    /**
     * -1 means none is selected; deletes and removals need a valid index here.
     */
    private int selectedPosition = -1;
    private ISelectedSnapShot listener;

    public SnapShotsAdapter(LayoutInflater inflater, MapView mapView, Resources resources, ISelectedSnapShot listener) {

        this.inflater = inflater;
        this.mapView = mapView;
        this.resources = resources;
        this.listener = listener;
    }

    /**
     * clear and addSnapShot do not notify, so the rows change only on the next refresh.
     */
    public void clear() {
        snapShots.clear();
    }

    public ArrayList<SelectableFile> getSnapShots() {
        return snapShots;
    }

    public void addSnapShot(SelectableFile snapShot) {
        snapShots.add(snapShot);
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
     * With no selection getItem throws. The row is removed only when the file deletion succeeds,
     * and the selection resets regardless.
     */
    public void deleteSelectedFile() {
        SelectableFile file = getItem(selectedPosition);
        if(file.getFile().delete()) {
            snapShots.remove(selectedPosition);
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
     * Removes the row only and keeps the file on disk.
     */
    public void removeSelectedListItem() {
        snapShots.remove(selectedPosition);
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
        return snapShots.size();
    }

    @Override
    public SelectableFile getItem(int position) {
        return snapShots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(resources.getLayout(R.layout.snap_shot_list_item), parent, false);
        }

        final SelectableFile snapShot = snapShots.get(position);
        TextView snapShotName = convertView.findViewById(R.id.snapShotName);
        ImageView thumbnailView = convertView.findViewById(R.id.thumbnail);
        TextView snapShotSize = convertView.findViewById(R.id.filesize);
        // Each bind decodes the full image, then scales and center-crops it to a 64 by 64
        // thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(snapShot.getFile().getAbsolutePath());
        Bitmap thumbNail = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        thumbnailView.setImageBitmap(thumbNail);
        snapShotName.setText(snapShot.getFile().getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener first gets the snapshot and the bind-time position; the highlight
                // updates after the queued refresh.
                listener.onSnapShotSelected(snapShot, position);
                selectedPosition = position;
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        SnapShotsAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
        snapShotSize.setText(CheckPointUtils.getSizeString(snapShot.getFile().length(), false));

        // Reset on every bind, so a recycled row drops a stale highlight.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(Color.parseColor("#000080"));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
