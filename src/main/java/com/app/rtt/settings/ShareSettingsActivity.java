/*
 * Shows the friends that the view model loads for the "pref_imei" value, lets the user tick which
 * ones are visible, and saves the ticks through the view model. The view model's friends LiveData
 * feeds an observer that refills friendList. That same list object is held by FriendsAdapter,
 * whose checkbox listener writes each tick straight into the Friend objects. Save calls
 * uploadFriends and watches getUploadResult. The numeric result from getResult decides which
 * buttons and messages appear.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.viewmodels.ShareSettingsViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;

import java.util.ArrayList;

public class ShareSettingsActivity extends AppCompatActivity {
    private ShareSettingsViewModel mViewModel;
    private RecyclerView recyclerView;
    private TextView noDataText;
    private TextView noparamsText;
    private FriendsAdapter friendsAdapter;
    /**
     * The adapter keeps a reference to this exact list, so the observer clears and refills it
     * instead of assigning a new list; a new list would leave the adapter showing stale data.
     */
    private ArrayList<Friend> friendList;
    private ProgressBar progressBar;
    private Button refreshButton;
    private Button saveButton;
    private Toolbar toolbar;
    /**
     * Read once in onCreate and passed to the view model factory; it is an empty string when the
     * preference is unset.
     */
    private String imei;
    private SharedPreferences preferences;
    private final String Tag = "FriendFragment";

    /**
     * A display name plus the visible flag; FriendsAdapter writes visible directly when a checkbox
     * changes.
     */
    public static class Friend {
        private String name;
        private boolean visible;

        public Friend(String name, boolean visible) {
            this.name = name;
            this.visible = visible;
        }

        /**
         * Two friends are equal only when both the name and the visible flag match; the receiver's
         * name must be non-null.
         */
        public boolean equals(Object obj) {
            Friend fr = (Friend) obj;
            return name.equals(fr.name) && visible == fr.visible;
        }

        /**
         * Builds a new Friend from the two fields without calling super.clone, so Friend does not
         * need to implement Cloneable.
         */
        protected Friend clone() {
            return new Friend(name, visible);
        }

        public String getName() {
            return name;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context has to be made before super.attachBaseContext, because the
        // base context can be attached only once; SplitCompat is installed afterwards on the
        // attached activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.share_settings_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The empty default means the view model is still created when no value has been stored.
        imei = preferences.getString("pref_imei", "");
        recyclerView = (RecyclerView) findViewById(com.lib.logger.R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(com.lorvito.updater.R.id.progress);
        noDataText = (TextView) findViewById(R.id.no_friend_text);
        noparamsText = (TextView) findViewById(R.id.no_params_text);
        refreshButton = (Button) findViewById(R.id.refresh_button);
        saveButton = (Button) findViewById(R.id.save_button);
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The hint sheet reuses a layout that has a save button, which is hidden here. A peek
        // height of 0, skipCollapsed and the expanded state make it open fully and close without
        // stopping half-collapsed.
        findViewById(R.id.sos_hint_button).setOnClickListener(v -> {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            mBottomSheetDialog.setContentView(R.layout.sos_help_bottom_layout);
            mBottomSheetDialog.getBehavior().setPeekHeight(0);
            mBottomSheetDialog.getBehavior().setSkipCollapsed(true);
            mBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            TextView txt = mBottomSheetDialog.findViewById(R.id.title_text);
            Button btn = mBottomSheetDialog.findViewById(R.id.save_button);
            // The hint string is formatted with the platform address from WebApi and rendered as
            // HTML; LinkMovementMethod makes its links clickable.
            txt.setText(Html.fromHtml(getString(R.string.friend_hint_text , WebApi.getHttpsMonitoringPlatform(this))));
            txt.setMovementMethod(new LinkMovementMethod());
            btn.setVisibility(View.GONE);
            mBottomSheetDialog.show();
        });

        friendList = new ArrayList<>();
        friendsAdapter = new FriendsAdapter(friendList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendsAdapter);
        // mViewModel is assigned later in onCreate, but a click can only arrive after onCreate
        // returns, so it is set by then. The friends observer hides the progress bar again.
        refreshButton.setOnClickListener(v -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            mViewModel.reload();
        });
        saveButton.setOnClickListener(v -> {
            // Without a connection only a toast is shown and nothing is uploaded.
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                // LiveData hands its current value to a new observer straight away. Removing old
                // observers and resetting to "" first stops repeated taps from stacking observers
                // or replaying the last upload's result. The "" is then skipped by the check
                // below.
                mViewModel.getUploadResult().removeObservers(this);
                mViewModel.getUploadResult().setValue("");
                mViewModel.getUploadResult().observe(this, s -> {
                    if (s.equals("")) {
                        return;
                    }
                    // A result counts as success if it contains "1000" or equals "0". For example,
                    // "1000" and "0" give no toast, while "500" does. The progress bar is hidden
                    // for any non-empty result.
                    if (!s.contains("1000") && !s.equals("0")) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.share_not_upload));
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.uploadFriends();
            } else
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.share_not_valid));
        });
        // The factory passes the application and imei. ViewModelProviders returns the same
        // instance across configuration changes, so loaded data survives rotation.
        ShareSettingsViewModel.ShareSettingsViewModelFactory factory = new ShareSettingsViewModel.ShareSettingsViewModelFactory(this.getApplication(), imei);
        mViewModel = ViewModelProviders.of(this, factory).get(ShareSettingsViewModel.class);

        // Stays visible until the friends observer first runs.
        progressBar.setVisibility(View.VISIBLE);

        mViewModel.getFriendsData().observe(this, friends -> {
            // Code 0 fills the list, and the save button is shown only when there is at least one
            // friend.
            if(mViewModel.getResult() == 0) {//success
                refreshButton.setVisibility(View.GONE);
                noparamsText.setVisibility(View.GONE);
                // Clear and addAll keep the adapter's list reference; notifyDataSetChanged then
                // redraws every row.
                friendList.clear();
                if (friends.size() != 0) {
                    friendList.addAll(friends);
                }
                friendsAdapter.notifyDataSetChanged();
                if (friendList.size() != 0) {
                    if (noDataText != null) {
                        noDataText.setVisibility(View.GONE);
                    }
                    saveButton.setVisibility(View.VISIBLE);
                } else {
                    if (noDataText != null) {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                    saveButton.setVisibility(View.GONE);
                }
            } else if (mViewModel.getResult() == 1
                    || mViewModel.getResult() == 3) {//load error
                refreshButton.setVisibility(View.VISIBLE);
                noparamsText.setVisibility(View.VISIBLE);
                noparamsText.setText(getString(R.string.model_list_load_error) +
                        " " + getString(R.string.no_internet));
                saveButton.setVisibility(View.GONE);
            } else if (mViewModel.getResult() == 2) {//no data
                if(noDataText!=null){
                    noDataText.setVisibility(View.VISIBLE);
                }
                refreshButton.setVisibility(View.GONE);
                noparamsText.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            } else if (mViewModel.getResult() == 4){
                refreshButton.setVisibility(View.GONE);
                noparamsText.setVisibility(View.GONE);
                friendList.clear();
                if (friends.size() != 0) {
                    friendList.addAll(friends);
                }
                friendsAdapter.notifyDataSetChanged();
                if (friendList.size() != 0) {
                    if (noDataText != null) {
                        noDataText.setVisibility(View.GONE);
                    }
                } else {
                    if (noDataText != null) {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Hidden for every result code, including codes not handled above.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on each resume rather than once in onCreate.
        toolbar.setTitle(R.string.pref_item_friends);
    }

    /**
     * Binds rows from the activity's list without copying it, so changes made through the
     * checkboxes are seen by the activity.
     */
    private static class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ModelViewHolder> {
        private final ArrayList<Friend> friendArrayList;
        /**
         * Holds the most recently inflated row; it is only used inside onCreateViewHolder.
         */
        private View view;

        public class ModelViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;
            private final CardView cardView;
            private final CheckBox checkBox;

            public ModelViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.name_text);
                cardView = v.findViewById(R.id.tracker_recycle);
                checkBox = v.findViewById(R.id.check_item);
                // Attached once per holder. It looks up the position at event time, so a recycled
                // holder writes to whichever item is currently bound to it.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = getAdapterPosition(); // gets item position
                        if (position != RecyclerView.NO_POSITION) { // the item may no longer be in the adapter
                            // Changes the shared Friend in place; save then uses these changed
                            // objects.
                            friendArrayList.get(position).visible = isChecked;
                        }
                    }
                });
            }
        }

        public FriendsAdapter(ArrayList<Friend> friends) {
            this.friendArrayList = friends;
        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friend_item_layout, parent, false);
            ModelViewHolder vh = new ModelViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ModelViewHolder holder, int position) {
            holder.nameText.setText(friendArrayList.get(position).getName());
            // set the OnClickListener to the whole card
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            // Resets the tick from the model, so a recycled row does not keep the previous item's
            // state.
            holder.checkBox.setChecked(friendArrayList.get(position).visible);
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, which is why the observer must call notifyDataSetChanged
            // after refilling it.
            return friendArrayList.size();
        }

    }

}
