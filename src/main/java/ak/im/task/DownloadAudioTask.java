/*
 * Downloads the audio attachment of a chat message in the background and saves the updated
 * message. The static downloadAudio entry point filters out requests, starts a task and records it
 * in a shared map by attachment key; onPostExecute removes that entry again.
 */
package ak.im.task;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;

import android.os.AsyncTask;

import ak.im.event.ToastEvent;

import app.res.StringIds;

import java.util.HashMap;
import java.util.Map;

public class DownloadAudioTask extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = DownloadAudioTask.class.getSimpleName();

    private ChatMessage message;
    private Attachment attachment;

    /**
     * Holds one entry per attachment key. An entry blocks a new download only while its task's
     * status is RUNNING, so a finished or pending task does not stop a restart.
     */
    private static Map<String, DownloadAudioTask> tasksByKey = new HashMap<>();

    private DownloadAudioTask() {}

        /**
         * Requests are dropped, in this order, when downloads are limited (a toast is shown), when
         * the message or attachment is null, when the source file already exists, or when the key
         * is empty.
         */
        public static void downloadAudio(ChatMessage message) {
        if(AppConfigManager.getInstance().needLimitDownload()){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.limit_download_hint));
            return;
        }

        if(message == null) {
            return;
        }
        Attachment attachment = message.getAttachment();
        if(attachment == null) {
            return;
        }

        String key = attachment.getKey();
        String filePath = attachment.getSrcUri();

        // A source path that points to an existing file means the audio is already local, so
        // nothing is downloaded.
        if(!StringUtils.isEmptyString(filePath) && FileUtil.isFileExist(filePath)) {
           return;
        }

        if(StringUtils.isEmptyString(key)) return;

        Log.d(LOG_TAG, "downloadAudio: begin download audio...");
        DownloadAudioTask lastTask = tasksByKey.get(key);
        if (null != lastTask && lastTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            Log.w(LOG_TAG, "downloadAudio: task was running : " + key);
            return;
        }
        DownloadAudioTask task = new DownloadAudioTask();
        task.setMessage(message);
        task.execute();
        // The task is recorded after execute is called, replacing any earlier entry for the same
        // key.
        tasksByKey.put(key, task);
        Log.i(LOG_TAG, "downloadAudio: new task : " + key);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("audio-download-task");
        attachment = message.getAttachment();
        FileUtil.downloadAudioAttachment(message);
        // Messages from "unstable" chats are saved through UnstableChatManager; all other messages
        // are saved through MessageManager.
        if ("unstable".equals(message.getChatType())) {
            UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        } else {
            MessageManager.getInstance().updateIMMessage(message);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d(LOG_TAG, String.format("onPostExecute: task completed: key=%s", attachment.getKey()));
        // attachment is set in doInBackground, so the key removed here is the one the message held
        // when the download began.
        tasksByKey.remove(attachment.getKey());
    }

    public void setMessage(ChatMessage message){
        this.message = message;
    }
}
