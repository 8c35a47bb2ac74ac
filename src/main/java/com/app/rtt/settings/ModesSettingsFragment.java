package com.app.rtt.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.FileListItemBinding;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.events.Events;
import com.app.rtt.settings.config.A6Settings;
import com.app.rtt.settings.config.Config;
import com.app.rtt.settings.config.ContinousMode;
import com.app.rtt.settings.config.EcoMode;
import com.app.rtt.settings.config.GeneralSettings;
import com.app.rtt.settings.config.MapSettings;
import com.app.rtt.settings.config.ResName;
import com.app.rtt.settings.config.SosSettings;
import com.app.rtt.settings.config.StableSettings;
import com.app.rtt.settings.config.UpdateSettings;
import com.app.rtt.wear.WearViewModel;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A settings page of SettingsActivity, chosen by the int argument "mode" (5 continuous mode, 13
 * economy mode, 1 general, 3 updates, 2 stability, 4 Android 6, 6 maps, 7 SOS). The page is built
 * from the @Config/@ResName fields of the matching config class, so keys, types and defaults are
 * those of the config.
 */
public class ModesSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Log tag of the settings pages.
     */
    private static final String Tag = "RTT_ModesSettings";

    public static final int PAGE_GENERAL = 1;
    public static final int PAGE_STABLE = 2;
    public static final int PAGE_UPDATES = 3;
    public static final int PAGE_A6 = 4;
    public static final int PAGE_CONTINUOUS = 5;
    public static final int PAGE_MAPS = 6;
    public static final int PAGE_SOS = 7;
    public static final int PAGE_ECONOMY = 13;

    /** Numbers of the pages that their config classes store typed; the pages' other numbers are kept as strings. */
    private static final List<String> TYPED_NUMBERS = Arrays.asList("pref_log_period", "pref_brightness");

    public static ModesSettingsFragment newInstance(int mode) {
        ModesSettingsFragment fragment = new ModesSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /** Config class of a page; null for an unknown page. */
    public static Class<?> getPageClass(int mode) {
        switch (mode) {
            case PAGE_GENERAL: return GeneralSettings.class;
            case PAGE_UPDATES: return UpdateSettings.class;
            case PAGE_CONTINUOUS: return ContinousMode.class;
            case PAGE_ECONOMY: return EcoMode.class;
            case PAGE_STABLE: return StableSettings.class;
            case PAGE_A6: return A6Settings.class;
            case PAGE_MAPS: return MapSettings.class;
            case PAGE_SOS: return SosSettings.class;
            default: return null;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        // Missing arguments open the continuous-mode page.
        int mode = getArguments() != null ? getArguments().getInt("mode", PAGE_CONTINUOUS) : PAGE_CONTINUOUS;
        Class<?> page = getPageClass(mode);
        if (page != null) {
            addConfigPreferences(screen, page);
        }
        setPreferenceScreen(screen);
    }

    /** Back from the system's add-admin screen: the switch shows what DeviceAdminReceiverImpl stored. */
    @Override
    public void onResume() {
        super.onResume();
        SwitchPreferenceCompat admin = findPreference("pref_devadmin");
        // Turning admin mode on returns false from the listener, so the switch stays off until the
        // receiver has stored the pref. This refresh shows the result.
        if (admin != null) admin.setChecked(PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("pref_devadmin", false));
    }

    /** String resource by name, or the fallback when there is none. */
    static String getResString(Context context, String name, String fallback) {
        if (name != null && !name.isEmpty()) {
            // getIdentifier gives 0 when there is no such resource.
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (id != 0) return context.getString(id);
        }
        return fallback;
    }

    /**
     * Adds a preference for every exported @Config field of the class that has a preference key and
     * a plain type (boolean -> switch; int, long, float, string -> text field stored with the type
     * its readers read). Every kept change is recorded as event 107 (settings changed, by the user).
     * Admin mode asks the system for the device admin or removes it; DeviceAdminReceiverImpl then
     * stores pref_devadmin.
     */
    public static void addConfigPreferences(PreferenceScreen screen, Class<?> config) {
        Context context = screen.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (Field field : config.getDeclaredFields()) {
            Config c = field.getAnnotation(Config.class);
            if (c == null || !c.exported() || c.prefName().isEmpty()) continue;
            String key = c.prefName();
            // The map page's folder paths are typed in; other folders are chosen with the file
            // manager, and tree URIs with the system picker.
            boolean mapFolder = config == MapSettings.class && key.startsWith("pref_");
            if ((field.isAnnotationPresent(Deprecated.class) || key.contains("folder")) && !mapFolder) continue;

            String type = c.fieldType().toLowerCase();
            // The stored value's type decides how the value is read and written, not only the
            // config's type.
            Object current = prefs.getAll().get(key);
            ResName res = field.getAnnotation(ResName.class);
            String title = getResString(context, res != null ? res.value() : null, c.description());
            String summary = getResString(context, res != null ? res.summary() : null, null);

            Preference pref;
            if (type.equals("boolean")) {
                // A boolean config stored as another type is skipped. The switch reads its value
                // with getBoolean, which would fail on it.
                if (current != null && !(current instanceof Boolean)) continue;
                SwitchPreferenceCompat sw = new SwitchPreferenceCompat(context);
                // parseBoolean yields false for anything other than "true" (any case).
                if (!c.defaultValue().isEmpty()) sw.setDefaultValue(Boolean.parseBoolean(c.defaultValue()));
                if (summary != null) sw.setSummary(summary);
                sw.setOnPreferenceChangeListener((p, value) -> {
                    // Returning false leaves both the switch and the pref unchanged. For admin on,
                    // setAdminMode always returns false.
                    boolean keep = !key.equals("pref_devadmin") || setAdminMode(context, (Boolean) value);
                    if (keep) Events.makeEvent(context, 6, 107, "1");
                    return keep;
                });
                pref = sw;
            } else if (type.equals("int") || type.equals("long") || type.equals("float") || type.equals("string")) {
                final boolean secret = key.contains("passwd");
                final boolean number = !type.equals("string");
                EditTextPreference edit = new EditTextPreference(context);
                // Stored by hand, with the type its readers read (ints may be kept as strings).
                edit.setPersistent(false);
                // Shows the stored value, or the config default when nothing is stored.
                edit.setText(current != null ? String.valueOf(current) : c.defaultValue());
                edit.setDialogTitle(title);
                edit.setSummaryProvider(p -> {
                    String text = ((EditTextPreference) p).getText();
                    if (text == null || text.isEmpty()) return summary != null ? summary : "";
                    // Password values are masked in the summary.
                    return secret ? "******" : text;
                });
                edit.setOnBindEditTextListener(editText -> {
                    if (number) {
                        // No signed flag is set, so a minus sign can't be typed.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                                | (type.equals("float") ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
                    } else if (secret) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Puts the cursor at the end of the current text.
                    editText.setSelection(editText.getText().length());
                });
                // When store() returns false, the field keeps its old text.
                edit.setOnPreferenceChangeListener((p, value) -> store(context, prefs, key, c, String.valueOf(value).trim()));
                pref = edit;
            } else {
                continue;
            }
            pref.setKey(key);
            pref.setTitle(title);
            pref.setIconSpaceReserved(false);
            screen.addPreference(pref);
        }
    }

    /** On: the system's add-admin request (the receiver stores the pref when granted). Off: admin removed. */
    private static boolean setAdminMode(Context context, boolean on) {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminReceiverImpl.class);
        if (!on) {
            // Turning off always succeeds, even when the admin was not active.
            if (manager.isAdminActive(admin)) manager.removeActiveAdmin(admin);
            return true;
        }
        context.startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin)
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.pref_app_check_hint)));
        // Stays off until DeviceAdminReceiverImpl stores pref_devadmin; onResume then shows it.
        return false;
    }

    private static boolean store(Context context, SharedPreferences prefs, String key, Config c, String text) {
        String type = c.fieldType().toLowerCase();
        Object current = prefs.getAll().get(key);
        // Other keys with no stored value are saved as strings.
        if (current == null && TYPED_NUMBERS.contains(key)) current = type.equals("float") ? (Object) 0f : (Object) 0;
        SharedPreferences.Editor editor = prefs.edit();
        try {
            if (!type.equals("string")) {
                // The range is checked as a double for every numeric type. With min "1" and max
                // "60", "90" is rejected. "1.5" for an Integer value passes the range, but
                // Integer.parseInt then throws into the same error path.
                double value = Double.parseDouble(text);
                if ((!c.minValue().isEmpty() && value < Double.parseDouble(c.minValue()))
                        || (!c.maxValue().isEmpty() && value > Double.parseDouble(c.maxValue()))) {
                    throw new NumberFormatException("out of range " + c.minValue() + ".." + c.maxValue());
                }
            }
            if (current instanceof Integer) editor.putInt(key, Integer.parseInt(text));
            else if (current instanceof Long) editor.putLong(key, Long.parseLong(text));
            else if (current instanceof Float) editor.putFloat(key, Float.parseFloat(text));
            else editor.putString(key, text);
        } catch (NumberFormatException e) {
            Logger.v(Tag, "Wrong value for " + key + ": " + text + " (" + e.getMessage() + ")", false);
            CustomTools.ShowToast(context, context.getString(R.string.error_of_parsing_values));
            // Nothing is written, because the editor is never applied on this path.
            return false;
        }
        // Applied only after every parse succeeded.
        editor.apply();
        Logger.i(Tag, "Settings changed: " + key, true);
        // Event 107 marks a user settings change.
        Events.makeEvent(context, 6, 107, "1");
        return true;
    }

    /**
     * Selectable list of track/log files of the watch (rows file_list_item).
     */
    public static class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

        public interface OnFileSelectListener {
            void onFileSelect(FilesAdapter adapter, int size);
        }

        private final List<WearViewModel.LogFileInfo> files;
        /**
         * Keys are adapter positions, and only checked ones are kept, so size() is the number of
         * checked files.
         */
        private final SparseBooleanArray selectedItems = new SparseBooleanArray();
        private OnFileSelectListener listener;

        public FilesAdapter(ArrayList<WearViewModel.LogFileInfo> files) {
            this.files = files != null ? files : new ArrayList<>();
        }

        public void setFileSelectListener(OnFileSelectListener listener) {
            this.listener = listener;
        }

        /** Checked positions (only checked ones are kept). */
        public SparseBooleanArray getSelectedItems() {
            return selectedItems;
        }

        public List<WearViewModel.LogFileInfo> getItems() {
            return files;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(FileListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            WearViewModel.LogFileInfo info = files.get(position);
            holder.binding.title.setText(info.getName());
            holder.binding.size.setText(info.getSize());
            holder.binding.icon.setImageResource(R.drawable.ic_mng_file);
            // Detached first, so that restoring a recycled row's check doesn't fire select() for
            // the row it showed before.
            holder.binding.check.setOnCheckedChangeListener(null);
            holder.binding.check.setChecked(selectedItems.get(position));
            // The position is taken at click time, because the bound position may no longer be
            // current.
            holder.binding.check.setOnCheckedChangeListener((button, checked) -> select(holder.getBindingAdapterPosition(), checked));
            holder.binding.getRoot().setOnClickListener(v -> holder.binding.check.toggle());
        }

        private void select(int position, boolean checked) {
            // NO_POSITION means the holder is no longer bound to a row.
            if (position == RecyclerView.NO_POSITION) return;
            if (checked) selectedItems.put(position, true);
            else selectedItems.delete(position);
            // The listener gets the number of checked files.
            if (listener != null) listener.onFileSelect(this, selectedItems.size());
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final FileListItemBinding binding;

            ViewHolder(FileListItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
