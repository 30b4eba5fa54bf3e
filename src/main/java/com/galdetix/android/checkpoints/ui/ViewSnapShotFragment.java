/*
 * Shows one image file from a list inside a plugin screen, lets the user step through the list
 * with previous and next buttons, and supports dragging and pinch zoom of the image. A caller must
 * construct it and call initialize before the fragment's view is created, because onCreateView
 * reads the inflater, file, list and index set there. Touch events update a shared position and
 * scale, then invalidate a custom ImageView whose onDraw clamps the position and applies translate
 * and scale to the canvas before drawing. Switching images resets that shared state, and the back
 * button swaps this fragment for a new FilesFragment in the same container.
 */
package com.galdetix.android.checkpoints.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.checkpoints.objects.SelectableFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the three buttons and its own touch listener for the image
 * view, so all gesture state lives in the fields below.
 */
public class ViewSnapShotFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private   Context context;
    private   MapView mapView;
    private   Resources resources;
    private   LayoutInflater pluginInflater = null;
    private   TextView title;
    private   TextView index;
    /**
     * The list being browsed; currentIndex is zero-based and shown one-based, and the list needs
     * at least one entry for the wrapping navigation to pick a valid index.
     */
    private  ArrayList<SelectableFile> images;
    private  File snapShotToView;

    private static final String TAG = "ViewSnapShotFragment";
    /**
     * Passed on unchanged to the FilesFragment that the back button opens.
     */
    private FilesFragment.TabState currentTab;
    private int currentIndex;
    private RelativeLayout snapShotLayout;

    // what we are actually viewing
    private ImageView imageView;
    private      ScaleGestureDetector scaleGestureDetector;
    /**
     * Pan and zoom state shared by onTouch, ScaleListener and onDraw; scaleFactor is kept between
     * 0.1 and 5 by ScaleListener, and the two position fields hold the accumulated drag offset in
     * pixels, which onDraw overwrites with its clamped value.
     */
    private      float scaleFactor = 1f;
    private      float lastTouchX = 0;
    private      float lastTouchY = 0;
    private      float currentPositionX = 0;
    private      float currentPositionY = 0;
    /**
     * Id of the pointer whose movement drives dragging; it is set on ACTION_DOWN and reset to
     * INVALID_POINTER_ID when the gesture ends or is cancelled.
     */
    private      int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * viewWidth stays 0 until a posted runnable reads the container width after layout; viewHeight
     * uses -1 as a not-yet-measured marker that onDraw replaces with 60 percent of the canvas
     * height on its first draw.
     */
    private      int viewWidth = 0;
    private      int viewHeight = -1;
    private      Bitmap bitmap;

    private      SharedPreferences sharedPreferences;
    public ViewSnapShotFragment(){

    }

    /**
     * Stores everything the fragment needs and builds the scale detector; the detector needs a
     * context, so this has to run before any touch reaches onTouch.
     */
    public void initialize(Context context,
                           MapView mapView,
                           LayoutInflater pluginInflater,
                           Resources resources, SharedPreferences sharedPreferences, File snapShotToView, ArrayList<SelectableFile> images ,  int currentIndex, FilesFragment.TabState currentTab){
        this.context = context;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        this.snapShotToView = snapShotToView;
        this.images = images;
        this.currentIndex = currentIndex;
        this.currentTab = currentTab;
        this.scaleGestureDetector = new ScaleGestureDetector(this.context, new ScaleListener());
    }

    /**
     * Builds a FilesFragment with the same shared objects and current tab and replaces this
     * fragment in the container that also holds the image view.
     */
    private void showNewFilesView(){
        FilesFragment filesFragment = new FilesFragment();

        filesFragment.initialize(context, mapView, pluginInflater, resources, sharedPreferences, currentTab);

        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.viewSnapShotFragmentContainer,  filesFragment);
        fragmentTransaction.commit();
    }

    /**
     * Keeps horizontal drag within plus or minus the container width minus 40 pixels. For a width
     * of 1080 the limit is 1040, so a position of -1200 becomes -1040 while 500 stays 500.
     */
    private float boundXTranslation(float currentPositionX){
        Log.d(TAG, "current X: " + currentPositionX);
        // Until the container is measured its width is 0, and the limit stays at 0, not -40.
        int limit = Math.max(0, this.viewWidth - 40);
        if (currentPositionX < 0) {
            Log.d(TAG, "MAX: " + Math.max(currentPositionX, -limit));
            return Math.max(currentPositionX, -limit);
        }
        else{
           return Math.min(currentPositionX, limit);
        }
    }

    /**
     * Keeps vertical drag within plus or minus viewHeight; with a canvas 1500 high viewHeight is
     * 900, so 1000 becomes 900. onDraw sets viewHeight before calling this, so the -1 marker does
     * not reach the clamp from there.
     */
    private float boundYTranslation(float currentPositionY){
        if (currentPositionY < 0) {
            return Math.max(currentPositionY, (-(this.viewHeight)));
        }
        else{
            return Math.min(currentPositionY, (this.viewHeight));
        }
    }

    /**
     * Moves forward with wrap-around: with three images, index 2 goes back to 0, otherwise the
     * index grows by one.
     */
    private void nextSnapShot(){
        if (this.currentIndex + 1 > this.images.size() - 1) this.currentIndex = 0;
        else this.currentIndex++;
        this.displayNewImage();
    }

    /**
     * Moves back with wrap-around: with three images, index 0 goes to 2, otherwise the index drops
     * by one.
     */
    private void previousSnapShot(){
        if (this.currentIndex - 1 < 0) this.currentIndex = this.images.size() - 1;
        else this.currentIndex--;
        this.displayNewImage();
    }

    /**
     * Resets pan, zoom and pointer state so the new image starts unshifted at its natural scale,
     * and sets viewHeight back to -1 so the next onDraw measures it again.
     */
    private void displayNewImage(){
        Log.d(TAG, "display new image");
        this.scaleFactor = 1f;
        this.lastTouchX  = 0;
        this.lastTouchY   = 0;
        this.currentPositionX  = 0;
        this.currentPositionY   = 0;
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
        this.viewWidth = 0;
        this.viewHeight = -1;
        // A fresh detector is built so no scale gesture in progress carries over to the new image.
        this.scaleGestureDetector = new ScaleGestureDetector(this.context, new ScaleListener());

        File image = this.images.get(this.currentIndex).getFile();
        // The file is decoded here on the calling thread; only the view updates are posted.
        this.bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        // Text and bitmap changes run in a runnable posted through the map view, and the container
        // width is read again there.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                title.setText(image.getName());
                index.setText(String.valueOf(currentIndex + 1) + " of " + String.valueOf(images.size()));
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
                viewWidth = snapShotLayout.getWidth();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the three handled ids are the buttons wired up in onCreateView,
        // and anything else is ignored.
        switch (view.getId()) {
            case R.id.back:
                this.showNewFilesView();
                break;
            case R.id.previous:
                this.previousSnapShot();
                break;
            case R.id.next:
                this.nextSnapShot();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressLint({"UseRequireInsteadOfGet", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds, then inflates this layout with the plugin
        // inflater rather than the one passed in.
        container.removeAllViews();
        View view = pluginInflater.inflate(R.layout.view_snap_shot_fragment_view, null);
        Button back = view.findViewById(R.id.back);
        Button previous = view.findViewById(R.id.previous);
        Button next = view.findViewById(R.id.next);

        back.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);

        LinearLayout buttonContainer = view.findViewById(R.id.btnContainer);
        title = view.findViewById(com.shockwave.pdfium.R.id.title);
        title.setText(this.snapShotToView.getName());

        index = view.findViewById(R.id.index);
        index.setText(String.valueOf(this.currentIndex + 1) + " of " + String.valueOf(this.images.size()));

        // the canvas lets us manipulate the bitmap as we need to
        imageView = new ImageView(context) {

            @SuppressLint("DrawAllocation")
            @Override
            protected void onDraw(@NonNull Canvas canvas) {
                if (viewHeight < 0){
                    Log.d(TAG, "Canvas Height:" + canvas.getHeight());
                    Log.d(TAG, "Canvas Width: " + canvas.getWidth());
                    viewHeight = (int) (canvas.getHeight() * 0.60);
                    Log.d(TAG, "initial view height: " + viewHeight);
                }

                // save and restore bracket the transforms so they affect only this draw of the
                // image.
                canvas.save();


                Log.d(TAG, "Current X: " + currentPositionX + " Current Y: " + currentPositionY);
                float translationAmountX = boundXTranslation(currentPositionX);
                float translationAmountY = boundYTranslation(currentPositionY);
                canvas.translate(translationAmountX, translationAmountY);
                currentPositionX = translationAmountX;
                currentPositionY = translationAmountY;

                // Integer division gives the pivot; for a 1080 by 1400 view it is (540, 700).
                canvas.scale(scaleFactor, scaleFactor, imageView.getWidth()/2, imageView.getHeight()/2);
                super.onDraw(canvas);
                canvas.restore();
            }
        };

        // Fills the space between the index text and the button row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, buttonContainer.getId());
        params.addRule(RelativeLayout.BELOW, index.getId());
        // The first image comes from snapShotToView, not from images; navigation afterwards reads
        // images at currentIndex.
        this.bitmap = BitmapFactory.decodeFile(this.snapShotToView.getAbsolutePath());
        imageView.setImageBitmap(this.bitmap);
        imageView.setLayoutParams(params);

        // this lets us grab the container width
        snapShotLayout  = view.findViewById(R.id.viewSnapShotFragmentContainer);
        snapShotLayout.addView(imageView);

        // Posting defers the width read until after the first layout pass, when the container has
        // a real size; the rest is logging.
        view.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = snapShotLayout.getWidth();
                Log.d(TAG, " Measured View Width: " + view.getMeasuredWidth() + " Measured View Height: " + view.getMeasuredHeight());
                Log.d(TAG, " View Width: " + view.getWidth() + "  View Height: " + view.getHeight());
                Log.d(TAG, " Measured ImageView Width: " + imageView.getMeasuredWidth() + " Measured Image View Height: " + imageView.getMeasuredHeight());
                Log.d(TAG, " ImageView Width: " + imageView.getWidth() + " Image View Height: " + imageView.getHeight());
                Log.d(TAG, " Measured Relative Width: " + snapShotLayout.getMeasuredWidth() + " Measured Relative View Height: " + snapShotLayout.getMeasuredHeight());
                Log.d(TAG, " Relative Width: " + snapShotLayout.getWidth() + " Relative View Height: " + snapShotLayout.getHeight());

            }
        });

        this.imageView.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull  View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event goes to the scale detector first, so pinches update scaleFactor while the
        // same events also move the drag position below.
        scaleGestureDetector.onTouchEvent(motionEvent);
        float x, y, dx, dy;

       switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // A new gesture makes its first pointer the active one and records its position as
                // the reference for later deltas.
                final int pointerIndex = motionEvent.getActionIndex();
                this.activePointerId = motionEvent.getPointerId(pointerIndex);
                x = motionEvent.getX(pointerIndex);
                y = motionEvent.getY(pointerIndex);
                Log.d(TAG, "Initial x: " + x);
                Log.d(TAG, "Initial y: " + y);
                // Remember where we started (for dragging)
                this.lastTouchX = x;
                this.lastTouchY = y;

                break;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex1 = motionEvent.findPointerIndex(this.activePointerId);
                x = motionEvent.getX(pointerIndex1);
                y = motionEvent.getY(pointerIndex1);

               // Each move adds only the change since the last event, so moving from x 200 to 230
               // shifts the image 30 pixels right before onDraw clamps it.
               dx = x - lastTouchX;
               dy = y - lastTouchY;

                this.currentPositionX += dx;
                this.currentPositionY += dy;

                this.imageView.invalidate();

                this.lastTouchX = x;
                this.lastTouchY = y;

                break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex3 = motionEvent.getActionIndex();
                final int pointerId = motionEvent.getPointerId(pointerIndex3);

                // When the active finger lifts, another pointer takes over: index 0 going up picks
                // index 1, any other index picks index 0, and the reference point moves to it so
                // the image does not jump.
                if (pointerId == this.activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex3 == 0 ? 1 : 0;
                    lastTouchX = motionEvent.getX(newPointerIndex);
                    lastTouchY = motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                }
                break;
        }



        // Returning true consumes every event, which keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Multiplies the running scale by each step's factor and clamps it; at 4, a step of 1.5 would
     * give 6, which is limited to 5, and the redraw applies it.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(@NonNull ScaleGestureDetector scaleGestureDetector) {
            Log.d(TAG, "Scale Event");
            scaleFactor *= scaleGestureDetector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            imageView.invalidate();
            return true;
        }
    }
}
