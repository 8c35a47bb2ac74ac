package com.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.lib.tracktools.TrackTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibRulesTest.TestApp.class)
public class LibRulesTest {

    /** The app class without its start-up work; TrackTools reaches the context through it. */
    public static class TestApp extends App_Application {
        @Override
        public void onCreate() {
            // Skipping super.onCreate() leaves only the static instance set, so none of the app's
            // start-up work runs under the test.
            instance = this;
        }
    }

    @Test
    public void trackToolsKeepsKmlWellFormedOverAppends() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "track");
        TrackTools.setFilePath(dir.getAbsolutePath());
        // commit() writes synchronously, so both values are in place before the first write below
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("file_format", "1").putString("file_change_type", "3").commit();
        // Two separate appends to one file. The result must still parse as XML and keep both
        // points in a single coordinates element.
        TrackTools.write_in_file(TrackTools.make_coord_string(7, fix(55.7512, 37.6184)));
        TrackTools.write_in_file(TrackTools.make_coord_string(8, fix(55.7520, 37.6190)));

        Document kml = parse(new File(dir, "track.kml"));
        String coordinates = kml.getElementsByTagName("coordinates").item(0).getTextContent().trim();
        // Coordinate tuples are separated by whitespace, so two appends must give exactly two
        // entries.
        assertEquals(2, coordinates.split("\\s+").length);
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(150);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }
}
