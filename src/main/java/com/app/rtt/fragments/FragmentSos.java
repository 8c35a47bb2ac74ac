package com.app.rtt.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.rtt.events.Events;
import com.lib.logger.Logger;

/**
 * SOS pager screen: after confirmation the button raises event 106, which makes a one-time SOS fix
 * sent to the server and the alert channels.
 */
public class FragmentSos extends Fragment {
    private static final String Tag = "RTT_FragmentSos";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Wear layout must contain widget_btn_sos; status_text is optional and checked for
        // null below.
        View view = inflater.inflate(Wear.getSosFragmentLayout(), container, false);
        TextView status = view.findViewById(R.id.status_text);

        // The SOS event runs only after the user confirms; Cancel does nothing.
        view.findViewById(R.id.widget_btn_sos).setOnClickListener(v -> new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sos_notify_title)
                .setMessage(R.string.ui_sos_confirm)
                .setPositiveButton(com.lorvito.updater.R.string.yes, (dialog, which) -> {
                    Logger.i(Tag, "SOS button pressed", true);
                    // Uses the application context, so the event work is not tied to this
                    // fragment. Start type 0 is passed.
                    Events.makeEvent(requireContext().getApplicationContext(), 0, 106, "1");
                    // The confirmation text is only shown when the layout has a status line.
                    if (status != null) status.setText(R.string.ui_sos_sent);
                })
                .setNegativeButton(com.lorvito.updater.R.string.cancel, null)
                .show());
        return view;
    }
}
