/*
 * Hosts a FileManager fragment in an activity that returns the user's choice to its caller. The
 * static start overloads first check write permission: without it they show an app-folder dialog
 * when FileUtils.isNewApiRequired() is true, or request WRITE_EXTERNAL_STORAGE otherwise, and only
 * with it do they launch this activity with "folder", "select_mode" and, in two overloads,
 * "deny_root" extras. onCreate reads those extras, configures the fragment, presets
 * RESULT_CANCELED and registers listeners that return the chosen value under "folder" or "file"
 * with RESULT_OK and then finish.
 */
package com.app.filemanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;

public class FileActivity extends AppCompatActivity {

	private FileManager fileManager;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The locale is wrapped into the base context before any resource is inflated, so strings
		// load in the app's locale; SplitCompat.installActivity then makes split-installed code
		// and resources reachable from this activity.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		setContentView(R.layout.file_activity_layout);

		// Extras are read without a null check on getExtras(); every start overload below always
		// puts "folder" and "select_mode", and an absent "select_mode" reads as false.
		String folder = getIntent().getExtras().getString("folder");
	    boolean selectMode = getIntent().getExtras().getBoolean("select_mode");
	
	    fileManager = FileManager.newInstance(folder);
		// Only applied when the extra is present, so only the two start overloads with denyRoot
		// change the fragment's log mode; otherwise FileManager keeps whatever mode it already
		// has.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("deny_root"))
			fileManager.setLogMode(getIntent().getExtras().getBoolean("deny_root"));
		fileManager.setCancelOnRoot(true);
	
	    // The fragment is placed into R.id.frame under the tag "filemanager", replacing anything
	    // already in that container.
	    getSupportFragmentManager().beginTransaction().replace(R.id.frame, fileManager, "filemanager").commit();
	
	    // Preset so that leaving by back or any other route reports no selection; only the two
	    // listeners below replace it with RESULT_OK.
	    setResult(RESULT_CANCELED);
	
	    // The apply action returns its value under the "folder" key and closes the activity at
	    // once.
	    fileManager.setOnApplyClickListener(file -> {
		    setResult(RESULT_OK, new Intent().putExtra("folder", file));
			finish();
		});
	
	    // In select mode a single item click also ends the activity, returning the item under
	    // "file"; without select mode no item listener is set here.
	    if (selectMode)
		    fileManager.setOnItemClickListener(file -> {
			    setResult(RESULT_OK, new Intent().putExtra("file", file));
				finish();
			});

        // Shown for 3000 ms each time onCreate runs, including after recreation.
        Snackbar.make(findViewById(R.id.main_card), getString(R.string.select_log_file), 3000).show();
	}

	@Override
	public void onBackPressed() {
		// Back first asks the fragment to clear its selection; the activity only closes, with its
		// current result, when clearSelected() returns false or the fragment was never created.
		if (fileManager == null || !fileManager.clearSelected())
			super.onBackPressed();
	}

	/**
	 * Launches for result with request code REQUEST only when write permission is already granted;
	 * otherwise this call starts the permission path and opens nothing, so the caller has to call
	 * start again after access is granted.
	 */
	public static void start(Activity activity, String folder, int REQUEST, boolean selectMode) {
		if ((!Commons.checkWritePermission(activity))) {
			if (FileUtils.isNewApiRequired()){
				// Under the newer storage API the user is asked to pick an app folder; a negative
				// answer or cancelling the dialog shows share_mode_error, while the positive
				// callback does no work here.
				Commons.showAppFolderDialog(activity,
                        "app_folder_tree",
                        activity.getString(R.string.api31_app_folder_message),
                        0, new CustomTools.OnFolderSelectListener() {
                    @Override
                    public void onNegativeButtonClick() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }

                    @Override
                    public void onPositivButtonClick() {}

                    @Override
                    public void onCancelDialog() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }
                });
			}
			else {
				// Runtime permission requests exist from API 23, so on older versions nothing is
				// asked; the answer comes back with request code 0 through the activity's
				// onRequestPermissionsResult.
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					activity.requestPermissions(
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				}
			}

		} else {
			Intent intent = new Intent(activity, FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", selectMode);
			activity.startActivityForResult(intent, REQUEST);
		}
	}

	/**
	 * Same flow as the request-code overload, but the activity is launched through the given
	 * ActivityResultLauncher, so the result goes to that launcher's callback instead of
	 * onActivityResult.
	 */
	public static void start(Activity activity, String folder, ActivityResultLauncher launcher, boolean selectMode) {
		if ((!Commons.checkWritePermission(activity))) {
			if (FileUtils.isNewApiRequired()){
				Commons.showAppFolderDialog(activity,
                        "app_folder_tree",
                        activity.getString(R.string.api31_app_folder_message),
                        0, new CustomTools.OnFolderSelectListener() {
                    @Override
                    public void onNegativeButtonClick() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }

                    @Override
                    public void onPositivButtonClick() {}

                    @Override
                    public void onCancelDialog() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }
                });
			}
			else {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					activity.requestPermissions(
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				}
			}

		} else {
			Intent intent = new Intent(activity, FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", selectMode);
			launcher.launch(intent);
		}
	}

	/**
	 * Fragment variant: permission checks use requireContext() and dialogs use requireActivity(),
	 * so it must be called while the fragment is attached or those calls throw.
	 */
	public static void start(Fragment fragment, String folder, int REQUEST, boolean selectMode) {
		if ((!Commons.checkWritePermission(fragment.requireContext()))) {
            if (FileUtils.isNewApiRequired()){
                Commons.showAppFolderDialog(fragment.requireActivity(),
                        "app_folder_tree",
                        fragment.getString(R.string.api31_app_folder_message),
                        0, new CustomTools.OnFolderSelectListener() {
                    @Override
                    public void onNegativeButtonClick() {
                        Commons.showAppFolderError(fragment.requireActivity(),
                                R.string.share_mode_error
                        );
                    }

                    @Override
                    public void onPositivButtonClick() {}

                    @Override
                    public void onCancelDialog() {
                        Commons.showAppFolderError(fragment.requireActivity(),
                                R.string.share_mode_error
                        );
                    }
                });
            }
            else {
                // The request goes through the fragment, so its own onRequestPermissionsResult
                // receives request code 0; this branch has no API level check.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
		} else {
			Intent intent = new Intent(fragment.getContext(), FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", selectMode);
			// Started from the fragment, so the result with REQUEST is delivered to the fragment's
			// onActivityResult.
			fragment.startActivityForResult(intent, REQUEST);
		}
	}

	/**
	 * Same as the four-argument fragment overload, plus "deny_root", which onCreate passes to
	 * FileManager.setLogMode.
	 */
	public static void start(Fragment fragment, String folder, int REQUEST, boolean selectMode, boolean denyRoot) {
		if ((!Commons.checkWritePermission(fragment.requireContext()))) {
            if (FileUtils.isNewApiRequired()){
                Commons.showAppFolderDialog(fragment.requireActivity(),
                        "app_folder_tree",
                        fragment.getString(R.string.api31_app_folder_message),
                        0, new CustomTools.OnFolderSelectListener() {
                    @Override
                    public void onNegativeButtonClick() {
                        Commons.showAppFolderError(fragment.requireActivity(),
                                R.string.share_mode_error
                        );
                    }

                    @Override
                    public void onPositivButtonClick() {}

                    @Override
                    public void onCancelDialog() {
                        Commons.showAppFolderError(fragment.requireActivity(),
                                R.string.share_mode_error
                        );
                    }
                });
            }
            else {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
		} else {
			Intent intent = new Intent(fragment.getContext(), FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", selectMode);
			intent.putExtra("deny_root", denyRoot);
			fragment.startActivityForResult(intent, REQUEST);
		}
	}

	/**
	 * Launcher-based activity overload that also sends "deny_root"; the permission and dialog
	 * handling is the same as in the other activity overloads.
	 */
	public static void start(Activity activity, String folder, ActivityResultLauncher launcher, boolean selectMode, boolean denyRoot) {
		if ((!Commons.checkWritePermission(activity))) {
			if (FileUtils.isNewApiRequired()){
				Commons.showAppFolderDialog(activity,
                        "app_folder_tree",
                        activity.getString(R.string.api31_app_folder_message),
                        0, new CustomTools.OnFolderSelectListener() {
                    @Override
                    public void onNegativeButtonClick() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }

                    @Override
                    public void onPositivButtonClick() {}

                    @Override
                    public void onCancelDialog() {
                        Commons.showAppFolderError(activity,
                                R.string.share_mode_error
                        );
                    }
                });
			}
			else {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					activity.requestPermissions(
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				}
			}

		} else {
			Intent intent = new Intent(activity, FileActivity.class);
			intent.putExtra("folder", folder);
			intent.putExtra("select_mode", selectMode);
			intent.putExtra("deny_root", denyRoot);
			launcher.launch(intent);
		}
	}
}
