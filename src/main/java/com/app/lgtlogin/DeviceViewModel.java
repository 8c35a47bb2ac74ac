package com.app.lgtlogin;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.app.realtimetracker.App_Application;
import com.app.rtt.settings.config.AccountSettings;
import com.lib.constants.Connection;
import com.lib.logger.Logger;

/**
 * Device (IMEI/ID) registration state shared by the main screen and its fragments.
 */
public class DeviceViewModel extends AndroidViewModel {

    private final String Tag = getClass().getName();
    private final MutableLiveData<String> checkImei = new MutableLiveData<>();
    private final MutableLiveData<Boolean> reloadFragmentsData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mapVisible = new MutableLiveData<>();

    public DeviceViewModel(Application application) {
        super(application);
    }

    /** Raw check reply: a JSON array [{"result":..}] from the server, or the bare result code a caller already knew. */
    public LiveData<String> getCheckImei() {
        return checkImei;
    }

    public MutableLiveData<Boolean> getReloadFragmentsData() {
        return reloadFragmentsData;
    }

    public MutableLiveData<Boolean> getMapVisible() {
        return mapVisible;
    }

    /**
     * Posts knownResult when the caller already has one, otherwise asks the server whether the
     * identifier is added to the stored account (check only, nothing is added).
     */
    public void checkImei(Activity activity, String imei, String knownResult) {
        // A result the caller already has is posted without any request, so observers must accept
        // both the bare code and the JSON array.
        if (knownResult != null && !knownResult.isEmpty()) {
            Logger.v(Tag, "IMEI check result passed by caller: " + knownResult, false);
            checkImei.postValue(knownResult);
            return;
        }
        AccountSettings account = App_Application.getInstance().getRttConfig().getGeneralSettings().getAccountSettings();
        Connection.TaskAddDeviceThread thread = new Connection.TaskAddDeviceThread(getApplication());
        // postValue works from any thread. The raw output, possibly null or empty, is posted
        // unparsed. Several quick posts may reach observers only as the last one.
        thread.delegate = output -> checkImei.postValue(output);
        // "check" only asks whether the identifier is on the account; it changes nothing.
        thread.setParams(account.getLogin(), account.getPassword(), imei, "1", "check");
        thread.start();
    }
}
