package com.lib.customtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Storage Access Framework helpers.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** From Android 11 files go through SAF tree URIs (pref "app_folder_tree"). */
    public static boolean isNewApiRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Stored app folder tree URI, "" when none. */
    public static String getAppStorage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_folder_tree", "");
    }

    /** Opens the system picker for one document; the result comes back to onActivityResult. */
    public static void openStorageFile(Activity activity, Uri initialUri, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // EXTRA_INITIAL_URI exists only from API 26 (O). Older pickers ignore the start location
        // and open at their own default.
        if (initialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openStorageFile(Activity activity, int requestCode) {
        openStorageFile(activity, null, requestCode);
    }

    /** Whole document as UTF-8 text, "" when it cannot be read. */
    public static String readConfigFile(Context context, String uriString) {
        // Uri.parse does not validate the string. A null stream from the resolver is allowed here,
        // because try-with-resources skips close() for a null resource.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uriString))) {
            return in != null ? HttpTools.readAll(in) : "";
        } catch (IOException | SecurityException e) {
            Logger.e(TAG, "Can't read " + uriString, e, true);
            return "";
        }
    }

    /** Filesystem path of the tree a SAF URI belongs to (of the document itself for a single-document URI). */
    public static String getFullPathFromTreeUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        List<String> segments = uri.getPathSegments();
        // Tree URIs have the form ".../tree/<treeId>[/document/<docId>]". This method always
        // resolves the tree id, even when a document part follows.
        if (segments.size() >= 2 && segments.get(0).equals("tree"))
            return pathFromDocumentId(DocumentsContract.getTreeDocumentId(uri));
        return pathFromDocumentId(DocumentsContract.getDocumentId(uri));
    }

    /** Filesystem path of the document a SAF URI points at. */
    public static String getAbsoluteFileFromTreeUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        List<String> segments = uri.getPathSegments();
        // A bare tree URI resolves to the tree root. Once a "document" segment is present, the
        // document id is used instead, so a file inside the tree gives the file's path.
        if (segments.size() >= 2 && segments.get(0).equals("tree") && !segments.contains("document"))
            return pathFromDocumentId(DocumentsContract.getTreeDocumentId(uri));
        return pathFromDocumentId(DocumentsContract.getDocumentId(uri));
    }

    /** "primary:Docs/RTT" -> "/storage/emulated/0/Docs/RTT", "1234-5678:x" -> "/storage/1234-5678/x", "raw:/path" -> "/path". */
    private static String pathFromDocumentId(String documentId) {
        // The id is split at the first colon only. "primary:a:b" gives volume "primary" and
        // relative "a:b". An id with no colon maps to the volume root.
        int i = documentId.indexOf(':');
        String volume = i >= 0 ? documentId.substring(0, i) : documentId;
        String relative = i >= 0 ? documentId.substring(i + 1) : "";
        if (volume.equals("raw"))
            return relative;
        String root = volume.equalsIgnoreCase("primary")
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        return relative.isEmpty() ? root : root + "/" + relative;
    }
}
