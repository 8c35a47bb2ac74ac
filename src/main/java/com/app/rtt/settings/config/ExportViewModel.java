/*
 * Builds a flat list of ExportItem entries describing the app configuration and publishes it
 * through LiveData for a screen to show as checkable rows. loadRttConfItems walks the JSON
 * template from RttConfig on a background thread. loadRttConfItemsFromFile reads a saved config
 * file, keeps its raw text for getRequestData, and keeps only the template entries that the file
 * also contains. Both rely on getItems, which turns objects holding "params" into menu entries and
 * titled objects into item entries, with descriptions taken from the current locale. Worker
 * threads hand results over with postValue, so observers receive them on the main thread.
 */
package com.app.rtt.settings.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.google.gson.Gson;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportViewModel extends AndroidViewModel {
	private final MutableLiveData<ArrayList<ExportItem>> exportItems = new MutableLiveData<>();
	private final MutableLiveData<Boolean> showDetails = new MutableLiveData<>();
	private final MutableLiveData<Boolean> showBackButtonData = new MutableLiveData<>();
	/**
	 * Captured once at construction and used as the key into every title map, so a locale change
	 * after the view model is created does not reach the descriptions.
	 */
	private final String locale;
	/**
	 * Raw text of the last file read by loadRttConfItemsFromFile, or an empty string when that
	 * read found nothing; loadRttConfItems never touches it.
	 */
	private String requestData;
	private Context context;

	public ExportViewModel(Application application) {
		super(application);
		context = application.getApplicationContext();
		locale = Commons.getCurrentLocale(context);
		// showBackButtonData gets no initial value, so its observers see nothing until
		// showBackButton is called.
		showDetails.setValue(false);
	}

	public void loadRttConfItems() {
		// A non-empty cached list is set again so observers fire without a rebuild; setValue must
		// run on the main thread, so callers do too. An empty list falls through and is rebuilt.
		if (exportItems.getValue() != null && exportItems.getValue().size() != 0) {
			exportItems.setValue(exportItems.getValue());
			return;
		}

		// The template walk runs off the main thread; a null RttConfig leaves the list empty and
		// that empty list is still posted.
		Thread thread = new Thread(() -> {
			RttConfig    rttConfig = App_Application.getInstance().getRttConfig();
			ArrayList<ExportItem> items     = new ArrayList<>();

			if (rttConfig != null) {
				try {
					JSONObject jsonObject = rttConfig.getConfigToJsonTemplate(true);

					// "root" marks top-level entries, and getItems skips the "version" key only
					// under this parent.
					items = getItems(jsonObject, "root");
				} catch (JSONException e) {
					// A JSON error is logged and an empty list is posted for this load.
					e.printStackTrace();
					items = new ArrayList<>();
				}
			}

			exportItems.postValue(items);

		});

		thread.start();
	}

	/**
	 * Keeps only the entries from totalItems whose name appears as a key in the file's JSON under
	 * the same parent (groups share leaf names), walking nested objects depth first. Items come out
	 * in the file's key order.
	 */
	private ArrayList<ExportItem> getFileItems(JSONObject jsonObject, ArrayList<ExportItem> totalItems, String parent) throws JSONException {
		ArrayList<ExportItem> items = new ArrayList<>();
		// org.json returns null names for an object with no keys, so an empty nested object adds
		// nothing.
		JSONArray             names = jsonObject.names();

		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
				String id = names.getString(i);

				// The first template entry with the same name and parent wins; keys with no
				// template match are dropped silently.
				for (ExportItem exportItem : totalItems) {
					if (exportItem.getName().equals(id) && exportItem.getParent().equals(parent)) {
						items.add(exportItem);
						break;
					}
				}

				// The key itself becomes the parent for the nested walk, so file
				// {"schedule":{"start":1}} with template entries schedule/root and start/schedule
				// yields [schedule, start].
				if (jsonObject.get(id) instanceof JSONObject) {
					items.addAll(getFileItems(jsonObject.getJSONObject(id), totalItems, id));
				}
			}
		}

		return items;
	}

	public void loadRttConfItemsFromFile(String filePath) {
		Thread thread = new Thread(() -> {
			// Starts as the full path; the legacy branch reads it unchanged.
			String name = filePath;
			RttConfig          rttConfig         = App_Application.getInstance().getRttConfig();
			SharedPreferences sharedPreferences =
					PreferenceManager.getDefaultSharedPreferences(context);
			ArrayList<ExportItem> items             = new ArrayList<>();
			String response = "";

			if (rttConfig != null) {
				if (FileUtils.isNewApiRequired()) {
					// Only the file name is used to look the file up in the app folder tree
					String[] fileName = name.split("/");

					// A bare "/" splits into an empty array, so the length check keeps the path as
					// given; "/sdcard/rtt/config.json" becomes "config.json".
					if (fileName != null && fileName.length != 0) {
						name = fileName[fileName.length - 1];
					}

					if (FileUtils.isNewApiRequired()) {
						// The tree URI comes from the "app_folder_tree" preference; when it is
						// unset, response stays empty and an empty list is posted.
						String folderTree = sharedPreferences.getString("app_folder_tree", "");

						if (!folderTree.isEmpty()) {
							DocumentFile df = DocumentFile.fromTreeUri(context,
									Uri.parse(folderTree));

							if (df != null) {
								// findFile looks only among the tree's direct children, by display
								// name.
								DocumentFile foundFile = df.findFile(name);

								if (foundFile != null) {
									Logger.v("loadRttConfItemsFromFile",
											"Found default config file. Name is " + foundFile.getUri(), false);
									response = FileUtils.readConfigFile(context, foundFile.getUri().toString());
								}
							}
						}
					}
				} else {
					// On older APIs the path is read directly; an IOException leaves response
					// empty.
					try {
						response = TrackTools.read_file_as_string(name);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Stored before parsing, so getRequestData returns the text even when it is not
				// valid JSON.
				setRequestData(response);
				JSONObject jsonObject = null;

				if (!response.isEmpty()) {
					try {
						jsonObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (jsonObject != null) {
					try {
						// The full template list is rebuilt on each call and then filtered by the
						// file; a JSON error in either step leaves items empty.
						items = getFileItems(jsonObject, getItems(rttConfig.getConfigToJsonTemplate(true), "root"), "root");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			exportItems.postValue(items);
		});

		thread.start();
	}

	/**
	 * Entries get checked state 1, and the menu recursion also goes through this overload, so
	 * child entries get 1 whatever state the outer call was given.
	 */
	private ArrayList<ExportItem> getItems(JSONObject jsonObject, String parent) throws JSONException {
		return getItems(jsonObject, parent, 1);
	}

	private ArrayList<ExportItem> getItems(JSONObject jsonObject, String parent, int checkedState) throws JSONException {
		ArrayList<ExportItem> items = new ArrayList<>();

		if (jsonObject != null) {
			JSONArray names = jsonObject.names();

			for (int i = 0; i < names.length(); i++) {
				// "version" is skipped only at the top level; "params" is skipped at every level
				// because it holds a menu's own metadata, not a child.
				if (names.get(i).equals("version") && parent.equals("root")) {
					continue;
				}

				if (names.get(i).equals("params")) {
					continue;
				}

				// A key whose value is not a JSON object, such as a menu's pref_name or
				// field_type, yields null and is skipped.
				JSONObject object = jsonObject.optJSONObject(names.get(i).toString());

				if (object != null) {
					// A non-null "params" object makes the entry a menu. A menu is always added,
					// even without a title, and its children follow with the menu's name as
					// parent.
					if (!object.isNull("params")) {
						ExportItem exportItem =
								new ExportItem(names.get(i).toString(), parent, "menu");
						exportItem.setCheckedState(checkedState);
						items.add(exportItem);

						if (!object.isNull("pref_name")) {
							exportItem.setPrefName(object.getString("pref_name"));
						}

						if (!object.isNull("field_type")) {
							exportItem.setFieldType(object.getString("field_type"));
						}

						JSONObject params      = object.getJSONObject("params");
						String     title       = "";

						if (params != null) {
							if (!params.isNull("title")) {
								title = params.getString("title");
							}

							if (!title.isEmpty()) {
								// The title is a JSON string mapping locale codes to text; with
								// title {"en":"Schedule"} and locale "en" the description is
								// "Schedule". A missing locale leaves the description null.
								HashMap<String, String> titlesMap =
										new Gson().fromJson(title, HashMap.class);

								if (titlesMap != null) {
									exportItem.setDescription(titlesMap.get(locale));
								}
							}
						}

						items.addAll(getItems(object, exportItem.getName()));
					} else {
						ExportItem exportItem =
								new ExportItem(names.get(i).toString(), parent, "item");

						if (!object.isNull("pref_name")) {
							exportItem.setPrefName(object.getString("pref_name"));
						}

						if (!object.isNull("field_type")) {
							exportItem.setFieldType(object.getString("field_type"));
						}

						String title = "";

						if (!object.isNull("title")) {
							title = object.getString("title");
						}

						// Unlike menus, a plain item with no title is never added to the list.
						if (!title.isEmpty()) {
							HashMap<String, String> titlesMap =
									new Gson().fromJson(title, HashMap.class);

							if (titlesMap != null) {
								exportItem.setDescription(titlesMap.get(locale));
							}

							exportItem.setCheckedState(checkedState);
							items.add(exportItem);
						}
					}
				}
			}
		}

		return items;
	}

	public void showBackButton(boolean value) {
		showBackButtonData.setValue(value);
	}

	public MutableLiveData<ArrayList<ExportItem>> getExportItems() {
		return exportItems;
	}

	public String getRequestData() {
		// Maps the null held before any file load to an empty string.
		return requestData != null ? requestData : "";
	}

	public MutableLiveData<Boolean> getShowBackButtonData() {
		return showBackButtonData;
	}

	public MutableLiveData<Boolean> getShowDetails() {
		return showDetails;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}
}
