package com.lorvito.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Change-log dialog. The layout holds ids title, textview_message and close_button.
 */
public class ChangesDlg {

    /** mode 0 (the only one the app uses) shows the change log with a close button. */
    public static void create_changes_dlg(Context context, Activity activity, int layoutRes, int mode,
                                          String version, String changesText) {
        // Skips the dialog when the activity is finishing, since its window may already be gone.
        if (activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, layoutRes, null);
        ((TextView) view.findViewById(R.id.title)).setText(context.getString(R.string.changes_dlg_title, version));
        ((TextView) view.findViewById(R.id.textview_message)).setText(changesText);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        // The close button is the only way out the layout offers, so it must dismiss the dialog.
        view.findViewById(R.id.close_button).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
