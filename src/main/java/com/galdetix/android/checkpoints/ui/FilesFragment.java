/*
 * Shows recorded videos and snapshot images from two camera directories as four switchable lists,
 * and lets the user play, view, delete, rename or send the selected file. The host must call
 * initialize before the view is created, because onCreateView reads the shared dependencies and
 * the starting tab from it. onCreateView then fills one adapter per directory, and four show
 * methods set which list and which action buttons are visible. Adapters report a pick through the
 * two selection callbacks, which store the file and its index; every action reads those fields
 * together with currentTab to choose its adapter or directory. Navigation replaces this fragment
 * with a parent or viewer fragment through fragment transactions.
 */
package com.galdetix.android.checkpoints.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdetix.android.checkpoints.adapters.ISelectedRecording;
import com.galdetix.android.checkpoints.adapters.ISelectedSnapShot;
import com.galdetix.android.checkpoints.adapters.RecordingsAdapter;
import com.galdetix.android.checkpoints.adapters.SnapShotsAdapter;
import com.galdetix.android.checkpoints.objects.SelectableFile;
import com.galdetix.android.checkpoints.plugin.R;
import com.galdetix.android.checkpoints.utils.CheckPointUtils;
import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;
import com.galdetix.android.missionpackage.api.MissionPackageApi;
import com.galdetix.android.missionpackage.file.MissionPackageManifest;

import java.io.File;
import java.util.UUID;

/**
 * Acts as the click listener for every button and as the selection target handed to all four
 * adapters, so all user input arrives at this one object.
 */
public class FilesFragment extends Fragment implements View.OnClickListener, ISelectedRecording, ISelectedSnapShot
{

    private static final String TAG = "FilesFragment";

    private View view;
    /**
     * Set by initialize and used to inflate this fragment's layout; the inflater the framework
     * passes to onCreateView goes only to the adapters.
     */
    private LayoutInflater pluginInflater = null;
    private Resources resources;

    //button views
    private Button viewBtn;
    /**
     * Play and view share the action row, and the tab methods keep only one of them visible: play
     * on recordings tabs, view on snapshot tabs.
     */
    private Button playBtn;
    private Button deleteBtn;
    private Button renameBtn;
    private Button sendBtn;
    private Button recordingsBtn1;
    private Button recordingsBtn2;
    private Button snapShotsBtn1;
    private Button snapShotsBtn2;

    //views that change based on button click
    private ListView videoRecordings1;
    /**
     * Each show method makes exactly one of these four lists visible and sets the other three to
     * GONE.
     */
    private ListView videoRecordings2;
    private ListView snapShots1;
    private ListView snapShots2;


    //attributes
    private SharedPreferences sharedPreferences;
    /**
     * Tab requested through initialize; read only in onCreateView to choose the first list shown.
     */
    private TabState initialTab;
    public enum TabState {RECORDINGS1, RECORDINGS2, SNAPSHOTS1, SNAPSHOTS2}
    /**
     * Tab currently on screen; play, view, delete and rename all branch on it to pick the adapter
     * or directory to work on.
     */
    private TabState currentTab;
    /**
     * Used for toasts and to inflate the rename dialog layout, while the dialogs themselves are
     * built on the map view's context.
     */
    private Context context;

    //atak attributes
    private MapView mapView;


    //adapters
    private SnapShotsAdapter snapShotsAdapter1;
    /**
     * One adapter per list, all created in onCreateView with this fragment as their selection
     * listener.
     */
    private SnapShotsAdapter snapShotsAdapter2;
    private RecordingsAdapter videoAdapter1;
    private RecordingsAdapter videoAdapter2;

    /**
     * Last file reported by either selection callback. It is not cleared on a tab switch; instead
     * the tab methods disable the action buttons until a new pick arrives.
     */
    private SelectableFile currentlySelectedFile;
    /**
     * Position of that file in its adapter, passed to the playback and snapshot viewers together
     * with the adapter's full list.
     */
    private int currentlySelectedFileIndex;





    /**
     * Must run before the view is created, since onCreateView needs pluginInflater, mapView,
     * resources and the tab. Both tab fields start equal, and only currentTab changes afterward.
     * The same dependencies are forwarded to every fragment this one opens.
     */
    public void initialize(Context context, MapView mapView, LayoutInflater pluginInflater, Resources resources, SharedPreferences sharedPreferences, TabState tabState)
    {
        this.context = context;
        this.resources = resources;
        this.mapView = mapView;
        this.pluginInflater = pluginInflater;
        this.sharedPreferences = sharedPreferences;
        initialTab = tabState;
        currentTab = tabState;
    }

    /**
     * Puts a new ParentFragment, initialized with the same shared dependencies, into the files
     * container. Neither the current tab nor the selection is passed along.
     */
    private void back()
    {
        ParentFragment tempFragment = new ParentFragment();
        tempFragment.initialize(context, mapView, pluginInflater, resources, sharedPreferences);
        FragmentManager  fragManager = getFragmentManager();
        FragmentTransaction fragTransaction=fragManager.beginTransaction();
        fragTransaction.replace(R.id.filesFragmentContainer, tempFragment);
        fragTransaction.commit();
    }

    /**
     * Opens playback of the selected recording in the parent container. Only the recordings tab
     * methods make the play button visible, and only the recording callback enables it, so the
     * else branch serves RECORDINGS2. The viewer gets the file, the active adapter's whole list
     * and the index, for example index 2 of a five-video list, so it can move between recordings,
     * plus the tab.
     */
    private void showPlaybackView()
    {

        PlayBackFragment tempFragment = new PlayBackFragment();
        if(currentTab == TabState.RECORDINGS1) {
            tempFragment.initialize(context, mapView, pluginInflater, resources, sharedPreferences, currentlySelectedFile.getFile(), videoAdapter1.getVideos(), currentlySelectedFileIndex, currentTab);
        }
        else
        {
            tempFragment.initialize(context, mapView, pluginInflater, resources, sharedPreferences, currentlySelectedFile.getFile(), videoAdapter2.getVideos(), currentlySelectedFileIndex, currentTab);
        }
        FragmentManager  fragManager = getFragmentManager();
        FragmentTransaction fragTransaction=fragManager.beginTransaction();
        fragTransaction.replace(R.id.parentFragmentContainer, tempFragment);
        fragTransaction.commit();
    }

    /**
     * Same pattern for snapshots. The view button is visible only on snapshot tabs, so the else
     * branch serves SNAPSHOTS2. The viewer receives the file, the active adapter's snapshot list,
     * the index and the tab.
     */
    private void showSnapShotView()
    {
        ViewSnapShotFragment tempFragment = new ViewSnapShotFragment();
        if(currentTab == TabState.SNAPSHOTS1) {
            tempFragment.initialize(context,mapView, pluginInflater, resources, sharedPreferences, currentlySelectedFile.getFile(), snapShotsAdapter1.getSnapShots(), currentlySelectedFileIndex,currentTab);
        }
        else
        {
            tempFragment.initialize(context,mapView, pluginInflater, resources, sharedPreferences, currentlySelectedFile.getFile(), snapShotsAdapter2.getSnapShots(), currentlySelectedFileIndex,currentTab);
        }
        FragmentManager  fragManager = getFragmentManager();
        FragmentTransaction fragTransaction=fragManager.beginTransaction();
        fragTransaction.replace(R.id.parentFragmentContainer, tempFragment);
        fragTransaction.commit();
    }


    //HANDLING BUTTON PRESSES
    private void showRecordings1()
    {

        // Each tab method follows one layout rule: its own list is visible and its own tab button
        // disabled so it can't be pressed again, while the other three lists are hidden and their
        // buttons enabled.
        videoRecordings1.setVisibility(View.VISIBLE);
        recordingsBtn1.setEnabled(false);

        videoRecordings2.setVisibility(View.GONE);
        recordingsBtn2.setEnabled(true);

        snapShots1.setVisibility(View.GONE);
        snapShotsBtn1.setEnabled(true);

        snapShots2.setVisibility(View.GONE);
        snapShotsBtn2.setEnabled(true);

        // Recording tabs offer play and hide view.
        playBtn.setVisibility(View.VISIBLE);
        viewBtn.setVisibility(View.GONE);

        //de select any previously selected files and return all buttons to false
        videoAdapter1.setSelectedPosition(-1);

        //return all buttons to false
        deleteBtn.setEnabled(false);
        renameBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        playBtn.setEnabled(false);
        // Stored last so that later actions go to this tab's adapter. Only this tab's adapter has
        // its selection reset to -1; the other adapters are not touched.
        currentTab  = TabState.RECORDINGS1;

    }

    /**
     * Same as showRecordings1, applied to the second recordings list.
     */
    private void showRecordings2()
    {

        videoRecordings1.setVisibility(View.GONE);
        recordingsBtn1.setEnabled(true);

        videoRecordings2.setVisibility(View.VISIBLE);
        recordingsBtn2.setEnabled(false);

        snapShots1.setVisibility(View.GONE);
        snapShotsBtn1.setEnabled(true);

        snapShots2.setVisibility(View.GONE);
        snapShotsBtn2.setEnabled(true);

        playBtn.setVisibility(View.VISIBLE);
        viewBtn.setVisibility(View.GONE);

        //de select any previously selected files and return all buttons to false
        videoAdapter2.setSelectedPosition(-1);

        //return all buttons to false
        deleteBtn.setEnabled(false);
        renameBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        playBtn.setEnabled(false);
        currentTab = TabState.RECORDINGS2;

    }

    /**
     * Same pattern for the first snapshot list, with view in place of play.
     */
    private void showSnapShots1()
    {
        videoRecordings1.setVisibility(View.GONE);
        recordingsBtn1.setEnabled(true);

        videoRecordings2.setVisibility(View.GONE);
        recordingsBtn2.setEnabled(true);

        snapShots1.setVisibility(View.VISIBLE);
        snapShotsBtn1.setEnabled(false);

        snapShots2.setVisibility(View.GONE);
        snapShotsBtn2.setEnabled(true);

        playBtn.setVisibility(View.GONE);
        viewBtn.setVisibility(View.VISIBLE);


        //de select any previously selected files and return all buttons to false
        snapShotsAdapter1.setSelectedPosition(-1);

        //return all buttons to false
        deleteBtn.setEnabled(false);
        renameBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        // Play is hidden on this tab, so only view is disabled; play keeps whatever enabled state
        // it had.
        viewBtn.setEnabled(false);
        currentTab = TabState.SNAPSHOTS1;

    }

    /**
     * Same as showSnapShots1, applied to the second snapshot list.
     */
    private void showSnapShots2()
    {

        videoRecordings1.setVisibility(View.GONE);
        recordingsBtn1.setEnabled(true);

        videoRecordings2.setVisibility(View.GONE);
        recordingsBtn2.setEnabled(true);

        snapShots1.setVisibility(View.GONE);
        snapShotsBtn1.setEnabled(true);

        snapShots2.setVisibility(View.VISIBLE);
        snapShotsBtn2.setEnabled(false);

        playBtn.setVisibility(View.GONE);
        viewBtn.setVisibility(View.VISIBLE);


        //de select any previously selected files and return all buttons to false
        snapShotsAdapter2.setSelectedPosition(-1);

        //return all buttons to false
        deleteBtn.setEnabled(false);
        renameBtn.setEnabled(false);
        sendBtn.setEnabled(false);
        viewBtn.setEnabled(false);
        currentTab = TabState.SNAPSHOTS2;

    }

    //INTERFACE METHODS
    @Override
    public void onSnapShotSelected(SelectableFile snapShot, int fileIndex)
    {
        // Called by a snapshot adapter when the user picks an item. It enables the actions that
        // need a selection and stores the file and index those actions read.
        deleteBtn.setEnabled(true);
        renameBtn.setEnabled(true);
        sendBtn.setEnabled(true);
        viewBtn.setEnabled(true);
        currentlySelectedFile = snapShot;
        currentlySelectedFileIndex = fileIndex;
    }

    /**
     * Recording counterpart: it enables play instead of view and stores the selection the same
     * way. Both callbacks write the same two fields, so the most recent pick from any list wins.
     */
    @Override
    public void onVideoRecordingSelected(SelectableFile video, int fileIndex)
    {
        deleteBtn.setEnabled(true);
        renameBtn.setEnabled(true);
        sendBtn.setEnabled(true);
        playBtn.setEnabled(true);
        currentlySelectedFile = video;
        currentlySelectedFileIndex = fileIndex;
    }


    /**
     * These lifecycle overrides only call the base class; all setup happens in initialize and
     * onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Builds the whole UI again on each call. It inflates the layout, wires every button to
     * onClick, fills four adapters from disk and then applies the initial tab.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Clears whatever the container already holds. The layout is inflated without a parent, so
        // the fragment manager attaches the returned view.
        container.removeAllViews();
        view = pluginInflater.inflate(R.layout.files_fragment_view, null);
        deleteBtn = view.findViewById(R.id.delete);
        renameBtn = view.findViewById(R.id.rename);
        sendBtn = view.findViewById(R.id.send);
        playBtn = view.findViewById(R.id.play);
        viewBtn = view.findViewById(R.id.view);

        recordingsBtn1 = view.findViewById(R.id.videoRecordings1Btn);
        recordingsBtn2 = view.findViewById(R.id.videoRecordings2Btn);
        snapShotsBtn1 = view.findViewById(R.id.snapShot1Btn);
        snapShotsBtn2 = view.findViewById(R.id.snapShot2Btn);

        // Back needs no field, because only onClick refers to it, and it does so by id.
        Button backBtn = view.findViewById(R.id.back);


        playBtn.setOnClickListener(this);
        viewBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        renameBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        recordingsBtn1.setOnClickListener(this);
        recordingsBtn2.setOnClickListener(this);
        snapShotsBtn1.setOnClickListener(this);
        snapShotsBtn2.setOnClickListener(this);
        backBtn.setOnClickListener(this);



        //populate each list
        videoAdapter1 = new RecordingsAdapter(inflater,mapView, resources, this);
        //populate video list to later be added to listview
        File[] camera1VideoFiles = CheckPointUtils.getCamera1VideosDir().listFiles();
        //sort through and pull only videos (.mp4) out
        for(File file : camera1VideoFiles)
        {
            // The suffix match is case-sensitive: clip.mp4 is listed, but clip.MP4 and notes.txt
            // are not. Files are added in the order listFiles returns them.
            if(file.getName().endsWith(".mp4"))
            {
                videoAdapter1.addVideoRecording(new SelectableFile(file));
            }
        }
        videoRecordings1 = view.findViewById(R.id.checkPointRecordings1);
        videoRecordings1.setAdapter(videoAdapter1);



        // The second camera's recordings, filtered the same way.
        videoAdapter2 = new RecordingsAdapter(inflater,mapView, resources, this);
        File[] camera2VideoFiles = CheckPointUtils.getCamera2VideosDir().listFiles();

        //sort through and pull only videos (.mp4) out
        for(File file : camera2VideoFiles)
        {
            if(file.getName().endsWith(".mp4"))
            {
                videoAdapter2.addVideoRecording(new SelectableFile(file));
            }
        }
        videoRecordings2 = view.findViewById(R.id.checkPointRecordings2);
        videoRecordings2.setAdapter(videoAdapter2);



        // Snapshot lists accept only names ending in .jpg or .png, so photo.jpeg is skipped.
        snapShotsAdapter1 = new SnapShotsAdapter(inflater,mapView, resources, this);
        File[] camera1SnapShotFiles = CheckPointUtils.getCamera1SnapShotsDir().listFiles();

        //sort through and pull only images (.jpg/.png) out
        for(File file : camera1SnapShotFiles)
        {
            if(file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
            {
                snapShotsAdapter1.addSnapShot(new SelectableFile(file));
            }
        }
        snapShots1 = view.findViewById(R.id.checkPointSnapShots1);
        snapShots1.setAdapter(snapShotsAdapter1);


        // The second camera's snapshots, with the same filter.
        snapShotsAdapter2 = new SnapShotsAdapter(inflater,mapView, resources, this);
        File[] camera2SnapShotFiles = CheckPointUtils.getCamera2SnapShotsDir().listFiles();

        //sort through and pull only images (.jpg/.png) out
        for(File file : camera2SnapShotFiles)
        {
            if(file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))
            {
                snapShotsAdapter2.addSnapShot(new SelectableFile(file));
            }
        }
        snapShots2 = view.findViewById(R.id.checkPointSnapShots2);
        snapShots2.setAdapter(snapShotsAdapter2);



        //initial display for recordings
        if(initialTab == TabState.SNAPSHOTS1)
        {
            // Only three starting tabs are applied here. For RECORDINGS1 no show method runs, so
            // visibility and enabled states come from the layout itself and no adapter selection
            // is reset.
            showSnapShots1();
        }
        else if(initialTab == TabState.SNAPSHOTS2)
        {
            showSnapShots2();
        }
        else if(initialTab == TabState.RECORDINGS2)
        {
            showRecordings2();
        }

        Log.d(TAG, "View Created");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }




    /**
     * Routes each click by view id to the matching navigation, tab or action method. The delete,
     * rename, send, play and view actions all dereference currentlySelectedFile, which a selection
     * callback must have set.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.back:
                back();
                break;
            case R.id.videoRecordings1Btn:
                showRecordings1();
                break;
            case R.id.videoRecordings2Btn:
                showRecordings2();
                break;
            case R.id.snapShot1Btn:
                showSnapShots1();
                break;
            case R.id.snapShot2Btn:
                showSnapShots2();
                break;
            case R.id.view:
                showSnapShotView();
                break;
            case R.id.send:
                sendSelectedFile();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.rename:
                showRenameDialog();
                break;
            case R.id.play:
                showPlaybackView();
        }
    }

    /**
     * Asks for confirmation before the selected file is deleted. The dialog is built on the map
     * view's context and cannot be cancelled, so only No or Yes closes it.
     */
    private void showDeleteDialog()
    {
        //show delete dialog for user to confirm if they would like to delete or not
        final AlertDialog deleteDialog = new AlertDialog.Builder(mapView.getContext()).create();
        // Both dialogs decode the same plugin icon from resources.
        final BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80));
        deleteDialog.setTitle("Delete");
        deleteDialog.setMessage("Are you sure you want to delete: " + currentlySelectedFile.getFile().getName() + "?");
        deleteDialog.setIcon(drawable);
        deleteDialog.setCancelable(false);
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //do nothing, cancel, no had been clicked
                dialog.dismiss();
            }
        });

        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // The dialog closes first. The deletion itself is left to the active tab's
                // adapter, which tracks the selected position.
                dialog.dismiss();
                //update listview and the list in the adapter

                //look at where we are currently and remove the selected list item
                if(currentTab  == TabState.RECORDINGS1)
                {
                    videoAdapter1.deleteSelectedFile();

                }
                else if(currentTab == TabState.RECORDINGS2)
                {
                    videoAdapter2.deleteSelectedFile();
                }
                else if(currentTab == TabState.SNAPSHOTS1)
                {
                    snapShotsAdapter1.deleteSelectedFile();
                }
                else if(currentTab == TabState.SNAPSHOTS2)
                {
                    snapShotsAdapter2.deleteSelectedFile();
                }


                //set all bottom button views to false now
                deleteBtn.setEnabled(false);
                // Play and view are both disabled because either one may be the visible button;
                // the deleted file can no longer be acted on, so every action waits for a new
                // pick.
                sendBtn.setEnabled(false);
                renameBtn.setEnabled(false);
                playBtn.setEnabled(false);
                viewBtn.setEnabled(false);

            }
        });
        //show the dialog
        deleteDialog.show();

    }

    /**
     * Prompts for a new base name. The extension is fixed and shown separately, so the user types
     * only the part before it. Validation runs on each Confirm press, and the dialog stays open
     * until a name passes.
     */
    private void showRenameDialog()
    {
        //show rename dialog for user to enter a new name for the selected file
        final AlertDialog alertDialog = new AlertDialog.Builder(mapView.getContext()).create();
        final BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.checkpoints_white_alpha_80_80));


        // Inflated from the stored context without a parent, since the dialog hosts the view
        // through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.rename_dialog, null);

        final TextView renameMessage = dialogView.findViewById(R.id.message);
        final TextView fileExtension = dialogView.findViewById(R.id.extension);
        final EditText renameET = dialogView.findViewById(R.id.rename);

        renameMessage.setText("Rename " + currentlySelectedFile.getFile().getName());

        final File oldFile =  currentlySelectedFile.getFile();
        // The shown extension follows the tab for recordings and the old file's suffix for
        // snapshots, which matches the filters used to build the lists.
        if(currentTab == TabState.RECORDINGS1 || currentTab == TabState.RECORDINGS2)
        {
            fileExtension.setText(".mp4");
        }
        else if(oldFile.getName().endsWith(".jpg"))
        {
            fileExtension.setText(".jpg");
        }
        else if(oldFile.getName().endsWith(".png"))
        {
            fileExtension.setText(".png");
        }



        alertDialog.setTitle("Rename");
        alertDialog.setView(dialogView);
        alertDialog.setIcon(drawable);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //do nothing, cancel had been clicked
                dialog.dismiss();

            }
        });

        // This call creates the Confirm button; its real click behaviour is attached in onShow.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //we will override this button with a "prevent dismiss onoclick"

            }
        });

        // The positive button is fetched after the dialog is shown. A View.OnClickListener set
        // directly on it replaces the dialog's own handling, which would dismiss on every press,
        // so invalid input can leave the dialog open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button positive = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setText("Confirm");
                positive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        //get the new name of the file from the renameET element and check to make sure it is a valid name
                        //if it is not, simply do not dismiss the dialog and display a toast message informing the user
                        boolean fileAlreadyExists = false;
                        // Example: renaming clip.png on a snapshot tab with the input dock gives
                        // tempName dock.png, which is then compared with every name in that tab's
                        // directory.
                        String newFilesName = renameET.getText().toString();

                        // Fallback, kept only when an old snapshot name ends in neither .jpg nor
                        // .png.
                        String tempName = "error";
                        //append the extension to the name to check if a file already exists
                        if(currentTab == TabState.RECORDINGS1 || currentTab == TabState.RECORDINGS2)
                        {
                            tempName = newFilesName + ".mp4";
                        }
                        else
                        {
                            if(oldFile.getName().endsWith(".jpg"))
                            {
                                tempName = newFilesName + ".jpg";
                            }
                            else if(oldFile.getName().endsWith(".png"))
                            {
                                tempName = newFilesName + ".png";
                            }
                        }


                        Log.d(TAG, "new files name: " + newFilesName);
                        // Empty input is turned away in the else branch by setting the same flag,
                        // so a single check at the end decides whether to rename and close.
                        if(newFilesName.length() > 0)
                        {
                            // Each tab scans its own directory. The first exact, case-sensitive
                            // match flags a clash, posts a toast and ends the scan.
                            if(currentTab == TabState.RECORDINGS1)
                            {
                                for(File file : CheckPointUtils.getCamera1VideosDir().listFiles())
                                {
                                    if (file.getName().equals(tempName))
                                    {
                                        fileAlreadyExists = true;
                                        // Toasts are posted to the map view's message queue, so
                                        // they appear after this click handler returns.
                                        mapView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "Recording already exists with this name", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                            else if(currentTab == TabState.RECORDINGS2)
                            {
                                for(File file : CheckPointUtils.getCamera2VideosDir().listFiles())
                                {
                                    if (file.getName().equals(tempName))
                                    {
                                        fileAlreadyExists = true;
                                        mapView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "Recording already exists with this name", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                            else if(currentTab == TabState.SNAPSHOTS1)
                            {
                                for(File file : CheckPointUtils.getCamera1SnapShotsDir().listFiles())
                                {
                                    if (file.getName().equals(tempName))
                                    {
                                        fileAlreadyExists = true;
                                        mapView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "Snapshot already exists with this name", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                            else if(currentTab == TabState.SNAPSHOTS2)
                            {
                                for(File file : CheckPointUtils.getCamera2SnapShotsDir().listFiles())
                                {
                                    if (file.getName().equals(tempName))
                                    {
                                        fileAlreadyExists = true;
                                        mapView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "Snapshot already exists with this name", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Not a real clash: setting the flag keeps the dialog open so the user
                            // can type a name again.
                            fileAlreadyExists = true;
                            mapView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(context, "Enter a new file name", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Only a non-empty name with no match in the directory gets here. The
                        // dialog closes, then the file is renamed within its own parent directory.
                        if(!fileAlreadyExists)
                        {
                            alertDialog.dismiss();

                            if(currentTab == TabState.RECORDINGS1)
                            {
                                //recording
                                File newFile = new File(oldFile.getParentFile().getAbsoluteFile(), newFilesName + ".mp4");
                                // The adapter entry is replaced rather than edited: the selected
                                // item is removed, an entry for the renamed file is added, and the
                                // list refresh is posted to the UI queue.
                                oldFile.renameTo(newFile);
                                //update list
                                videoAdapter1.removeSelectedListItem();
                                videoAdapter1.addVideoRecording(new SelectableFile(newFile));
                                mapView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        videoAdapter1.notifyDataSetChanged();
                                    }
                                });

                            }
                            else if(currentTab == TabState.RECORDINGS2)
                            {

                                //recording
                                File newFile = new File(oldFile.getParentFile().getAbsoluteFile(), newFilesName + ".mp4");
                                oldFile.renameTo(newFile);
                                //update list
                                videoAdapter2.removeSelectedListItem();
                                videoAdapter2.addVideoRecording(new SelectableFile(newFile));

                                mapView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        videoAdapter2.notifyDataSetChanged();
                                    }
                                });

                            }
                            else if(currentTab == TabState.SNAPSHOTS1)
                            {

                                // Snapshot names get their extension here, the same one used for
                                // tempName, so the checked name and the final name agree; for
                                // example, dock becomes dock.png when the old file was a .png.
                                if(oldFile.getName().endsWith(".jpg"))
                                {
                                    newFilesName = newFilesName + ".jpg";
                                }
                                else if(oldFile.getName().endsWith(".png"))
                                {
                                    newFilesName = newFilesName + ".png";
                                }

                                //snapshot
                                File newFile = new File(oldFile.getParentFile().getAbsoluteFile(), newFilesName);
                                oldFile.renameTo(newFile);
                                //update list
                                snapShotsAdapter1.removeSelectedListItem();
                                snapShotsAdapter1.addSnapShot(new SelectableFile(newFile));

                                mapView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        snapShotsAdapter1.notifyDataSetChanged();
                                    }
                                });

                            }
                            else if(currentTab == TabState.SNAPSHOTS2)
                            {
                                if(oldFile.getName().endsWith(".jpg"))
                                {
                                    newFilesName = newFilesName + ".jpg";
                                }
                                else if(oldFile.getName().endsWith(".png"))
                                {
                                    newFilesName = newFilesName + ".png";
                                }

                                //snapshot
                                File newFile = new File(oldFile.getParentFile().getAbsoluteFile(), newFilesName);
                                oldFile.renameTo(newFile);
                                //update list
                                snapShotsAdapter2.removeSelectedListItem();
                                snapShotsAdapter2.addSnapShot(new SelectableFile(newFile));

                                mapView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        snapShotsAdapter2.notifyDataSetChanged();
                                    }
                                });
                            }

                            //set all bottom button views to false now
                            deleteBtn.setEnabled(false);
                            // As after a delete, the selection no longer points at a listed item,
                            // so every action stays disabled until a new pick.
                            sendBtn.setEnabled(false);
                            renameBtn.setEnabled(false);
                            playBtn.setEnabled(false);
                            viewBtn.setEnabled(false);
                        }
                    }
                });
            }
        });
        //show the dialog
        alertDialog.show();

    }


    /**
     * The choice rests on an .mp4 suffix of the absolute path, the same test used to fill the
     * recordings lists; anything else takes the mission package branch.
     */
    private void sendSelectedFile()
    {
        //get the file path, determine if this is a picture or a video
        //if video, transfer through intent
        //if picture, transfer through mission package
        if(currentlySelectedFile.getFile().getAbsolutePath().endsWith(".mp4"))
        {
            // The video's absolute path goes in the filename extra of a broadcast on this action,
            // with the disableBroadcast extra set to true.
            Intent intent = new Intent("mil.arl.atak.CONTACT_LIST");
            intent.putExtra("disableBroadcast", true);
            intent.putExtra("filename", currentlySelectedFile.getFile().getAbsolutePath());
            AtakBroadcast.getInstance().sendBroadcast(intent);
        }
        else
        {
            Log.d(TAG, "else");

            // Other files go into a temporary manifest named with the current date and time. The
            // file is added under a random UUID and passed to prepareSend, whose boolean result is
            // only logged.
            MissionPackageManifest mf = MissionPackageApi.CreateTempManifest("CheckPointsFileTransfer " + CheckPointUtils.getDateTime(),
                    true, false, "checkpoints_video_picture_transfer");
            mf.addFile(currentlySelectedFile.getFile(), UUID.randomUUID().toString());
            boolean success = MissionPackageApi.prepareSend(mf, null, false);
            Log.d(TAG, "was success? " + success);

        }

    }

}
