/*
 * Shares adaptive-mode data with the list and edit screens through three LiveData holders: the
 * mode list, one mode and a save flag. Each load or save starts a new thread that calls the DAO
 * and publishes the result with postValue, so observers receive it on the main thread. If the
 * application has no adaptive database, the DAO stays null and every load or save call does
 * nothing. The edit screen changes the held mode object in place, and saveMode then writes that
 * same object.
 */
package com.app.rtt.settings.adaptive;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.app.realtimetracker.App_Application;
import com.lib.logger.Logger;

import java.util.List;

public class AdaptiveViewModel extends AndroidViewModel {
    private final String Tag = this.getClass().getName();
    private final MutableLiveData<List<AdaptiveMode>> adaptiveModesData = new MutableLiveData<>();
    private final MutableLiveData<AdaptiveMode> modeData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveData = new MutableLiveData<>();
    private AdaptiveDatabase adaptiveDatabase;
    private AdaptiveDao adaptiveDao;

    public AdaptiveViewModel(Application application) {
        super(application);
        // The database comes from the application singleton; when it is null, adaptiveDao is never
        // set.
        this.adaptiveDatabase = App_Application.getInstance().getAdaptiveDatabase();
        if (adaptiveDatabase != null)
            adaptiveDao = adaptiveDatabase.adaptiveDao();

    }

    public void loadAdaptiveModes() {
        if (adaptiveDao != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.v(Tag, "Start thread to load adaptive modes.", false);
                    List<AdaptiveMode> data = adaptiveDao.getAll();
                    Logger.v(Tag, "Loading completed. Count of modes: " + (data != null ? data.size() : "null"), false);
                    // postValue passes the list, or null, to observers on the main thread.
                    adaptiveModesData.postValue(data);
                }
            });
            thread.start();
        }
    }

    public void getMode(int modeId) {
        if (adaptiveDao != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.v(Tag, "Start thread to load adaptive mode by id.", false);
                    AdaptiveMode mode = adaptiveDao.getById(modeId);
                    Logger.v(Tag, "Loading completed.", false);
                    // Whatever getById returns is posted; the edit screen treats a null mode as
                    // nothing to fill.
                    modeData.postValue(mode);
                }
            });
            thread.start();
        }
    }

    public void saveMode() {

        if (adaptiveDao != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // getValue is read on the worker thread and returns the object the edit screen
                    // has just modified, so its new values are what update stores.
                    AdaptiveMode mode = modeData.getValue();
                    if (mode != null) {
                        Logger.v(Tag, "Start thread to save adaptive mode for id = " + mode.getId(), false);
                        adaptiveDao.update(mode);
                        // Only true is ever posted, and only after update returns; a null mode
                        // posts nothing.
                        saveData.postValue(true);
                    } else {
                        Logger.v(Tag, "Save mode is failure. Mode is null.", false);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * The holders are returned directly; the screens only observe them or read them with getValue.
     */
    public MutableLiveData<List<AdaptiveMode>> getAdaptiveModesData() {
        return this.adaptiveModesData;
    }

    public MutableLiveData<AdaptiveMode> getModeData() {
        return this.modeData;
    }
    public MutableLiveData<Boolean> getSaveData() {
        return this.saveData;
    }

}
