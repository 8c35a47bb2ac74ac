/*
 * Sends one text message to every wearable node connected to the phone and reports each step to an
 * optional listener. run() executes on the thread started with start(), because Tasks.await blocks
 * and cannot be used on the main thread. It first waits for the list of connected nodes. Then, for
 * each node, it attaches a one-shot receive listener, sends the message bytes under the given
 * path, and waits for that send before moving to the next node. The handler set by setHandler is
 * used only by the private sendMessage.
 */
package com.app.rtt.wear;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lib.logger.Logger;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MessageThread extends Thread {
    private final String Tag =  getClass().getName();
    private final Context context;
    private final String path;
    private final String message;
    private Handler myHandler;
    /**
     * Read at the moment each callback fires; when it is null, results, errors and replies are
     * silently dropped.
     */
    private OnSendMessageListener listener;

    public MessageThread(Context context,String path,String message)
    {
        this.path = path;
        this.message = message;
        this.context = context;
    }

    @Override
    public void run() {
        Task<List<Node>> wearablesList = Wearable.getNodeClient(context).getConnectedNodes();
        try {
            List<Node> result = Tasks.await(wearablesList);
            Logger.v(Tag,"Get wear node, which connected to phone. Size of nodes = "+
                         (result != null? result.size() :"null"),true);

            // A null or empty node list means no watch is connected, and this is reported through
            // onEmptyWear instead of any send callback.
            if (result != null &&  result.size() != 0) {
                for (Node node : result) {
                    Logger.v(Tag,"Send message for node id "+node.getId()+" node name "
                            +node.getDisplayName(),true);

                    MessageClient messageClient = Wearable.getMessageClient(context);
                    // A fresh listener is added for every node, and each one removes itself after
                    // the first message it receives, so each added listener forwards exactly one
                    // incoming message to OnRecivedMessage.
                    messageClient.addListener(new MessageClient.OnMessageReceivedListener() {
                        @Override
                        public void onMessageReceived(@NonNull MessageEvent messageEvent) {
                            if(listener != null)
                                listener.OnRecivedMessage(messageEvent);
                            messageClient.removeListener(this);
                        }
                    });

                    // getBytes() encodes with the platform default charset, so the receiving side
                    // must decode with the same one.
                    Task sendMessageTask = messageClient.sendMessage(node.getId(),path,message.getBytes());
                    // A failed send reaches onError twice: here with the task, and from the
                    // failure listener below with null.
                    sendMessageTask.addOnCompleteListener((task)-> {
                        if(task.isComplete() && task.isSuccessful())
                        {
                            if(listener != null)
                                listener.onComplete(task);
                        }
                        else
                        {
                            if(listener != null)
                                listener.onError(task);
                        }
                    });
                    sendMessageTask.addOnFailureListener((task) -> {
                        if(listener != null)
                            listener.onError(null);
                    });


                    try {
                        // Waiting here sends to the nodes one at a time, so the loop reaches the
                        // next node only after this send has finished or failed.
                        Integer taskResult = (Integer) Tasks.await(sendMessageTask);
                    } catch (ExecutionException e) {
                        Logger.e(Tag,"Error of send message with exception: "+e.getMessage(),true);
                    } catch (InterruptedException e) {
                        Logger.e(Tag,"Error of send message with exception: "+e.getMessage(),true);
                    }
                }
            }
            else {
                if(listener != null)
                    listener.onEmptyWear();
            }
        } catch (ExecutionException e) {
            Logger.e(Tag,"Error of send message with exception: "+e.getMessage(),true);
        } catch (InterruptedException e) {
            Logger.e(Tag,"Error of send message with exception: "+e.getMessage(),true);
        }
    }
    private boolean sendMessage(String message_text)
    {
        // Returns false without doing anything when no handler was set; otherwise it posts a
        // Message whose data bundle carries the text under the key "message".
        if(myHandler != null)
        {
            Bundle data = new Bundle();
            data.putString("message",message_text);
            Message msg = myHandler.obtainMessage();
            msg.setData(data);
            myHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    public void addSendMessageListener(OnSendMessageListener listener)
    {
        this.listener = listener;
    }

    public void setHandler(Handler handler)
    {
        this.myHandler = handler;
    }
    public interface OnSendMessageListener
    {
        void onComplete(Task <Integer> task);
        void onError(Task <Integer> task);
        void onEmptyWear();
        void OnRecivedMessage(MessageEvent messageEvent);
    }
}
