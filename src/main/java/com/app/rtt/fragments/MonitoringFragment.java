/*
 * Shows a monitoring screen with two cards: one opens a monitoring website in a browser and the
 * other opens the store page of a viewer app. On creation it inflates the layout, gets the
 * activity-scoped DeviceViewModel and calls setHotingParams, which both adjusts the texts and
 * cards and returns the hosting flag that the site card's click handler reads later. A reload flag
 * from the view model makes it evaluate hosting mode again, so later clicks and visible texts
 * follow the current platform setting.
 */
package com.app.rtt.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.app.lgtlogin.DeviceViewModel;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;

public class MonitoringFragment extends Fragment {

    private View mView;
    private CardView appCard, siteCard;
    private boolean isHosting = false;
    private DeviceViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.monitoring_fragment_layout, container, false);

        siteCard = mView.findViewById(R.id.site_card);
        appCard = mView.findViewById(R.id.app_card);

        // Scoped to the activity, so this fragment shares one DeviceViewModel instance with
        // anything else that asks the same activity's provider.
        viewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);

        isHosting = setHotingParams();

        siteCard.setOnClickListener(view -> {
            // The flag is read when the card is clicked, not when the listener is set, so a reload
            // that changed isHosting takes effect on the next click.
            String url = isHosting ? WebApi.getHttpsMonitoringPlatform(requireContext()) : "https://monitoring.example";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // startActivity throws when no installed app can handle ACTION_VIEW for the URL, so a
            // toast is shown instead of crashing.
            try {
                startActivity(intent);
            } catch (Exception e) {
                CustomTools.ShowToast(requireContext(), getString(R.string.app_open_error));
            }
        });

        appCard.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.app.rtt.viewer"));
            try {
                startActivity(intent);
            } catch (Exception e) {
                CustomTools.ShowToast(requireContext(), getString(R.string.app_open_error));
            }
        });

        // The flag is reset to false right away so that a value LiveData delivers again, for
        // example when the lifecycle restarts, does not trigger a second reload.
        viewModel.getReloadFragmentsData().observe(this, reloadFlag -> {
            if (reloadFlag != null && reloadFlag) {
                viewModel.getReloadFragmentsData().postValue(false);
                isHosting = setHotingParams();
            }
        });

        return mView;
    }

    /**
     * Hosting is true when the configured platform is non-empty and not the main domain, or when
     * it contains "*"; an empty setting gives false. It also updates the views, so mView and
     * appCard must already be set.
     */
    private boolean setHotingParams() {
        boolean isHosting = (!WebApi.getMonitoringPlatform(requireContext(), "").equals("")
                && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(requireContext(), ""))) ||
                WebApi.getMonitoringPlatform(requireContext(), "").contains("*");
        if(isHosting) {
            mView.findViewById(R.id.manual_text).setVisibility(View.GONE);
            ((TextView)mView.findViewById(R.id.login_text)).setText(getString(R.string.moinitor_pass_hosting_hint));
            appCard.setVisibility(View.GONE);
        } else {
            // Outside hosting mode the manual text is shown only when the current locale is "ru".
            if(!Commons.getCurrentLocale(requireContext()).equals("ru")) {
                mView.findViewById(R.id.manual_text).setVisibility(View.GONE);
            } else {
                mView.findViewById(R.id.manual_text).setVisibility(View.VISIBLE);
            }
            ((TextView)mView.findViewById(R.id.login_text)).setText(getString(R.string.moinitor_pass_hint));
            appCard.setVisibility(View.VISIBLE);
        }
        return isHosting;
    }
}
