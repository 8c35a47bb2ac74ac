package com.lib.tracktools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.lib.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes GPS fixes into a track file in the folder "track_folder".
 * Prefs: file_format 0 gpx, 1 kml, 2 extended kml (gx:Track), 3 plt;
 * file_change_type 1 new file each day, 2 new file each start (name from the prefix), 3 one file;
 * timezone_format 0 UTC, 1 local time.
 * Each append is written in front of the closing tags, so the file stays well-formed.
 * A folder that can't be written by path is reached through the "app_folder_tree" SAF tree.
 */
public class TrackTools {
    private static final String Tag = "TrackTools";

    /**
     * Folder set by setFilePath. While it is null, the "track_folder" pref is used.
     */
    private static String filePath;
    private static String filePrefix;

    // File or document Uri of the file in use, and its name
    private static Object target;
    private static String targetName;

    /**
     * Dropping the cached target makes the next write look the file up in the new folder.
     */
    public static synchronized void setFilePath(String folder) {
        filePath = folder;
        target = null;
    }

    /** The prefix (a start time) gets today's date in front, so names stay unique across days. */
    public static synchronized void setFilePrefix(String prefix) {
        // Only used when file_change_type is 2.
        filePrefix = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_" + prefix;
    }

    /** Creates the current track file (header and closing tags) if it doesn't exist yet. */
    public static synchronized void start_file_write() {
        // Clearing target forces a fresh lookup. Writing "" puts header and footer into an empty
        // file, and just rewrites the footer in place in an existing one.
        target = null;
        write_in_file("");
    }

    /** Ends the current file; the next write looks the file up again. */
    public static synchronized void stop_file_write() {
        target = null;
        targetName = null;
    }

    /**
     * Not synchronized, since it only reads prefs and the fix. Locale.US keeps the decimal
     * separator a dot in every format. Satellites of 0 or less leave out <sat>.
     */
    public static String make_coord_string(int satellites, Location location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App_Application.getInstance());
        int format = intPref(prefs, "file_format", 0);
        boolean utc = intPref(prefs, "timezone_format", 0) == 0;
        long time = location.getTime();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        double alt = location.getAltitude();
        switch (format) {
            case 1:
                // KML puts longitude before latitude.
                return String.format(Locale.US, "%.7f,%.7f,%.1f\n", lon, lat, alt);
            case 2:
                return "<when>" + xmlTime(time, utc) + "</when><gx:coord>"
                        + String.format(Locale.US, "%.7f %.7f %.1f", lon, lat, alt) + "</gx:coord>\n";
            case 3: {
                TimeZone tz = utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
                // OziExplorer: altitude in feet (-777 = none), date as days since 30.12.1899
                double feet = location.hasAltitude() ? alt * 3.2808399 : -777;
                // Whole days plus a fraction, shifted by the zone offset. 25569 days lie between
                // the count's origin and the epoch, so time 0 in UTC gives 25569.0 and twelve
                // hours later 25569.5.
                double days = (time + tz.getOffset(time)) / 86400000.0 + 25569.0;
                SimpleDateFormat d = new SimpleDateFormat("dd-MMM-yy", Locale.US);
                SimpleDateFormat t = new SimpleDateFormat("HH:mm:ss", Locale.US);
                d.setTimeZone(tz);
                t.setTimeZone(tz);
                return String.format(Locale.US, "%.7f,%.7f,0,%.1f,%.7f,%s,%s\r\n",
                        lat, lon, feet, days, d.format(new Date(time)), t.format(new Date(time)));
            }
            default:
                return String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", lat, lon)
                        + (location.hasAltitude() ? String.format(Locale.US, "<ele>%.1f</ele>", alt) : "")
                        + "<time>" + xmlTime(time, utc) + "</time>"
                        + (satellites > 0 ? "<sat>" + satellites + "</sat>" : "")
                        + "</trkpt>\n";
        }
    }

    /** Appends one point made by make_coord_string to the current track file. */
    public static synchronized void write_in_file(String data) {
        Context ctx = App_Application.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        int format = intPref(prefs, "file_format", 0);
        String name = fileName(prefs, format);
        try {
            // Look the file up again when nothing is cached or the name changed, e.g. a new day
            // with daily files, or a format change. A new name gets its own header.
            if (target == null || !name.equals(targetName)) {
                target = resolve(ctx, prefs, name);
                targetName = name;
                if (target == null) {
                    // target stays null, so every later write retries the lookup.
                    Logger.e(Tag, "Track folder not writable: " + folder(prefs), true);
                    return;
                }
            }
            // fileName always adds an extension, so lastIndexOf never returns -1 here.
            String base = name.substring(0, name.lastIndexOf('.'));
            String footer = footer(format);
            try (FileChannel channel = open(ctx, target)) {
                long size = channel.size();
                String text;
                long position;
                // A new or empty file gets the header first and is written from offset 0.
                if (size == 0) {
                    text = header(format, base, ctx.getPackageName()) + data + footer;
                    position = 0;
                } else {
                    text = data + footer;
                    // The new point and the footer overwrite the old footer. footer.length()
                    // counts chars, but the footers are ASCII, so it equals the byte count. For
                    // PLT the footer is empty and this is a plain append.
                    position = Math.max(0, size - footer.length());
                }
                ByteBuffer buffer = ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
                // A channel write may take only part of the buffer, so keep writing until every
                // byte is out.
                while (buffer.hasRemaining()) {
                    position += channel.write(buffer, position);
                }
            }
        } catch (IOException | SecurityException e) {
            // Forget the target so the next write resolves the file again.
            target = null;
            Logger.e(Tag, "Track write failed", e, true);
        }
    }

    /**
     * Reads the whole file into memory as UTF-8. A missing file throws.
     */
    public static String read_file_as_string(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String fileName(SharedPreferences prefs, int format) {
        String base;
        // The default of 1 also covers unknown values: one file per day, named in device time.
        switch (intPref(prefs, "file_change_type", 1)) {
            case 2:
                // With no prefix set, the current time becomes the prefix and is kept for later
                // writes.
                if (filePrefix == null || filePrefix.isEmpty()) {
                    filePrefix = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.US).format(new Date());
                }
                // Characters outside A-Z, a-z, 0-9, _ and - are dropped, so a prefix like
                // "12:30:05" becomes "123005".
                base = filePrefix.replaceAll("[^A-Za-z0-9_-]", "") + "_track";
                break;
            case 3:
                base = "track";
                break;
            default:
                base = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_track";
        }
        switch (format) {
            case 1:
                return base + ".kml";
            case 2:
                return base + "_ext.kml";
            case 3:
                return base + ".plt";
            default:
                return base + ".gpx";
        }
    }

    private static String header(int format, String name, String creator) {
        switch (format) {
            case 1:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>"
                        + name + "</name>\n<Placemark><name>" + name
                        + "</name><LineString><tessellate>1</tessellate><coordinates>\n";
            case 2:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><name>"
                        + name + "</name>\n<Placemark><name>" + name + "</name><gx:Track>\n";
            case 3:
                return "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n0,2,255,"
                        + name + ",0,0,2,8421376\r\n0\r\n";
            default:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"" + creator
                        + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + name + "</name><trkseg>\n";
        }
    }

    private static String footer(int format) {
        switch (format) {
            case 1:
                return "</coordinates></LineString></Placemark></Document></kml>\n";
            case 2:
                return "</gx:Track></Placemark></Document></kml>\n";
            case 3:
                // PLT has no closing part, so points are simply appended.
                return "";
            default:
                return "</trkseg></trk>\n</gpx>\n";
        }
    }

    private static String folder(SharedPreferences prefs) {
        return filePath != null ? filePath : prefs.getString("track_folder", "");
    }

    /** A File when the folder is writable by path, else the document Uri inside the SAF tree, else null. */
    private static Object resolve(Context ctx, SharedPreferences prefs, String name) {
        String folder = folder(prefs);
        File dir = new File(folder);
        File file = new File(dir, name);
        // Plain file access comes first. If the folder can't be created or written, the SAF tree
        // is tried.
        if (dir.isDirectory() || dir.mkdirs()) {
            try {
                // An existing file must be writable. A missing one is created empty, so the first
                // write adds the header.
                if (file.exists() ? file.canWrite() : file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // fall through to the SAF tree
            }
        }
        String tree = prefs.getString("app_folder_tree", "");
        String appFolder = prefs.getString("app_folder", "");
        // SAF is only tried for folders under app_folder, the root the tree Uri stands for.
        if (tree == null || tree.isEmpty() || appFolder == null || appFolder.isEmpty() || !folder.startsWith(appFolder)) {
            return null;
        }
        DocumentFile doc = DocumentFile.fromTreeUri(ctx, Uri.parse(tree));
        // Walk from the tree (= app_folder) down to the track folder, creating what is missing
        for (String part : folder.substring(appFolder.length()).split("/")) {
            if (doc == null || part.isEmpty()) {
                continue;
            }
            DocumentFile child = doc.findFile(part);
            doc = child != null ? child : doc.createDirectory(part);
        }
        if (doc == null) {
            return null;
        }
        DocumentFile track = doc.findFile(name);
        if (track == null) {
            track = doc.createFile("application/octet-stream", name);
        }
        return track != null ? track.getUri() : null;
    }

    private static FileChannel open(Context ctx, Object target) throws IOException {
        if (target instanceof File) {
            // Mode "rw" creates a missing file and doesn't truncate, so earlier points stay.
            return new RandomAccessFile((File) target, "rw").getChannel();
        }
        ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor((Uri) target, "rw");
        if (pfd == null) {
            throw new IOException("Can't open " + target);
        }
        return new ParcelFileDescriptor.AutoCloseOutputStream(pfd).getChannel();
    }

    private static String xmlTime(long time, boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(new Date(time)) + "Z";
        }
        // Offset in minutes at this instant, so daylight saving is included. E.g. -330 gives
        // "-05:30" and 180 gives "+03:00".
        int offset = TimeZone.getDefault().getOffset(time) / 60000;
        return format.format(new Date(time)) + String.format(Locale.US, "%c%02d:%02d",
                offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    private static int intPref(SharedPreferences prefs, String key, int def) {
        try {
            // List prefs keep numbers as strings. A value that isn't a number falls back to def.
            return Integer.parseInt(prefs.getString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
