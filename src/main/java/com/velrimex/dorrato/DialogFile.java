/*
 * Shows a folder browser as a list activity and hands a tapped file to
 * TrackGroup.instance.loadFile before closing. The list holds subfolders first, then files whose
 * names end with one of the suffixes from an array resource. Every move between folders goes
 * through loadDirectory: list taps, menu items, the Back key and folder creation. loadDirectory
 * rewrites the static currentDir, parentDir and the index-aligned pathList and listItems, and
 * stores the path under "LAST_PATH" in the default preferences, which onCreate reads to reopen the
 * last folder. A second panel with a name field creates a folder, and showNewFolderPanel and
 * showBrowsePanel swap the two panels.
 */
package com.velrimex.dorrato;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.dorrato.support.BillingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

public class DialogFile extends ListActivity {
	/**
	 * Static, so it outlives one dialog: the next dialog's first loadDirectory compares against
	 * the folder the last one ended in. It must stay non-null, because loadDirectory returns at
	 * once when it is null.
	 */
	private static String currentDir = "/";
	/**
	 * Parent of the folder shown, or null at "/". Back loads it, and loadDirectory uses it as the
	 * key for a remembered scroll position.
	 */
	private String parentDir;

	private EditText nameInput;
	private TextView pathLabel;
	private LinearLayout browsePanel;
	private LinearLayout newFolderPanel;
	private InputMethodManager inputMethodManager;

	private ArrayList<HashMap<String, Object>> listItems;
	/**
	 * Paths aligned index for index with listItems, so a list position maps straight to a path in
	 * onListItemClick.
	 */
	private ArrayList pathList = null;

	private File selectedFile;
	private String[] extensionFilters = null;
	private boolean canSelectDir = false;

	private String lastPath;
	AdsManager adsManager;
	SharedPreferences prefs;
	/**
	 * Folder reached by the last Back step. At "/", the first Back only records "/" here, since
	 * loading the null parent does nothing, and the second Back falls through to default handling
	 * and leaves.
	 */
	String lastNavPath = "";

	/**
	 * Row tapped in each folder, keyed by that folder's path, so going back up scrolls to the
	 * entry that was opened.
	 */
	private HashMap<String, Integer> scrollPositions = new HashMap<>();
	Context context;

	static void showNewFolderPanel(final DialogFile dlg, final View v) {
		dlg.newFolderPanel.setVisibility(View.VISIBLE);
		dlg.browsePanel.setVisibility(View.GONE);
		dlg.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

@Override
	public final void onBackPressed() {
		super.onBackPressed();
		final ActivityMain mainActivity = ActivityMain.instance;
		if (mainActivity != null) {
			mainActivity.onFileDialogClosed();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preset to canceled so that leaving without a pick reports no choice; a picked file is
		// delivered through TrackGroup rather than through the result.
		setResult(RESULT_CANCELED, getIntent());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		lastNavPath = "";
		this.context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		adsManager = new AdsManager(this);

		// set the content view
		setContentView(R.layout.dialog_file);

		final LinearLayout bannerContainer = findViewById(R.id.adView);
		adsManager.bannerContainer = bannerContainer;

		// The banner is shown only while the app is not licensed.
		adsManager.setBannerVisible(!BillingManager.isLicensed());
		
		this.pathLabel = findViewById(R.id.path);
		this.nameInput = findViewById(R.id.new_folder_name);
		this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		final Button newFolderBtn = findViewById(R.id.new_folder_button);
		newFolderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				showNewFolderPanel(DialogFile.this, view);
				nameInput.setText("");
				nameInput.requestFocus();
			}
		});

		int selectionMode = getIntent().getIntExtra("SELECTION_MODE", 0);

		Context context = getApplicationContext();
		Resources res = context.getResources();
		// loadDirectory matches these case-insensitively as name suffixes; a null array would list
		// every file.
		extensionFilters = res.getStringArray(R.array.caries_PatExt);
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);

		// Mode 1 disables the button that creates folders.
		if (selectionMode == 1) {
			newFolderBtn.setEnabled(false);
		}

		this.browsePanel = findViewById(R.id.browse_panel);
		this.newFolderPanel = findViewById(R.id.set_name_panel);
		this.newFolderPanel.setVisibility(View.GONE);

		final Button cancelBtn = findViewById(R.id.cancel_button);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				showBrowsePanel(view);
			}
		});

		Button createBtn = findViewById(R.id.ok_button);
		createBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {
				// The name is used as typed, joined to currentDir. An existing entry is left
				// alone, and the list is reloaded whether or not mkdir succeeded.
				File newDir = new File(DialogFile.currentDir + "/" + nameInput.getText());
				if (!newDir.exists()) {
					newDir.mkdir();
				}

				showBrowsePanel(view);
				loadDirectory(DialogFile.currentDir);
			}
		});

		String defaultPath = getIntent().getStringExtra("START_PATH");
		if (defaultPath == null) {
			defaultPath = ActivityMain.getDefaultDirectory();
		}
		// A stored last path wins; START_PATH, or the app default, is used only when nothing is
		// stored yet.
		lastPath = prefs.getString("LAST_PATH", defaultPath);

		if (canSelectDir) {
			// In folder mode, the starting folder counts as selected until another folder is
			// opened.
			selectedFile = new File(lastPath);
		}

		loadDirectory(lastPath);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_dialog_file, menu);
		return true;
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back first closes the new-folder panel. Otherwise it steps up to parentDir, except at
		// "/" once lastNavPath already holds "/".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.newFolderPanel.getVisibility() == View.VISIBLE) {
				this.newFolderPanel.setVisibility(View.GONE);
				this.browsePanel.setVisibility(View.VISIBLE);
				return true;
			} else {
				if (!currentDir.equals(lastNavPath) || !currentDir.equals("/")) {
					loadDirectory(this.parentDir);
					lastNavPath = currentDir;
					return true;
				}

			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final File file;
		// Guards against a stale position beyond the paths built by the last loadDirectory.
		if (pathList.size() <= position) {
			try {
				Toast.makeText(context, "File index Error!", Toast.LENGTH_SHORT).show();
			} catch (final Exception e) {
			}
			return;
		}
		file = new File((String) pathList.get(position));
		showBrowsePanel(v);
		if (file.isDirectory()) {
			if (file.canRead()) {
				// Saved under the folder being left, before loadDirectory overwrites currentDir.
				scrollPositions.put(currentDir, position);
				loadDirectory((String) pathList.get(position));
				if (canSelectDir) { // directory selection mode
					selectedFile = file;
					v.setSelected(true);
				}
			} else {
				try {
					new AlertDialog.Builder(this).setIcon(R.drawable.fancy_folder)
							.setTitle("[" + file.getName() + "] " + getText(R.string.cant_read_folder))
							.setPositiveButton("OK", new DirectoryErrorListener()).show();
				} catch (final Exception e) {
					ActivityMain.instance.showToast(getString(R.string.cant_read_folder));
				}
			}
		} else {
			selectedFile = file;
			v.setSelected(true);
			// A file is loaded at 0 and the dialog closes only when a TrackGroup instance exists;
			// otherwise an alert is shown.
			if (selectedFile != null && selectedFile.getAbsoluteFile() != null && TrackGroup.instance != null) {
				TrackGroup.instance.loadFile(selectedFile.getAbsolutePath(), 0);
				ActivityMain.instance.onFileDialogClosed();
				finish();

			} else {
				new AlertDialog.Builder(this).setIcon(R.drawable.fancy_folder)
						.setTitle("[" + file.getName() + "] " + getText(R.string.cant_read_folder))
						.setPositiveButton("OK", new FileErrorListener()).show();
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		File file;
		switch (menuItem.getItemId()) {
		case R.id.preset:
			loadDirectory((selectedFile = new File(ActivityMain.getPresetPath())).getAbsolutePath());
			return true;
		case R.id.root:
			// Above API 29 the app's default directory is the root; older versions use the
			// external storage root.
			selectedFile = (Build.VERSION.SDK_INT > 29) ? new File(ActivityMain.getDefaultDirectory())
					: Environment.getExternalStorageDirectory();
			loadDirectory(selectedFile.getAbsolutePath());
			return true;
		case R.id.up:
			file = new File(currentDir);
			// At "/" the Up item does nothing.
			if (!currentDir.equals("/")) {
				final File parent = file.getParentFile();
				if (parent != null && (selectedFile = parent).getAbsoluteFile() != null) {
					loadDirectory(selectedFile.getAbsolutePath());
				}
			}

			return true;
		case R.id.back:
			onBackPressed();
			return true;
		default:
			return false;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		Objects.requireNonNull(adsManager);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.preset).setVisible(true);
		menu.findItem(R.id.root).setVisible(true);
		menu.findItem(R.id.up).setVisible(true);
		menu.findItem(R.id.back).setVisible(true);
		return true;
	}

	@Override
	protected final void onResume() {
		try {
			super.onResume();

			// Consent is applied only for unlicensed users, and any exception here is swallowed.
			if (!BillingManager.isLicensed()) {
				adsManager.applyConsent();
			}

		} catch (final Exception e) {
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	private void showBrowsePanel(final View v) {
		this.newFolderPanel.setVisibility(View.GONE);
		this.browsePanel.setVisibility(View.VISIBLE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	private void loadDirectory(final String path) {
		if (path == null || DialogFile.currentDir == null)
			return;
		// Treats a shorter path string as moving toward the parent. For example, going from "/a/b"
		// to "/a" compares 2 with 4, so this is true.
		boolean backToParent = path.length() < DialogFile.currentDir.length();
		// Read before parentDir changes: when going up, the target is the old parentDir. Example:
		// tapping row 7 in "/a" stores "/a"→7; from "/a/b", Up reads 7 and selects row 7.
		final Integer scrollPos = scrollPositions.get(this.parentDir);

		DialogFile.currentDir = path;
		final ArrayList pathElements = new ArrayList();
		pathList = new ArrayList();
		listItems = new ArrayList();

		File dir = new File(DialogFile.currentDir);
		File[] files = dir.listFiles();
		// An unlistable folder falls back to "/".
		if (files == null) {
			DialogFile.currentDir = "/";
			dir = new File(DialogFile.currentDir);
			files = dir.listFiles();
		}
		// If "/" cannot be listed either, an empty list is shown instead of the old one.
		if (files == null) {
			files = new File[0];
		}

		this.pathLabel.setText(DialogFile.currentDir);
		// At "/" there is no parent, so Back does not go back to a folder left earlier.
		this.parentDir = dir.getParent();
		// The first two rows, "/" and "../", get matching pathList entries ("/" and the parent) so
		// that indexes stay aligned.
		if (!DialogFile.currentDir.equals("/")) {
			pathElements.add("/");
			this.addListEntry("/", R.drawable.fancy_folder);
			pathList.add("/");
			pathElements.add("../");
			this.addListEntry("../", R.drawable.fancy_folder);
			pathList.add(dir.getParent());
		}

		// Name-keyed TreeMaps sort entries by case-sensitive String order, so "Zed" comes before
		// "abc". Folders and files are kept apart so that folders come first.
		TreeMap directories = new TreeMap();
		TreeMap directoryPaths = new TreeMap();
		TreeMap filePaths = new TreeMap();
		TreeMap fileNames = new TreeMap();
		if (files != null) {
			for (final File curFile : files) {
				String cur;
				if (curFile.isDirectory()) {
					cur = curFile.getName();
					directories.put(cur, cur);
					directoryPaths.put(cur, curFile.getPath());
				} else {
					cur = curFile.getName();
					String curcur = cur.toLowerCase();
					boolean isMatch = false;
					if (extensionFilters != null) {
						for (int j = 0; j < extensionFilters.length; ++j) {
							// Case-insensitive suffix test; for example, a filter ".abc" matches
							// "Track.ABC".
							if (curcur.endsWith(extensionFilters[j].toLowerCase())) {
								isMatch = true;
								break;
							}
						}
						if (isMatch) {
							fileNames.put(cur, cur);
							filePaths.put(cur, curFile.getPath());
						}
					} else {
						fileNames.put(cur, cur);
						filePaths.put(cur, curFile.getPath());
					}
				}
			}
			// tailMap("") returns the whole map, because every string sorts at or after "".
			pathElements.addAll(directories.tailMap("").values());
			pathElements.addAll(fileNames.tailMap("").values());
			pathList.addAll(directoryPaths.tailMap("").values());
			pathList.addAll(filePaths.tailMap("").values());
			// The adapter binds the "key" text and the "image" drawable. It holds the same
			// listItems list that the entries below are added to.
			SimpleAdapter fileList = new SimpleAdapter(this, this.listItems, R.layout.file_row,
					new String[] { "key", "image" }, new int[] { R.id.FileRowTextView, R.id.FileRowImageView });
			for (Iterator iterator = directories.tailMap("").values().iterator(); iterator.hasNext();) {
				String dirName = (String) iterator.next();
				this.addListEntry(dirName, R.drawable.fancy_folder);
			}
			for (Iterator iterator = fileNames.tailMap("").values().iterator(); iterator.hasNext();) {
				String file = (String) iterator.next();
				this.addListEntry(file, R.drawable.fancy_file);
			}
			fileList.notifyDataSetChanged();
			this.setListAdapter(fileList);
			SharedPreferences.Editor editor;
			editor = this.prefs.edit();
			// The requested path is stored, not currentDir, so after a fallback to "/" the next
			// dialog tries the requested folder again.
			editor.putString("LAST_PATH", path);
			editor.apply();
		}

		if (scrollPos != null && backToParent) {
			getListView().setSelection(scrollPos);
		}
	}

	/**
	 * Appends one row map with the name under "key" and the drawable id under "image", the keys
	 * the adapter binds.
	 */
	private void addListEntry(final String key, final int resource) {
		HashMap map;
		map = new HashMap();
		map.put("key", key);
		map.put("image", resource);
		this.listItems.add(map);
	}
}
