package com.app.rtt.settings.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.ExportSettingsBottomLayoutBinding;
import com.app.realtimetracker.databinding.ImportSettingsBottomLayoutBinding;
import com.app.realtimetracker.databinding.SetActivityLayoutBinding;
import com.app.realtimetracker.databinding.SetExportFragmentLayoutBinding;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Structured config (RttConfig) export and import. The items of ExportViewModel are shown by
 * ExportAdapter; "Apply" opens the export sheet (values, or the descriptions template) or the import
 * sheet (file choice, import of the checked items). Extra "type": 0 export, 1 import.
 */
public class ConfigExportActivity extends AppCompatActivity {
    private static final String Tag = "RTT_ConfigExport";
    public static final int TYPE_EXPORT = 0;
    public static final int TYPE_IMPORT = 1;
    /**
     * Only results with this request code are handled in onActivityResult.
     */
    private static final int CHOOSE_FILE_REQUEST = 5000;

    private SetActivityLayoutBinding binding;
    private ExportViewModel viewModel;
    private ExportAdapter adapter;
    /**
     * The adapter gets this list at construction. It is refilled in place with clear and addAll so
     * that reference stays valid.
     */
    private final ArrayList<ExportItem> allItems = new ArrayList<>();
    /** Branch shown in details mode. */
    private String parent = "root";
    private int type;
    private String filePath;
    private BottomSheetDialog sheet;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = SetActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        type = getIntent().getIntExtra("type", TYPE_EXPORT);
        setTitle(type == TYPE_IMPORT ? R.string.j10_config_import : R.string.j10_config_export);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default file is default_settings.conf in the app_folder pref, or in the app path
        // when that pref is unset.
        filePath = prefs.getString("app_folder", Commons.getAppPath(this)) + File.separator + "default_settings.conf";
        binding.filePath.setText(filePath);
        binding.folderButton.setVisibility(View.GONE);
        binding.fileButton.setVisibility(View.GONE);

        SetExportFragmentLayoutBinding list = SetExportFragmentLayoutBinding.inflate(getLayoutInflater(), binding.fragmentLayout, true);
        adapter = new ExportAdapter(this, new ArrayList<>(), allItems);
        // A click opens that item's branch: its name becomes the parent filter.
        adapter.setOnItemClickListener((pos, item) -> {
            parent = item.getName();
            showItems();
        });
        list.exportRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        list.exportRecyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(ExportViewModel.class);
        viewModel.getExportItems().observe(this, items -> {
            binding.progress.setVisibility(View.GONE);
            allItems.clear();
            allItems.addAll(items);
            // New items always reopen at root, since the old branch may not exist in them.
            parent = "root";
            // An empty item list, for example from a file with no items, leaves nothing to apply.
            binding.applyButton.setEnabled(!items.isEmpty());
            showItems();
        });
        viewModel.getShowDetails().observe(this, details -> {
            adapter.setDetails(details);
            // Switching details mode also returns to root.
            parent = "root";
            showItems();
        });
        binding.detailCheckBox.setText(R.string.j10_config_details);
        binding.detailCheckBox.setOnCheckedChangeListener((button, checked) -> viewModel.getShowDetails().setValue(checked));
        // In details mode "back" goes up one branch, otherwise it closes the screen.
        binding.backButton.setOnClickListener(v -> {
            if (adapter.isDetails() && !parent.equals("root")) {
                parent = parentOf(parent);
                showItems();
            } else {
                finish();
            }
        });
        binding.applyButton.setOnClickListener(v -> {
            if (type == TYPE_IMPORT) showImportSheet();
            else showExportSheet();
        });
        load();
    }

    private void load() {
        binding.progress.setVisibility(View.VISIBLE);
        if (type == TYPE_IMPORT) viewModel.loadRttConfItemsFromFile(filePath);
        else viewModel.loadRttConfItems();
    }

    /** Every item, or in details mode the children of the open branch. */
    private void showItems() {
        ArrayList<ExportItem> shown = new ArrayList<>();
        for (ExportItem item : allItems) {
            if (!adapter.isDetails() || item.getParent().equals(parent)) shown.add(item);
        }
        adapter.setItems(shown);
    }

    /**
     * Returns the parent of the menu item with this name. An unknown name gives root, so "back"
     * always ends at root.
     */
    private String parentOf(String name) {
        for (ExportItem item : allItems) {
            if (item.getName().equals(name) && item.getType().equals(ExportItem.MENU_TYPE)) return item.getParent();
        }
        return "root";
    }

    private void showExportSheet() {
        ExportSettingsBottomLayoutBinding sheetBinding = ExportSettingsBottomLayoutBinding.inflate(getLayoutInflater());
        sheet = new BottomSheetDialog(this);
        sheet.setContentView(sheetBinding.getRoot());
        sheetBinding.exportButton.setOnClickListener(v -> export(false));
        sheetBinding.setButton.setOnClickListener(v -> export(true));
        sheet.show();
    }

    /** Values of the checked items, or the template with the descriptions of every item. */
    private void export(boolean template) {
        // The sheet is dismissed before exporting, since finish follows on success.
        sheet.dismiss();
        RttConfig rttConfig = App_Application.getInstance().getRttConfig();
        // Reload makes the exported values those of the current preferences.
        rttConfig.reload();
        try {
            // The items must be set before parseConfigToJson and importSettings, which use the
            // checked items.
            rttConfig.setExportItems(allItems);
            rttConfig.parseConfigToJson(template, filePath);
            Logger.i(Tag, "Config exported to " + filePath + (template ? " (template)" : ""), true);
            CustomTools.ShowToast(this, getString(R.string.pref_settings_export_ok) + ": " + filePath);
            finish();
        } catch (JSONException e) {
            Logger.e(Tag, "", e, true);
            CustomTools.ShowToast(this, getString(R.string.error_of_parsing_values));
        }
    }

    private void showImportSheet() {
        ImportSettingsBottomLayoutBinding sheetBinding = ImportSettingsBottomLayoutBinding.inflate(getLayoutInflater());
        sheet = new BottomSheetDialog(this);
        sheet.setContentView(sheetBinding.getRoot());
        sheetBinding.uploadText.setText(filePath);
        sheetBinding.fileButton.setOnClickListener(v -> {
            sheet.dismiss();
            if (FileUtils.isNewApiRequired()) {
                String tree = FileUtils.getAppStorage(this);
                FileUtils.openStorageFile(this, tree.isEmpty() ? null : Uri.parse(tree), CHOOSE_FILE_REQUEST);
            } else {
                com.app.filemanager.FileActivity.start(this, new File(filePath).getParent(), CHOOSE_FILE_REQUEST, true);
            }
        });
        sheetBinding.importButton.setOnClickListener(v -> {
            sheet.dismiss();
            RttConfig rttConfig = App_Application.getInstance().getRttConfig();
            try {
                rttConfig.setExportItems(allItems);
                // Imports the text loaded by load() from filePath. On a parse or runtime error the
                // screen stays open with a toast.
                rttConfig.importSettings(new JSONObject(viewModel.getRequestData()));
                Logger.i(Tag, "Config imported from " + filePath, true);
                CustomTools.ShowToast(this, getString(R.string.pref_settings_import_ok));
                // Result 10009 tells the caller that settings were imported.
                setResult(10009, new Intent());
                finish();
            } catch (JSONException | RuntimeException e) {
                Logger.e(Tag, "", e, true);
                CustomTools.ShowToast(this, getString(R.string.error_of_parsing_values));
            }
        });
        sheetBinding.setButton.setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and empty results.
        if (requestCode != CHOOSE_FILE_REQUEST || resultCode != Activity.RESULT_OK || data == null) return;
        // The view model reads the file by name from the app folder tree (Android 11+) or by path.
        if (FileUtils.isNewApiRequired()) filePath = FileUtils.getFullPathFromTreeUri(this, data.getData());
        else filePath = data.getExtras().containsKey("file") ? data.getStringExtra("file") : filePath;
        binding.filePath.setText(filePath);
        // Reloads the items from the newly chosen file.
        load();
    }
}
