/*
 * Lists the projects directory so the user can open, create or delete a project file, handing the
 * chosen path to TrackGroup.projectHost. onCreate wires the buttons and calls loadDirectory, which
 * rebuilds two parallel lists: entryPaths holds each row's full path and items holds the rows the
 * adapter shows, so one list position indexes both. onListItemClick either descends into a
 * directory or records a file in selectedFile and lastSelectedPath. The open button, a second
 * click on the same file, and the delete button all act on that shared state. The activity result
 * is set to RESULT_CANCELED at creation and is not changed in this class.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velrimex.dorrato.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public class ActivityProject extends ListActivity {

    /**
     * Root of browsing, copied from TrackGroup.projectsDir in onCreate. loadDirectory falls back
     * to it when a listing fails, and leaves out the root and parent rows while showing it.
     */
    private static String rootPath;
    private InputMethodManager inputManager;
    private LinearLayout newProjectPanel;
    private LinearLayout browsePanel;
    /**
     * Full path of each list row in display order: root and parent first when shown, then
     * directories, then files, matching items index for index.
     */
    private ArrayList entryPaths = null;
    /**
     * Adapter rows, each a map with "key" for the shown name and "image" for an icon resource id.
     */
    private ArrayList<HashMap<String, Object>> items;
    /**
     * File-name suffixes read from a string array in onCreate. Only files ending in one of them,
     * ignoring case, are listed; null lists every file.
     */
    private String[] extensionFilters = null;

    private String currentPath;
    private String parentPath;
    /**
     * File the open and delete buttons act on, set when a file row is clicked.
     */
    private File selectedFile;
    /**
     * Absolute path of the last clicked file; clicking the same path again opens it.
     */
    private String lastSelectedPath;
    /**
     * Last clicked entry. When directories are selectable it starts at homePath and follows each
     * directory entered.
     */
    private File pendingSelection;
    private TextView pathView;
    private EditText nameInput;
    /**
     * Row position last clicked in each directory, keyed by that directory's path and recorded
     * before descending.
     */
    private HashMap<String, Integer> scrollPositions;
    /**
     * Taken from the CAN_SELECT_DIR intent extra, false when absent.
     */
    private boolean canSelectDir = false;
    private String homePath;
    Context appContext;

    public ActivityProject() {
        scrollPositions = new HashMap<String, Integer>();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent inte = getIntent();
        // No other result is set in this class, so leaving through back or the close button
        // reports a cancel.
        setResult(Activity.RESULT_CANCELED, inte);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Must be set before loadDirectory runs, because that method requires a non-null
        // currentPath.
        currentPath = TrackGroup.projectsDir;
        rootPath = currentPath;
        new Handler(Looper.getMainLooper());
        setContentView(2131492898);
        appContext = getApplicationContext();
        pathView = findViewById(R.id.path);
        nameInput = findViewById(2131296561);
        inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        Button cancelButton = findViewById(2131296559);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowsePanel(ActivityProject.this, v);
                nameInput.setText("");
            }
        });
        Button openButton = findViewById(2131296560);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selected file with non-zero length, so a missing or empty file leaves
                // the button inert. It then opens lastSelectedPath, which the click handler sets
                // together with selectedFile.
                if (selectedFile != null && selectedFile.length() > 0) {
                    TrackGroup.projectHost.closeProject();
                    TrackGroup.projectHost.openProject(lastSelectedPath);
                    finish();
                }
            }
        });
        Button deleteButton = findViewById(2131296558);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        Intent intent = getIntent();
        // Mode 1 disables the cancel button; any other value, including the default 0, leaves it
        // enabled.
        int inputMode = intent.getIntExtra("SELECTION_MODE", 0);

        Resources res = getApplicationContext().getResources();
        extensionFilters = res.getStringArray(2130903041);
        canSelectDir = intent.getBooleanExtra("CAN_SELECT_DIR", false);

        if (inputMode == 1) {
            cancelButton.setEnabled(false);
        }

        newProjectPanel = findViewById(2131296564);
        browsePanel = findViewById(2131296562);
        browsePanel.setVisibility(ViewGroup.VISIBLE);
        newProjectPanel.setVisibility(ViewGroup.GONE);

        Button closeButton = findViewById(2131296556);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button okButton = findViewById(2131296557);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = nameInput.getText().toString();
                // For example, "song" becomes "song.prj" and "song.prj" stays as typed. The check
                // is case-sensitive, so "song.PRJ" becomes "song.PRJ.prj".
                if (!fileName.endsWith(".prj")) {
                    fileName = fileName + ".prj";
                }
                // Plain concatenation, so projectsDir must already end with a path separator.
                String finalPath =
                        TrackGroup.projectsDir + fileName;

                File ff = new File(finalPath);
                // A new name creates the project at once, while an existing file goes through
                // confirmOverwrite first.
                if (!ff.exists()) {
                    TrackGroup.projectHost.createProject(finalPath);
                    finish();
                } else {
                    confirmOverwrite(finalPath);
                }
            }
        });

        // Optional START_PATH extra; without it, browsing starts at the root.
        String startPath = getIntent().getStringExtra("START_PATH");
        if (startPath == null) {
            startPath = rootPath;
        }
        homePath = TrackGroup.projectsDir;
        if (canSelectDir) {
            pendingSelection = new File(homePath);
        }

        loadDirectory(startPath);

        getListView().setSelected(true);

        // Hides the keyboard, resets the name field's focusability and moves focus to the list,
        // then hides the keyboard again, so the screen opens with the list focused.
        inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        nameInput.setFocusable(false);
        nameInput.setFocusableInTouchMode(false);
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.clearFocus();
        getListView().requestFocus();
        inputManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    /**
     * Returns the on-screen row view when the position is visible. Otherwise it returns a new
     * detached view built by the adapter, which is not shown. Example: a first visible position of
     * 10 with 5 children gives the range 10..14, so position 12 returns child 2.
     */
    public final View getViewAtPosition(int position, ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = firstPosition + listView.getChildCount() - 1;

        if (position < firstPosition || position > lastPosition) {
            // Not visible: let the adapter build the view
            return listView.getAdapter().getView(position, null, listView);
        } else {
            // Return the view if it's visible
            return listView.getChildAt(position - firstPosition);
        }
    }

    @Override
    protected final void onListItemClick(ListView l, View v, int position, long id) {
        // Positions match entryPaths because loadDirectory adds rows and paths in the same order.
        File file = new File((String) entryPaths.get(position));

        ListView listView = this.getListView();
        // Repaints each visible row: the clicked one gets the highlight colour and all others
        // black.
        for (int counter = listView.getFirstVisiblePosition(); counter <= listView.getLastVisiblePosition(); counter++) {
            View view = getViewAtPosition(counter, listView);
            if (view != null) {
                if (counter != position) {
                    view.setBackgroundResource(android.R.color.black);
                } else {
                    view.setBackgroundResource(
                            android.R.color.holo_blue_dark);
                }
            }
        }

        if (file.isDirectory()) {
            if (file.canRead()) {
                // Stores this row's position under the directory being left, before loadDirectory
                // replaces currentPath.
                scrollPositions.put(currentPath, position);
                loadDirectory((String) entryPaths.get(position));
                if (canSelectDir) {
                    pendingSelection = file;
                    v.setSelected(true);
                }
            } else {
                // An unreadable directory shows an alert titled with its name and a string
                // resource. Its OK button does nothing beyond closing the alert.
                new AlertDialog.Builder(this)
                        .setIcon(2131230983)
                        .setTitle("[" + file.getName() + "] " +
                                getText(2131820616))
                        .setPositiveButton("OK", new UnreadableDirDialogListener()).show();
            }
        } else {
            // A file is taken only when projectHost exists; otherwise the same alert as for
            // unreadable directories is shown.
            pendingSelection = file;
            if (pendingSelection.getAbsoluteFile() != null && TrackGroup.projectHost != null) {
                String thePath = pendingSelection.getAbsolutePath();
                selectedFile = pendingSelection;
                // Selecting the same file a second time opens it
                if (lastSelectedPath != null && thePath != null && thePath.contentEquals(lastSelectedPath)) {
                    TrackGroup.projectHost.closeProject();
                    TrackGroup.projectHost.openProject(thePath);
                    finish();
                }
                // Recorded after the check above, so the first click only selects and a second
                // click on the same path opens.
                lastSelectedPath = thePath;
                selectedFile = pendingSelection;
                // Puts the file name in the name field. Pressing OK then builds projectsDir plus
                // that name, which reaches confirmOverwrite when the file lies in projectsDir.
                nameInput.setText(new File(thePath).getName());
                v.setSelected(true);
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(2131230983)
                        .setTitle("[" + file.getName() + "] " +
                                getText(2131820616))
                        .setPositiveButton("OK", new NotOpenableFileDialogListener()).show();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static helper that shows the browse panel, hides the new-project panel and dismisses the
     * keyboard for the given view's window.
     */
    static void showBrowsePanel(ActivityProject activityProject, View v) {
        activityProject.browsePanel.setVisibility(ViewGroup.VISIBLE);
        activityProject.newProjectPanel.setVisibility(ViewGroup.GONE);
        activityProject.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The "key" and "image" entries match the from-array of the adapter in loadDirectory, binding
     * them, in the same order, to the two view ids given there.
     */
    private void addItem(String fileName, int imageId) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("key", fileName);
        item.put("image", imageId);
        items.add(item);
    }

    private void loadDirectory(String dirPath) {
        // Throws NullPointerException on a null path, and also if currentPath has not been set
        // yet.
        Objects.requireNonNull(dirPath);
        Objects.requireNonNull(currentPath);
        Integer scrollPosition = scrollPositions.get(parentPath);

        this.currentPath = dirPath;

        List item = new ArrayList();

        entryPaths = new ArrayList();
        items = new ArrayList<HashMap<String, Object>>();

        File directory = new File(this.currentPath);

        // listFiles returns null when the path is not a directory or cannot be read. The listing
        // then falls back to rootPath, and if that also fails it shows no entries.
        File[] files = directory.listFiles();
        if (files == null) {
            currentPath = rootPath;
            directory = new File(this.currentPath);
            files = directory.listFiles();
        }
        if (files == null) {
            files = new File[0];
        }

        pathView.setText(this.currentPath);

        // Outside the root, two rows come first: a shortcut to the root and "../" for the parent.
        // Matching entries in entryPaths make rows 0 and 1 resolve to those paths.
        if (!currentPath.equals(rootPath)) {
            item.add(rootPath);
            addItem(rootPath, 2131230983);
            entryPaths.add(rootPath);

            item.add("../");
            addItem("../", 2131230983);
            entryPaths.add(directory.getParent());
            parentPath = directory.getParent();
        }

        // TreeMaps keyed by name sort the entries in case-sensitive string order, so "B" comes
        // before "a". Directories are listed before files.
        TreeMap dirNames = new TreeMap();
        TreeMap dirPaths = new TreeMap();
        TreeMap fileNames = new TreeMap();
        TreeMap filePaths = new TreeMap();

        for (File file : files) {
            if (file.isDirectory()) {
                String dirName = file.getName();
                dirNames.put(dirName, dirName);
                dirPaths.put(dirName, file.getPath());
            } else {
                String fileName = file.getName();
                String fileNameLowerCase = fileName.toLowerCase();
                if (extensionFilters != null) {
                    boolean hasExtension = false;
                    // Suffix test that ignores case and stops at the first match; with an entry
                    // ".xy", both "a.xy" and "b.XY" are listed.
                    for (int i = 0; i < extensionFilters.length; i++) {
                        if (fileNameLowerCase.
                                endsWith(extensionFilters[i].toLowerCase())) {
                            hasExtension = true;
                            break;
                        }
                    }
                    if (hasExtension) {
                        fileNames.put(fileName, fileName);
                        filePaths.put(fileName, file.getPath());
                    }
                } else {
                    fileNames.put(fileName, fileName);
                    filePaths.put(fileName, file.getPath());
                }
            }
        }
        // Adds the names and paths in key order, directories before files, keeping entryPaths
        // aligned with the rows appended below.
        item.addAll(dirNames.tailMap("").values());
        item.addAll(fileNames.tailMap("").values());
        entryPaths.addAll(dirPaths.tailMap("").values());
        entryPaths.addAll(filePaths.tailMap("").values());

        // The adapter is built over items while it holds only the root and parent rows. The loops
        // below append the directory and file rows to that same list before the adapter is set.
        SimpleAdapter fileList = new SimpleAdapter(this,
                items,
                2131493001,
                new String[]{"key", "image"},
                new int[]{2131296566, 2131296565});

        // Directory rows get the same icon id as the root and parent rows; file rows get a
        // different one.
        Iterator iter = dirNames.tailMap("").values().iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            addItem(fileName, 2131230983);
        }

        iter = fileNames.tailMap("").values().iterator();
        while (iter.hasNext()) {
            String fileName = (String) iter.next();
            addItem(fileName, 2131230982);
        }

        fileList.notifyDataSetChanged();

        this.setListAdapter(fileList);
        ListView listView = this.getListView();
        // Applies a background resource to each row view attached at this point, leaving each one
        // unselected.
        for (int counter = 0; counter < listView.getChildCount(); counter++) {
            View view = getViewAtPosition(counter, listView);
            if (view != null) {
                view.setSelected(true);
                view.setBackgroundResource(2131231025);
                view.setSelected(false);
            }
        }
    }

    /**
     * Asks before reusing an existing project path. The positive button passes this activity and
     * the path to ProjectDeleteDialogListener, and the negative one only cancels. If building or
     * showing the dialog throws, the project is created and the activity finishes without asking.
     */
    private void confirmOverwrite(String finalPath) {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(String.format(appContext.getString(2131820861), finalPath));
            builder1.setPositiveButton(
                    appContext.getString(2131820606),
                    new ProjectDeleteDialogListener(this, finalPath));
            builder1.setNegativeButton(
                    appContext.getString(2131820615),
                    new CancelDialogListener());
            AlertDialog alert11 = builder1.create();
            alert11.show();
        } catch (Exception exception) {
            TrackGroup.projectHost.createProject(finalPath);
            finish();
        }
    }

    /**
     * Does nothing unless a selected file exists. Confirming runs deleteSelectedProject and
     * cancels the dialog; if the dialog cannot be built or shown, the deletion runs without
     * asking.
     */
    final void confirmDelete() {
        if (selectedFile != null && selectedFile.exists()) {
            try {
                String thePath = selectedFile.getAbsolutePath();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage(String.format(appContext.getString(2131820579), thePath));
                builder1.setPositiveButton(
                        appContext.getString(2131820606),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                deleteSelectedProject();
                                dialog.cancel();
                            }
                        });
                builder1.setNegativeButton(
                        appContext.getString(2131820615),
                        new CancelDialogListener());
                AlertDialog alert11 = builder1.create();
                alert11.show();
            } catch (Exception exception) {
                deleteSelectedProject();
            }
        }
    }

    /**
     * Deletes the selected file and, for a .prj file, the same-named directory beside it, then
     * reloads the root listing. Any exception is caught and ignored, which also skips the reload.
     */
    public final void deleteSelectedProject() {
        try {
            if (selectedFile != null && selectedFile.exists()) {
                String thePath = selectedFile.getAbsolutePath();
                if (thePath.endsWith(".prj")) {
                    // Drops the 4-character ".prj" suffix and adds a slash, so "/p/song.prj" gives
                    // "/p/song/". File.delete removes a directory only when it is empty.
                    thePath = thePath.substring(0, thePath.length() - 4) + "/";
                    File ff = new File(thePath);
                    if (ff.exists()) {
                        ff.delete();
                    }
                }
                selectedFile.delete();

            }
            loadDirectory(rootPath);
        } catch (Exception e) {
        }
    }

}
