package com.app.realtimetracker;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every layout of src/main/res/layout and every preference screen of src/main/res/xml inflates, with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesInflateTest {
    /** Screens loaded by framework PreferenceActivity screens (addPreferencesFromResource); the others are androidx. */
    private static final List<String> FRAMEWORK_SCREENS = Arrays.asList("checkstate", "power_mode", "schedule_form");

    /**
     * Plain framework host, so addPreferencesFromResource can run on a created activity for the
     * screens in FRAMEWORK_SCREENS.
     */
    public static class FrameworkHost extends PreferenceActivity {
    }

    public static class Host extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The resource id comes from the "xml" argument, so a Host must get its arguments
            // before it is added; requireArguments throws otherwise.
            setPreferencesFromResource(requireArguments().getInt("xml"), rootKey);
        }
    }

    private static String[] names(String folder) {
        // The path is relative to the working directory, which must be the module directory; a
        // missing folder gives null and fails here instead of passing with nothing checked.
        String[] files = new File("src/main/res/" + folder).list((dir, name) -> name.endsWith(".xml"));
        assertTrue(files != null && files.length > 0);
        // File.list gives no fixed order; sorting keeps the failure report stable from run to run.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void layoutsAndPreferenceScreensInflate() throws Exception {
        // Failures are collected so one run lists every broken resource, not just the first.
        List<String> failed = new ArrayList<>();
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is in place when onCreate runs and layout theme
        // attributes resolve.
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = c.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        for (String file : names("layout")) {
            // Drops ".xml" (4 characters): "main.xml" becomes the resource name "main".
            String name = file.substring(0, file.length() - 4);
            String text = new String(Files.readAllBytes(new File("src/main/res/layout", file).toPath()), StandardCharsets.UTF_8);
            try {
                int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
                // <merge> content goes into its view: the only one here is app.pickers.TimePicker, a LinearLayout
                if (text.contains("<merge")) inflater.inflate(id, new LinearLayout(activity), true);
                else inflater.inflate(id, null, false);
            } catch (Exception e) {
                failed.add("layout/" + file + ": " + e);
            }
        }

        for (String file : names("xml")) {
            String name = file.substring(0, file.length() - 4);
            String text = new String(Files.readAllBytes(new File("src/main/res/xml", file).toPath()), StandardCharsets.UTF_8);
            // Other xml resources are skipped; only preference screens are loaded.
            if (!text.contains("<PreferenceScreen")) continue;
            int id = activity.getResources().getIdentifier(name, "xml", activity.getPackageName());
            try {
                if (FRAMEWORK_SCREENS.contains(name)) {
                    ActivityController<FrameworkHost> p = Robolectric.buildActivity(FrameworkHost.class);
                    p.get().setTheme(R.style.AppTheme);
                    p.create();
                    p.get().addPreferencesFromResource(id);
                    // A screen that loads with no preferences counts as a failure.
                    assertTrue(p.get().getPreferenceScreen().getPreferenceCount() > 0);
                } else {
                    Host host = new Host();
                    Bundle args = new Bundle();
                    args.putInt("xml", id);
                    host.setArguments(args);
                    // commitNow runs the transaction at once, and replacing the content view keeps
                    // only one Host attached at a time.
                    activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, host).commitNow();
                    ShadowLooper.idleMainLooper();
                    assertTrue(host.getPreferenceScreen().getPreferenceCount() > 0);
                }
            } catch (Exception | AssertionError e) {
                failed.add("xml/" + file + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
