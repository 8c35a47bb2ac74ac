/*
 * Loads, caches and uploads the list of friends allowed to see one tracker, identified by imei.
 * Construction and reload() start a GetFriendTask thread. That thread fetches the list from the
 * server, or falls back to the copy saved in default shared preferences under imei+"_friends". It
 * parses the JSON into Friend objects and posts them to friendRequestData, setting result first.
 * uploadFriends() starts a thread that joins the names of visible items currently held in
 * friendRequestData and sends them, then posts the raw response to upload. The factory exists so
 * the imei can reach the constructor.
 */
package com.app.rtt.settings.viewmodels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.rtt.settings.ShareSettingsActivity;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSettingsViewModel extends AndroidViewModel {
    /**
     * Log tag used by Logger and passed to CustomTools.haveNetworkConnection.
     */
    private final String Tag="TrackerFriendViewModel";

    /**
     * Latest parsed friend list; UploadFriendsTask reads the visibility flags of whatever items
     * this holds at upload time.
     */
    private final MutableLiveData<ArrayList<ShareSettingsActivity.Friend>> friendRequestData;
    /**
     * Raw server reply of the last upload, or "0" when there was nothing to send.
     */
    private final MutableLiveData<String> upload;
    private final String imei;

    /**
     * Status of the last load, one of the RESULT_* constants; GetFriendTask and its parser write
     * it before the list is posted.
     */
    private int result=0;//0=ok,1=ошибка,2=empty data,3=no data and no connection,4=read from buffer
    public static final int RESULT_OK=0;
    public static final int RESULT_ERROR=1;
    public static final int RESULT_EMPTY=2;
    public static final int RESULT_NO_CONNECTION=3;
    public static final int RESULT_BUFFER_READ=4;

    /**
     * Loading starts immediately, so observers of getFriendsData() get a first list without any
     * extra call.
     */
    public ShareSettingsViewModel(@NonNull Application application, String imei) {
        super(application);
        friendRequestData=new MutableLiveData<>();
        this.upload=new MutableLiveData<>();
        this.imei=imei;
        loadData();
    }
    /**
     * Every call starts a separate thread; overlapping calls each post their own list and
     * overwrite result.
     */
    private void loadData(){
        GetFriendTask task=new GetFriendTask();
        task.start();
    }
    public void reload(){
        loadData();
    }

    /**
     * Sends a POST with action friend_tracker_get, the stored login and the stored password passed
     * through CustomTools.getMD5String; returns the response text, or null when context is null.
     */
    public static String getFriendByTrack(Context context, String imei, String lang){
        String result=null;
        if (context!=null) {
            SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
            String user = preferences.getString("pref_lgt_login", "");
            String password = CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", ""));
            Map<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", user);
            nameValuePairs.put("passmd", password);
            nameValuePairs.put("v", "1");
            nameValuePairs.put("act", "friend_tracker_get");
            nameValuePairs.put("imei",imei);
            nameValuePairs.put("lang",lang);

            // The endpoint comes from WebApi.getParamPhpPath; both request helpers post to this
            // same path and differ only in act and the extra users field.
            result = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), nameValuePairs);

        }
        return result;
    }
    public void uploadFriends(){
        UploadFriendsTask task=new UploadFriendsTask();
        task.start();
    }

    /**
     * Same request shape as getFriendByTrack but with action friend_tracker_set; users is the
     * comma-separated list built by UploadFriendsTask.
     */
    public static String setFriendByTrack(Context context, String imei, String users, String lang){
        String result=null;

            SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
            String user = preferences.getString("pref_lgt_login", "");
            String password = CustomTools.getMD5String(preferences.getString("pref_lgt_passwd", ""));
            Map<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", user);
            nameValuePairs.put("passmd", password);
            nameValuePairs.put("v", "1");
            nameValuePairs.put("act", "friend_tracker_set");
            nameValuePairs.put("imei",imei);
            nameValuePairs.put("users",users);
            nameValuePairs.put("lang",lang);

            result = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), nameValuePairs);

        return result;
    }

    public MutableLiveData<ArrayList<ShareSettingsActivity.Friend>> getFriendsData(){
        return friendRequestData;
    }
    public int getResult(){
        return result;
    }
    public MutableLiveData<String> getUploadResult(){
        return upload;
    }
    /**
     * Background loader; it writes the outer result field and posts to friendRequestData with
     * postValue because it runs off the main thread.
     */
    private class GetFriendTask extends Thread{
        private final SharedPreferences preferences;
        public GetFriendTask(){
            preferences=PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
        }
        @Override
        public void run() {
            super.run();
            // Reset on every run so a status left from an earlier load does not stick;
            // parseFriends may overwrite it.
            result=RESULT_OK;
            ArrayList<ShareSettingsActivity.Friend> friendArrayList=new ArrayList<>();
            ArrayList<ShareSettingsActivity.Friend> plainFriendArrayList=new ArrayList<>();
            Logger.i(Tag,"Get friends task started",true);
            String requestResult="";
            if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(),Tag)){
                requestResult=ShareSettingsViewModel.getFriendByTrack(getApplication().getApplicationContext(),imei,"ru");
                Logger.i(Tag,"Get friends task complete. Result: "+requestResult,true);
                friendArrayList=parseFriends(requestResult,plainFriendArrayList);
            }
            else{
                result=ShareSettingsViewModel.RESULT_NO_CONNECTION;
            }
            // Any non-OK status (no connection, unknown server code, bad JSON, empty reply) tries
            // the cached text; with an empty cache the status stays and the list from the failed
            // attempt, usually empty, is posted.
            if (result!=RESULT_OK){
                String requestResult_bufferRead=preferences.getString(imei+"_friends","");
                if (requestResult_bufferRead.length()!=0){
                    // Parsing the cached text can still replace RESULT_BUFFER_READ with
                    // RESULT_ERROR if the saved text is not valid.
                    result= ShareSettingsViewModel.RESULT_BUFFER_READ;
                    friendArrayList=parseFriends(requestResult_bufferRead,plainFriendArrayList);
                }
            }
            else{
                // Only a reply that parsed with RESULT_OK is cached; commit writes synchronously,
                // which is acceptable on this worker thread.
                preferences.edit().putString(imei+"_friends",requestResult).commit();
            }
            friendRequestData.postValue(friendArrayList);
        }

        /**
         * Expects a JSON array whose first object holds "result" and "data", where data maps names
         * to integer flags and 1 means visible; e.g. [{"result":1000,"data":{"alpha":1,"beta":0}}]
         * yields alpha visible and beta hidden. Each friend is also added to plainFriendArrayList.
         */
        private ArrayList<ShareSettingsActivity.Friend> parseFriends(String text, ArrayList<ShareSettingsActivity.Friend> plainFriendArrayList){
            ArrayList<ShareSettingsActivity.Friend> result=new ArrayList<>();
            if (text!=null&&text.length()!=0){
                try {
                    JSONArray array = new JSONArray(text);
                    JSONObject object = array.getJSONObject(0);
                    int requestResult=object.getInt("result");
                    if (requestResult == 1000) {
                        JSONArray temp;
                        // A data value printed as "[]" means no friends; any other value must be a
                        // JSON object, otherwise getJSONObject throws and the load ends as
                        // RESULT_ERROR.
                        temp=!object.get("data").toString().equals("[]")?object.getJSONObject("data").names():null;
                        if (temp!=null){
                            for (int i=0; i< temp.length(); i++){
                               result.add(new ShareSettingsActivity.Friend(temp.getString(i),object.getJSONObject("data")
                                       .getInt(temp.getString(i))==1));
                                plainFriendArrayList.add(new ShareSettingsActivity.Friend(temp.getString(i),object.getJSONObject("data")
                                        .getInt(temp.getString(i))==1));
                            }
                        }
                    }
                    else{
                        // Any result code other than 1000 leaves the list empty and marks the load
                        // as an error.
                        Logger.i(Tag,"Get friends task error loading. request code: "+requestResult,true);
                        ShareSettingsViewModel.this.result=ShareSettingsViewModel.RESULT_ERROR;
                    }
                }
                catch (JSONException e){
                    Logger.e(Tag,"Json error: "+e.getMessage(),true);
                    e.printStackTrace();
                    ShareSettingsViewModel.this.result=ShareSettingsViewModel.RESULT_ERROR;
                }
            }
            else {
                // Null or empty text, for example no reply from HttpTools, is reported as
                // RESULT_EMPTY rather than an error.
                ShareSettingsViewModel.this.result=ShareSettingsViewModel.RESULT_EMPTY;
            }
            return result;
        }
    }
    private class UploadFriendsTask extends Thread{
        public UploadFriendsTask(){}
        @Override
        public void run() {
            super.run();
            // "0" is what gets posted when the list is null or empty; no request is made in that
            // case.
            String requestResult="0";
            if (friendRequestData.getValue()!=null&&friendRequestData.getValue().size()!=0){
                Logger.i(Tag,"Changing tracker friends",true);
                // Only visible items are joined with commas: alpha visible, beta hidden, gamma
                // visible gives "alpha,gamma". When none are visible, the empty string is still
                // sent.
                String names="";
                for (ShareSettingsActivity.Friend item:friendRequestData.getValue()){
                    if (item.isVisible()){
                        if (names.length()>0){names+=",";}
                        names+=item.getName();
                    }
                }
                requestResult=ShareSettingsViewModel.setFriendByTrack(getApplication().getApplicationContext(),imei,names,"ru");
                Logger.i(Tag,"result: "+requestResult,true);
            }
            upload.postValue(requestResult);
        }
    }
    /**
     * Needed because the view model takes an imei, which the default provider factory cannot
     * supply.
     */
    public static class ShareSettingsViewModelFactory implements ViewModelProvider.Factory {
        private final Application mApplication;
        private final String imei;

        public ShareSettingsViewModelFactory(Application application, String imei) {
            mApplication = application;
            this.imei=imei;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; this always builds a ShareSettingsViewModel and casts it
            // to T.
            return (T) new ShareSettingsViewModel(mApplication,imei);
        }
    }
}
