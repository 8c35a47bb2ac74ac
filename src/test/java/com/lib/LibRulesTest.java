package com.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.tracktools.TrackTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = LibRulesTest.TestApp.class)
public class LibRulesTest {

    /** The app class without its start-up work; TrackTools reaches the context through it. */
    public static class TestApp extends App_Application {
        @Override
        public void onCreate() {
            instance = this;
        }
    }

    @Test
    public void databaseManagerCreatesMapTables() {
        Map<String, String> tables = new HashMap<>();
        tables.put("coords_queue", "( _id integer primary key autoincrement, coord_string text not null);");
        tables.put("times", "( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null);");
        SQL_DataBaseManager.initialize(RuntimeEnvironment.getApplication(), "test_queue.db", tables, 7);

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                new String[]{"coords_queue", "times"});
        assertEquals(2, c.getCount());
        c.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    @Test
    public void trackToolsWritesWellFormedGpxAndKml() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "track");
        TrackTools.setFilePath(dir.getAbsolutePath());
        for (String format : new String[]{"0", "1"}) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString("file_format", format).putString("file_change_type", "3").commit();
            TrackTools.write_in_file(TrackTools.make_coord_string(7, fix(55.7512, 37.6184)));
            TrackTools.write_in_file(TrackTools.make_coord_string(8, fix(55.7520, 37.6190)));
        }

        Document gpx = parse(new File(dir, "track.gpx"));
        assertEquals(2, gpx.getElementsByTagName("trkpt").getLength());
        Document kml = parse(new File(dir, "track.kml"));
        String coordinates = kml.getElementsByTagName("coordinates").item(0).getTextContent().trim();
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
