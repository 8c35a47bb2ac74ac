/*
 * Moves files between the phone and connected wearables over Wearable channels, and keeps all of
 * its state in static fields. registerChannel installs a callback that saves each incoming
 * channel's file into <app_folder>/<fileFolder>/Wear, named after the last segment of the channel
 * path. The callback counts open channels, and when the count falls back to zero it either posts a
 * completion notification or broadcasts the folder path, depending on isFragmentStarted.
 * sendFileToWearable goes the other way: on a new thread it opens a channel to each connected
 * node, using the local file path as the channel path, and streams the file through it.
 */
package com.app.rtt.wear;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lib.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class TransferServerThread {
    private static final String Tag = "TransferServerThread";
    /**
     * Chooses the end-of-transfer action in onChannelClosed and is read only when the last channel
     * closes: false shows a notification, true sends the path broadcast instead.
     */
    public static boolean isFragmentStarted = false;
    /**
     * Counts incoming channels that have been opened but not yet closed; the completion action
     * fires only when it returns to zero, so several files arriving together produce a single
     * notification or broadcast.
     */
    private static int channelCount = 0;
    /**
     * onChannelOpened writes into the folder captured from the registerChannel parameter, while
     * onChannelClosed and showFinishNotification read this field, so a later registerChannel call
     * changes only the reported folder.
     */
    private static String fileFolder;

    public static void registerChannel(Context context,String fileFolder)
    {
        TransferServerThread.fileFolder = fileFolder;
        // With a null context no callback is registered, but fileFolder has already been updated
        // above.
        if(context != null)
        {
            Wearable.getChannelClient(context).registerChannelCallback(new ChannelClient.ChannelCallback() {
                private List<WearViewModel.LogFileInfo> list;
                @Override
                public void onChannelOpened(@NonNull ChannelClient.Channel channel) {
                    super.onChannelOpened(channel);
                    new Thread(()-> {
                        channelCount++;
                        String path = PreferenceManager.getDefaultSharedPreferences(context).
                                getString("app_folder","") + "/" + fileFolder;
                        File appFolder = new File(path);
                        // mkdir creates a single level, so these folders appear only if the
                        // directory named by the app_folder preference already exists.
                        if(!appFolder.exists())
                            appFolder.mkdir();

                        path += "/Wear";
                        File wearFolder = new File(path);
                        if(!wearFolder.exists())
                            wearFolder.mkdir();

                        // A channel path such as "/logs/track_01.txt" splits into parts ending in
                        // "track_01.txt", so the file lands at <path>/track_01.txt; an empty
                        // channel path skips the receive altogether.
                        String fileName = channel.getPath();
                        if(!fileName.isEmpty())
                        {
                            File fr = null;
                            String[] parameters = fileName.split("/");
                            // A path made only of slashes, such as "/", splits into an empty
                            // array, which leaves fr null and skips the receive.
                            if(parameters != null && parameters.length != 0)
                                fr = new File(path,parameters[parameters.length -1]);
                            if(fr != null) {
                                Uri uri = Uri.fromFile(fr);
                                Logger.v(Tag, "Wear channel opened. Start upload " + fr.getAbsolutePath()
                                                + ". Channel " + channel.getPath()
                                        , false);
                                // append is false, so an existing file with the same name is
                                // overwritten; the data arrives asynchronously, and the end of the
                                // channel is reported to onChannelClosed.
                                Wearable.getChannelClient(context).receiveFile(channel, uri, false);
                            }
                        }
                    }).start();

                }

                @Override
                public void onChannelClosed(@NonNull ChannelClient.Channel channel, int i, int i1) {
                    super.onChannelClosed(channel, i, i1);

                    channelCount--;
                    Logger.v(Tag, "Wear channel closed. File uploaded. Opened channels  "
                            +channelCount,false);
                    Wearable.getChannelClient(context).close(channel);
                    // For example, three files opened together raise channelCount to 3, and only
                    // the third close brings it back to 0 and triggers one notification or
                    // broadcast.
                    if(channelCount == 0) {
                        if(!isFragmentStarted)
                            showFinishNotification(context);
                        else
                        {
                            String path = PreferenceManager.getDefaultSharedPreferences(context).
                                    getString("app_folder","") + "/" + TransferServerThread.fileFolder + "/Wear";
                            // The broadcast carries the whole Wear folder, not the individual file
                            // names received.
                            broadcastImagePathUri(path,context);
                        }
                    }
                }
            });
        }
    }

    public static void showFinishNotification(Context context)
    {
        String channel_text = context.getString(R.string.notification_main_service_channel);

        String path = PreferenceManager.getDefaultSharedPreferences(context).
                getString("app_folder","") + "/" + fileFolder + "/Wear";
        // Notification channels exist only from Android O on; creating one again with the same id
        // does not add a duplicate, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int priority = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel("Service_TimeGPS", channel_text, priority);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).
                    createNotificationChannel(notificationChannel);
        }


        // The finished message embeds the folder path, so the user sees where the files were
        // saved.
        String content = context.getString(R.string.upload_wear_logs_finished, path);
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Service_TimeGPS")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_downloaded))
                .setContentText(content)
                .setAutoCancel(false).setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentTitle(context.getResources().getString(R.string.upload_wear_logs))
                .setOngoing(false);

        Logger.v(Tag , "Show notification for upload file",false);
        // A fixed id means each finished upload replaces the previous notification instead of
        // stacking another one.
        final int notificationId = 50001;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private static void broadcastImagePathUri(String path, Context context) {
        if(path != null && context != null) {
            Intent intent = new Intent("com.app.rtt.send_file");
            intent.putExtra("path", path);
            Logger.v(Tag, "Send broadcast for upload file", false);
            context.sendBroadcast(intent);
        }
    }

    public static void sendFileToWearable(final Context context,final String fileName)
    {
        // Runs on a new thread because the background method blocks in Tasks.await, which is not
        // allowed on the main thread; the call returns at once and reports no result to the
        // caller.
        new Thread(() ->
                TransferServerThread.sendFileToWearableInBackground(context, fileName)
        ).start();
    }
    private static void sendFileToWearableInBackground(final Context context,final String fileName)
    {
        Task <List<Node>> wearablesList = Wearable.getNodeClient(context).getConnectedNodes();
        try {
            List<Node> result = Tasks.await(wearablesList);

            Logger.v(Tag,"Get wear node, which connected to phone. Size of nodes = "+
                    (result != null? result.size() :"null"),true);
            // A null or empty node list simply ends the method without any notice.
            if (result != null) {
                if(result.size() != 0) {
                    for (Node node : result) {
                        Logger.v(Tag, "Send message for node id " + node.getId() + " node name "
                                + node.getDisplayName(), true);

                        // The full fileName is used as the channel path, so the receiving side
                        // sees the phone's local path; registerChannel's callback, for example,
                        // keeps only the last segment of such a path as the file name.
                        Task<ChannelClient.Channel> openChannelTask = Wearable.getChannelClient(context).openChannel(node.getId(), fileName);
                        openChannelTask.addOnSuccessListener((channel) -> {
                            File fr = new File(fileName);
                            Logger.v(Tag, "Send file " + fr.getAbsolutePath(), true);
                            Uri uri = Uri.fromFile(fr);
                            if (uri != null)
                                Logger.v(Tag, "Send file " + uri.getPath(), false);
                            // sendFile works asynchronously, and a completion listener always sees
                            // a completed task, so the channel is closed after both success and
                            // failure.
                            Task<Void> sendFileTask = Wearable.getChannelClient(context).sendFile(channel, uri);
                            sendFileTask.addOnCompleteListener(vtask -> {
                                if (vtask.isComplete())
                                    Wearable.getChannelClient(context).close(channel);
                            });
                        });
                    }
                }
            }
        } catch (ExecutionException e) {

            // Failures are logged on the worker thread, not passed back to the caller.
            Logger.v(Tag, "Get wear nodes failed: " + e, true);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to anything that later
            // checks it on this worker thread.
            Thread.currentThread().interrupt();
            Logger.v(Tag, "Get wear nodes interrupted: " + e, true);
        }

    }
}
