/*
 * Keeps a newest-first list of at most ten EventMessage objects, stored as Gson JSON under the
 * shared preference key "error_messages" so the list survives restarts. The constructor loads that
 * list once. add, remove, removeBycode and clear change the list in memory and then rewrite the
 * preference. The static postMessage works on the stored JSON directly, without an instance. An
 * existing instance does not see those posts until it is constructed again, and its own next write
 * replaces the stored list with its in-memory one. One optional listener is told about each newly
 * inserted head, and about the new head after a removal.
 */
package com.app.rtt.events;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EventHandler {
    //Класс хранит в себе очередь последних событий для отображения на главном экране

    private static final String Tag = "ErrorHandler";
    /**
     * Cap checked after each insertion. A call adds at most one element, so dropping one tail
     * element keeps the size at ten or less.
     */
    private static final int MAX_QUEUE_SIZE = 10;

    private final Context context;
    /**
     * Index 0 is the newest message. The constructor guarantees this list is never null
     * afterwards.
     */
    private ArrayList<EventMessage> errorMessages;
    private final SharedPreferences preferences;
    /**
     * Only one listener is held; addOnPostErrorListener replaces any earlier one.
     */
    private OnPostErrorListener listener;

    public EventHandler(Context context)
    {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The empty-string default means nothing is stored. The same empty string is written back
        // whenever the list becomes empty.
        String jsonErrors = preferences.getString("error_messages","");
        if (jsonErrors.length()!=0){
            // TypeToken carries the generic element type, so Gson rebuilds EventMessage objects
            // rather than generic maps.
            Type listType = new TypeToken<ArrayList<EventMessage>>(){}.getType();
            Gson json = new Gson();
            errorMessages = json.fromJson(jsonErrors,listType);
        }

        // Covers both a missing key and stored JSON that parses to null.
        if(errorMessages==null)
            errorMessages = new ArrayList<>();

        Logger.v(Tag,"Create ErrorHandler. Queue of messages count: "+ errorMessages.size(),false);
    }

    public void add(EventMessage message)
    {
        if(errorMessages.size()!=0){
            // A message with the same code as the head replaces it in place, so a repeated event
            // refreshes the entry without growing the list or calling the listener. Example: head
            // code 1005, add 1005, size unchanged and no callback; add 1002, it is inserted at 0
            // and the listener fires.
            if(errorMessages.get(0).getErrorCode()==message.getErrorCode())
                errorMessages.set(0,message);
            else {
                errorMessages.add(0, message);
                if(listener!=null) listener.onPostError(message);
            }
        }
        else{
            errorMessages.add(0, message);
            if(listener!=null) listener.onPostError(message);
        }

        // Example: with 10 entries a new code makes 11, and the oldest entry (last index) is
        // dropped.
        if(errorMessages.size()>MAX_QUEUE_SIZE){
            errorMessages.remove(errorMessages.size()-1);
        }

        // apply() writes asynchronously, unlike the commit() calls in the other methods.
        preferences.edit().putString("error_messages",errorMessages.size()!=0? new Gson().toJson(errorMessages) : "").apply();

        Logger.v(Tag,"Add new message to queue. Code = "+ message.getErrorCode(),false);
    }

    public void remove(int position)
    {
        if(errorMessages.size()!=0) {
            // position must be within range, or ArrayList throws. The listener then receives the
            // new head, or null if the list is now empty.
            errorMessages.remove(position);
            preferences.edit().putString("error_messages", errorMessages.size() != 0 ? new Gson().toJson(errorMessages) : "").commit();
            if(listener!=null) listener.onPostError(getLastMessage());
        }

    }

    public void removeBycode(int code)
    {
        boolean isLast = false;
        // Walks backwards so that removing index i does not shift indices still to be visited.
        // Every entry with the code is removed, and the listener fires only if something was
        // removed.
        for(int i=(errorMessages.size()-1);i>=0;i--){
            if(errorMessages.get(i).getErrorCode()==code) {
                errorMessages.remove(i);
                isLast = true;
            }
        }
        preferences.edit().putString("error_messages",errorMessages.size()!=0? new Gson().toJson(errorMessages) : "").commit();
        if(listener!=null && isLast) listener.onPostError(getLastMessage());
    }

    public int getCount()
    {
        return errorMessages.size();
    }

    public EventMessage getLastMessage()
    {
        if(errorMessages.size()!=0)
            return errorMessages.get(0);
        else return null;
    }

    public ArrayList<EventMessage> getAllMessages(){
        // Shallow copy: callers get their own list, but the EventMessage objects are shared with
        // the queue.
        return (ArrayList<EventMessage>) errorMessages.clone();
    }

    public void clear()
    {
        errorMessages.clear();
        preferences.edit().putString("error_messages","").commit();
    }

    /**
     * Applies the same replace-head-or-insert and trim rules as add. It reads and writes the
     * preference directly with commit() and calls no listener.
     */
    public static void postMessage(Context context, EventMessage message){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        ArrayList<EventMessage> errorMessages = null;
        String jsonErrors = preferences.getString("error_messages","");
        if (jsonErrors.length()!=0){
            Type listType = new TypeToken<ArrayList<EventMessage>>(){}.getType();
            Gson json = new Gson();
            errorMessages = json.fromJson(jsonErrors,listType);
        }

        if(errorMessages==null)
            errorMessages = new ArrayList<>();

        if(errorMessages.size()!=0){
            if(errorMessages.get(0).getErrorCode()==message.getErrorCode())
                errorMessages.set(0,message);
            else {
                errorMessages.add(0, message);
            }
        }
        else{
            errorMessages.add(0, message);
        }

        if(errorMessages.size()>MAX_QUEUE_SIZE){
            errorMessages.remove(errorMessages.size()-1);
        }

        preferences.edit().putString("error_messages",errorMessages.size()!=0? new Gson().toJson(errorMessages) : "").commit();

        Logger.v(Tag,"Post new message to queue. Code = "+ message.getErrorCode(),false);
    }

    public void addOnPostErrorListener(OnPostErrorListener listener) {
        this.listener = listener;
    }

    public interface OnPostErrorListener {
        void onPostError(EventMessage message);
    }
}
