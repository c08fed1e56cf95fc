/*
 * Displays a list of broadcast messages, including timestamp separator entries, in a RecyclerView
 * and handles taps, long presses and audio playback on the rows. getItemViewType picks a row type
 * from each message's destroy mode and class, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it and attaches two shared listeners. Taps are routed by the id of the
 * tapped view to file, card, image, video or burn viewers, the new-broadcast screen or the audio
 * player. Long presses open a one-entry delete menu, and a successful delete removes the row and
 * repairs the neighbouring timestamp rows. One MediaPlayer and a per-message playing flag are
 * shared by all rows, and the hosting context must be an Activity because several paths cast it.
 */
package im.ui.view;

import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.BroadcastMessageActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.DateUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class BroadcastMessageAdapter extends RecyclerView.Adapter<BroadcastMessageAdapter.BaseViewHolder>  {


    private String logTag = "BroadcastMessageAdapter";

    /**
     * Adapter-owned list of rows. The constructor and refreshData copy the caller's elements into
     * it, so later changes to the caller's list are not seen until refreshData is called again.
     */
    private ArrayList<BroadcastBaseMessage> messages;
    private Context context;
    /**
     * The long-press menu currently shown, kept so dismissMenuAndStopAudio can close it before a
     * new menu opens, after a delete finishes and in destroy.
     */
    private AKeyDialog dialog;
    /**
     * Created lazily on the first playAudio and reused for every clip; destroy releases it and
     * sets it to null, so a later playAudio builds a fresh one.
     */
    protected MediaPlayer player;
    public BroadcastMessageAdapter(Context context, List<BroadcastBaseMessage> messages) {
        this.context = context;
        this.messages = new ArrayList<>();
        this.messages.addAll(messages);
    }


    /**
     * Closes any open menu and stops the player. stopAudio gets null here, so playback stops and
     * the keep-screen-on flag is cleared, but no row's playing flag or view is updated.
     */
    private void dismissMenuAndStopAudio() {
        if (dialog != null) {
            dialog.dismiss();
        }
        stopAudio(null);
    }


    private void onCancelClick(View v) {
        dismissMenuAndStopAudio();
    }

    /**
     * Runs when an entry of the long-press menu is picked; only op type 6, the delete entry built
     * in onItemLongClick, does anything. The delete runs on an IO thread and its result is handled
     * on the Android main thread, where the list and the adapter notify calls are touched.
     */
    private void onDeleteItemClick(final BroadcastBaseMessage msg, AdapterView<?> parent, View view, int position, long id) {
        int menuItemOpType = ((MsgLongClickMenuItem) view.getTag()).getmOpType();
        if (menuItemOpType == 6) {
            MessageManager.getInstance().deleteBroadcastMessage(msg.getId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new observer.ResultObserver<Integer>() {
                        // Completion and failure both close the menu and stop audio, so the dialog
                        // does not stay open once the request has ended.
                        @Override
                        public void onComplete() {
                            dismissMenuAndStopAudio();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissMenuAndStopAudio();
                        }

                        @Override
                        public void onNext(Integer i) {
                            // A positive count means the stored message was deleted; any other
                            // count leaves the list as it is.
                            if (i > 0) {
                                // The index is taken before the row is removed, so after removal
                                // index points at the entry that followed the deleted one and
                                // index - 1 at the entry before it.
                                int index = getIndex(msg);
                                //delete message and update ui
                                notifySpecificIdChanged(msg.getId());
                                //begin refresh message state
                                int itemCount = messages.size();
                                // The deleted message was the last row. Example: [T, A, T, B] and
                                // B at 3 is deleted, leaving size 3; index equals itemCount, so
                                // the now-trailing T at 2 is removed and no separator is left with
                                // nothing after it.
                                if (index == itemCount && itemCount > 1) {
                                    if (messages.get(itemCount - 1) instanceof BroadcastTimestampMessage) {
                                        messages.remove(itemCount - 1);
                                        notifyItemRemoved(itemCount - 1);
                                        //如果删除了最后一条消息，判断上一个是否为时间戳消息，如果是则也删除，
                                    }
                                } else if (index == 1) {
                                    //即第一条消息，需要判断后一条消息是否为时间戳，
                                    if (itemCount == 1) {
                                        //刚好是唯一一条消息，全部删除掉
                                        messages.remove(0);
                                        // Example: [T, A] and A is deleted, leaving [T]. Index 1
                                        // equals itemCount 1, but the first branch needs itemCount
                                        // > 1, so this branch clears the separator, redraws
                                        // everything and tells the activity the list is empty,
                                        // which requires the context to be a
                                        // BroadcastMessageActivity.
                                        notifyDataSetChanged();
                                        ((BroadcastMessageActivity) context).notifyEmpty();
                                    } else {
                                        // Entry 0 is taken as the leading separator and the entry
                                        // that moved into position 1 as what now follows it.
                                        // Example: [T1, A, B] and A is deleted gives [T1, B], so
                                        // T1 takes B's time; [T1, A, T2, B] and A is deleted gives
                                        // [T1, T2, B], so T1 is removed.
                                        BroadcastBaseMessage firstTimeStampMsg = messages.get(0);
                                        BroadcastBaseMessage secondMsg = messages.get(index);
                                        if (secondMsg instanceof BroadcastTimestampMessage) {
                                            //如果紧跟第一条消息的是时间戳消息，则删除掉
                                            messages.remove(0);
                                            notifyItemRemoved(0);
                                        } else {
                                            //update time
                                            firstTimeStampMsg.setTimestamp(secondMsg.getTimestamp());
                                            notifyItemChanged(0);
                                        }
                                    }
                                } else if (index != -1) {
                                    // A message in the middle was deleted: preMsg is the entry
                                    // before it and nextMsg the one that moved into its place.
                                    // Example: [T1, A, T2, B, C] and B at 3 is deleted gives pre
                                    // T2 and next C, so T2 takes C's time; if next were also a
                                    // separator, T2 would be removed instead. A preMsg that is not
                                    // a separator is left alone.
                                    BroadcastBaseMessage preMsg = messages.get(index - 1);
                                    BroadcastBaseMessage nextMsg = messages.get(index);
                                    if(preMsg instanceof BroadcastTimestampMessage && nextMsg instanceof BroadcastTimestampMessage){
                                        messages.remove(index-1);
                                        notifyItemRemoved(index-1);
                                    }else if(preMsg instanceof BroadcastTimestampMessage && !(nextMsg instanceof BroadcastTimestampMessage)){
                                        preMsg.setTimestamp(nextMsg.getTimestamp());
                                        notifyItemChanged(index-1);
                                    }
                                } else {
                                    // getIndex compares by reference, so -1 means this exact
                                    // object was not in the list; a row with the same id was still
                                    // removed by notifySpecificIdChanged above.
                                    Log.w(logTag, "illegal index:" + index);
                                }
                            } else {
                                Log.w(logTag ,"what ghost");
                                //删一个应该来说最多是1,
                            }
                        }
                    });
        }
    }

    /**
     * Handles a long press on any view whose tag is a message. It closes an earlier menu and stops
     * audio, then shows a dialog whose list holds one delete entry with op type 6, the value
     * onDeleteItemClick checks. It returns true in every case, so the long press is reported as
     * handled.
     */
    private boolean onItemLongClick(View v) {
        Object o = v.getTag();
        if (o instanceof BroadcastBaseMessage) {
            BroadcastBaseMessage m = (BroadcastBaseMessage) o;
            ListView listView = new ListView(context);
            dismissMenuAndStopAudio();
            dialog = new AKeyDialog(context).setContentView(listView)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(LocalizedStringUtil.getString(context, StringIds.cancel),
                            view -> onCancelClick(view));
            ArrayList<MsgLongClickMenuItem> items = new ArrayList<>(1);
            items.add(new MsgLongClickMenuItem(6,
                    StringUtils2.getStrByResId(StringIds.delete)));
            listView.setAdapter(new MsgLongClickMenuAdapter(context, items));
            dialog.setContentView(listView);
            listView.setOnItemClickListener((AdapterView.OnItemClickListener)
                (parent, view, position, id) -> onDeleteItemClick(m, parent, view, position, id));
            dialog.show();
        } else {
            Log.w(logTag, "unknown -long-object type ignore");
        }
        return true;
    }

    /**
     * Dispatches a tap by the id of the tapped view. The message comes from the view's tag, set by
     * inflateContentView and onBindViewHolder; views whose tag is not a message are only logged.
     */
    private void onItemClick(View v) {
        Object object = v.getTag();
        if (object instanceof BroadcastBaseMessage) {
            BroadcastBaseMessage message = (BroadcastBaseMessage) object;
            int id = v.getId();
            if (id == ViewIds.tv_new_broadcast) {
                // In off-server mode a notice dialog is shown and the new broadcast is not
                // started.
                if (blockIfServerOff()) {
                    return;
                }
                //new broadcast:
                ArrayList<String> sendTarget = new ArrayList<>();
                // Only targets that are still friends or existing groups are kept. If none remain,
                // or the message has no targets, the tap does nothing.
                if (message.getSendTargets() != null) {
                    for (String target : message.getSendTargets()) {
                        Log.debug(logTag, "send to " + target);
                        if (UserManager.getInstance().isMyFriend(target)
                                || GroupManager.getInstance().groupExists(target)) {
                            sendTarget.add(target);
                        }
                    }
                }
                if (sendTarget.size() == 0) {
                    Log.debug(logTag, "send to size is 0");
                    return;
                }
                Log.i(logTag, "click new broadcast");
                AkeyChatUtils.startNewBroadcastActivity((Activity) context, sendTarget);
            } else if (id == ViewIds.ll_file_view) {
                if (message instanceof BroadcastFileMessage) {
                    AkeyChatUtils.openFile((Activity) context, ((BroadcastFileMessage) message).getSrcPath());
                }
            } else if (id == ViewIds.ll_card_view) {
                if (message instanceof BroadcastCardMessage) {
                    BroadcastCardMessage cardMsg = ((BroadcastCardMessage) message);
                    // Card type "single" opens user info with a jid derived from the card name,
                    // "group" opens group info by name, and any other type does nothing.
                    if ("single".equals(cardMsg.getCardType())) {
                        AkeyChatUtils.startUserInfoActivity((Activity) context,
                                StringUtils2.getJidByName(cardMsg.getName()));
                    } else if ("group".equals(cardMsg.getCardType())) {
                        AkeyChatUtils.startGroupInfoOrGroupPreviewActivity((Activity) context, cardMsg.getName());
                    }
                }
            } else if (id == ViewIds.iv_broadcast_content) {
                if (message instanceof BroadcastImageMessage) {
                    AkeyChatUtils.startImageActivityOpenFile((Activity) context, ((BroadcastImageMessage) message).getSrcPath());
                } else if (message instanceof BroadcastVideoMessage) {
                    // The preview screen takes a ChatMessage, so a temporary one is built around
                    // an attachment holding the local video path and a newly generated unique id.
                    Attachment attachment1 = new Attachment();
                    attachment1.setSrcUri(((BroadcastVideoMessage) message).getSrcPath());
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setAttachment(attachment1);
                    chatMessage.setUniqueId(StringUtils2.genMessageUniqueId());
                    AkeyChatUtils.startVideoPreviewActivity((Activity) context, chatMessage);
                }
            } else if (id == ViewIds.tv_broadcast_content) {
                // Reached from rows whose content view is tv_broadcast_content; audio rows clear
                // that listener. A file message opens directly, and every other message is shown
                // in the burn-after-read viewer.
                if (message instanceof BroadcastFileMessage) {
                    AkeyChatUtils.openFile((Activity) context, ((BroadcastFileMessage) message).getSrcPath());
                } else {
                    // A local ChatMessage is built for the burn viewer: single chat, sent
                    // direction, burn after read, the broadcast's content type, and an attachment
                    // filled below according to the message class.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setUniqueId(StringUtils2.genMessageUniqueId());
                    chatMessage.setChatType("single");
                    chatMessage.setDir("send_message");
                    chatMessage.setDestroy("burn_after_read");
                    chatMessage.setType(message.getContentType());
                    Attachment att = new Attachment();
                    if (message instanceof BroadcastAudioMessage) {
                        BroadcastAudioMessage audioMessage = ((BroadcastAudioMessage) message);
                        att.setSrcUri(audioMessage.getSrcPath());
                        att.setAudioLength(audioMessage.getTimeLen());
                    } else if (message instanceof BroadcastImageMessage) {
                        BroadcastImageMessage img = ((BroadcastImageMessage) message);
                        att.setSrcUri(img.getSrcPath());
                        // Anti-shot is switched on only when a no-shot type is present; the type
                        // itself is passed along as the effect in either case.
                        if (!TextUtils.isEmpty(message.getNoShotType())) {
                            att.setAntiShot(1);
                        }
                        att.setNoshotEffect(message.getNoShotType());
                    } else if (message instanceof BroadcastVideoMessage) {
                        BroadcastVideoMessage bm = ((BroadcastVideoMessage) message);
                        att.setSrcUri(bm.getSrcPath());
                        att.setThumbUri(bm.getThumbPath());
                    } else if (message instanceof BroadcastTxtMessage) {
                        if ("never_burn".equals(message.getDestroy())) {
                            //如果是非阅后即焚，则在阅后即焚界面不可以点击查看msg
                            return;
                        }
                        chatMessage.setContent(((BroadcastTxtMessage) message).getContent());
                    }
                    chatMessage.setAttachment(att);
                    AkeyChatUtils.openBurnMessage((Activity) context, chatMessage);
                }

            } else if (id == ViewIds.rl_audio_view) {
                // Works as a toggle. Any clip already playing is stopped first, and if it belonged
                // to this row the tap ends there; otherwise the tapped clip starts. The comparison
                // is by reference, since both objects come from the adapter's list.
                BroadcastAudioMessage playing = getPlayingAudioMessage();
                if (playing != null) {
                    stopAudio(playing);
                    if (playing == message) {
                        Log.i(logTag, "stop current msg audio return");
                        return;
                    }
                }
                if (message instanceof BroadcastAudioMessage) {
                    BroadcastAudioMessage m = (BroadcastAudioMessage) message;
                    if (!m.isPlaying()) {
                        playAudio(m);
                    } else {
                        stopAudio(m);
                    }
                }

            }
        } else {
            Log.w(logTag, "unknown object type ignore");
        }
    }

    /**
     * Called by the player when a clip ends. It clears the keep-screen-on flag and resets the
     * message's playing flag, so the row's animation stops on rebind.
     */
    private void onAudioCompletion(BroadcastAudioMessage msg, MediaPlayer mp) {
        ((Activity) context).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopAudio(msg);
    }

    /**
     * 播放声音
     */
    private void playAudio(BroadcastAudioMessage msgItem) {
        Log.d(logTag, "play audio file: " + msgItem.getSrcPath());
        // The steps follow the order MediaPlayer needs: a running clip is stopped and the player
        // reset to idle before a new data source is set, then prepare loads the file synchronously
        // on the calling thread before start. The screen is kept on while the clip plays.
        try {
            if (player == null)
                player = new MediaPlayer();
            AkeyChatUtils.muteAudioFocus(context, true);
            if (player.isPlaying())
                player.stop();
            player.reset();
            ((Activity) context)
                    .getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            player.setDataSource(msgItem.getSrcPath());
            player.prepare();
            player.start();
            // The flag is set only after start succeeds, so a file that fails to load leaves the
            // row unchanged; any exception is printed and swallowed.
            msgItem.setPlaying(true);
            notifyItemChanged(getIndex(msgItem));
            // The listener is set again on every play and replaces the earlier one, so completion
            // resets only the message that was started last.
            player.setOnCompletionListener(mp -> onAudioCompletion(msgItem, mp));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止声音
     */
    private void stopAudio(BroadcastAudioMessage msgItem) {
        // Works when no player exists yet or nothing is playing. A null msgItem only stops
        // playback and clears the screen-on flag.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        ((Activity) context).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (msgItem != null) {
            msgItem.setPlaying(false);
            notifyItemChanged(getIndex(msgItem));
        }
    }




    /**
     * Closes the menu, stops audio and releases the player; a later playAudio would create a new
     * player.
     */
    public void destroy() {
        dismissMenuAndStopAudio();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    //==============message setting

    public int getIndex(BroadcastBaseMessage message) {
        // Returns the position of this exact object, compared by reference rather than by id, or
        // -1 for null or an object not in the list. The scan is linear in the list size.
        if (message == null) {
            Log.w(logTag, "empty msg");
            return -1;
        }
        int index = 0;
        for (BroadcastBaseMessage msg : messages) {
            if (msg == message) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Destroy mode is checked before message class, so a burn_after_read image still gets type
        // 7 and an antiShot text gets type 8. Otherwise the classes map to 1 through 6, separators
        // to 9 and anything else to 10. These numbers must match the branches in
        // onCreateViewHolder.
        BroadcastBaseMessage m = messages.get(position);
        if ("burn_after_read".equals(m.getDestroy())) {
            return 7;
        }else if("antiShot".equals(m.getDestroy())){
            return 8;
        }
        if (m instanceof BroadcastTxtMessage) {
            return 1;
        } else if (m instanceof BroadcastImageMessage) {
            return 2;
        } else if (m instanceof BroadcastVideoMessage) {
            return 3;
        } else if (m instanceof BroadcastAudioMessage) {
            return 4;
        } else if (m instanceof BroadcastFileMessage) {
            return 5;
        } else if (m instanceof BroadcastCardMessage) {
            return 6;
        } else if (m instanceof BroadcastTimestampMessage) {
            return 9;
        }
        return 10;
    }

    /**
     * Returns the first audio message whose playing flag is set, or null when none is set.
     */
    public BroadcastAudioMessage getPlayingAudioMessage() {
        for (BroadcastBaseMessage m : messages) {
            if (m instanceof BroadcastAudioMessage && ((BroadcastAudioMessage) m).isPlaying()) {
                return ((BroadcastAudioMessage) m);
            }
        }
        return null;
    }


    /**
     * Removes the first message with the given id and notifies its removal at the position it had;
     * if no message has that id, nothing changes.
     */
    public void notifySpecificIdChanged(long id) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            BroadcastBaseMessage m = messages.get(i);
            if (m.getId() == id) {
                messages.remove(m);
                notifyItemRemoved(i);
                return;
            }
        }
    }


    @Override
    public BroadcastMessageAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each number from getItemViewType selects a holder and its layout; any number not listed,
        // including 10, gets the unknown-message row.
        if (1 == viewType) {
            return new BroadcastMessageAdapter.TextViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_txt_item, parent, false));
        } else if (2 == viewType) {
            return new BroadcastMessageAdapter.ImageViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_image_item, parent, false));
        } else if (3 == viewType) {
            return new BroadcastMessageAdapter.VideoViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_video_item, parent, false));
        } else if (4 == viewType) {
            return new BroadcastMessageAdapter.AudioViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_audio_item, parent, false));
        } else if (5 == viewType) {
            return new BroadcastMessageAdapter.FileViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_file_item, parent, false));
        } else if (6 == viewType) {
            return new BroadcastMessageAdapter.CardViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_card_item, parent, false));
        } else if (7 == viewType) {
            return new BroadcastMessageAdapter.BurnViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_burn_item, parent, false));
        }else if(8 == viewType){
            return new BroadcastMessageAdapter.NoShotViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_noshot_item, parent, false));
        } else if (9 == viewType) {
            return new BroadcastMessageAdapter.TimestampViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.chat_msg_timestamp, parent, false));
        } else {
            return new BroadcastMessageAdapter.UnknownViewHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes2.broadcast_msg_unknown_item, parent, false));
        }
    }

    /**
     * Returns true after showing a notice when the app is in off-server mode, so callers return
     * early. The server status line is added unless the status is "immediately";
     * getCurrentServerStatus must not return null here, since equals is called on it.
     */
    protected boolean blockIfServerOff() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AKeyDialog keyDialog = new AKeyDialog(context);
            keyDialog.setTitle(LocalizedStringUtil.getString(context, StringIds.server_model_3));
            String currentStatus = AppConfigManager.getInstance().getCurrentServerStatus();
            String message = LocalizedStringUtil.getString(context, StringIds.server_model_4);
            if (!currentStatus.equals("immediately")) {
                message += "\n" + LocalizedStringUtil.getString(context,
                        StringIds.server_model_2, currentStatus);
            }
            keyDialog.setMessage(message);
            keyDialog.setPositiveButton(LocalizedStringUtil.getString(context,
                    StringIds.system_hint_3), v -> dismissDialog(keyDialog, v));
            keyDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Replaces every row with the given messages and redraws the whole list. The player and the
     * open menu are left as they are.
     */
    public void refreshData(List<BroadcastBaseMessage> baseMsgList) {
        messages.clear();
        messages.addAll(baseMsgList);
        notifyDataSetChanged();
    }



    /**
     * Closes the notice dialog opened by blockIfServerOff; the clicked view is not used.
     */
    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }



    @Override
    public void onBindViewHolder(BroadcastMessageAdapter.BaseViewHolder holder, int position) {
        // Content is filled first for every row; timestamp rows stop there, so they get no footer
        // text and no listeners.
        BroadcastBaseMessage m = messages.get(position);
        Context context = this.context;
        ArrayList<String> sendTargets = m.getSendTargets();
        holder.inflateContentView(m);
        if (holder instanceof BroadcastMessageAdapter.TimestampViewHolder) {
            return;
        }
        //update bottom view
        holder.recipientCountView.setText(String.format(LocalizedStringUtil.getString(context, StringIds.x_recipient), sendTargets.size()));
        holder.timeView.setText(DateUtils.getMDHM(m.getTimestamp()));
        holder.targetsView.setText(AkeyChatUtils.getBroadcastTargetName(sendTargets));
        // The new-broadcast button gets the message as its tag, so onItemClick can read the
        // targets from it.
        holder.newBroadcastView.setTag(m);
        holder.bindClickListener(clickListener);
        holder.setLongClickListener(longClickListener);
    }

    /**
     * Two listener instances serve every row. They only forward to onItemLongClick and
     * onItemClick, which read the message from the view's tag.
     */
    private View.OnLongClickListener longClickListener = v -> onItemLongClick(v);
    private View.OnClickListener clickListener = v -> onItemClick(v);



    /**
     * Finds the footer views shared by the row layouts. Subclasses set contentView in their
     * constructors and fill it in inflateContentView. Every layout that gets listeners must
     * contain the new-broadcast view, since bindClickListener calls it without a null check.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected View itemView;
        protected View contentView;
        protected TextView recipientCountView;
        protected TextView timeView;
        protected TextView targetsView;
        protected TextView newBroadcastView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            recipientCountView = (TextView) itemView.findViewById(ViewIds.tv_recipient_count);
            timeView = (TextView) itemView.findViewById(ViewIds.tv_time);
            targetsView = (TextView) itemView.findViewById(ViewIds.tv_broadcast_targets);
            newBroadcastView = (TextView) itemView.findViewById(ViewIds.tv_new_broadcast);
        }

        public abstract void inflateContentView(BroadcastBaseMessage baseMessage);

        /**
         * The item, content and new-broadcast views all get the same listener; onItemClick tells
         * them apart by view id.
         */
        protected void bindClickListener(View.OnClickListener listener) {
            if (contentView != null) {
                contentView.setOnClickListener(listener);
            }
            itemView.setOnClickListener(listener);
            newBroadcastView.setOnClickListener(listener);
        }

        /**
         * 可以被子类重写本方法，使长按事件也作用于contentView
         */
        public void setLongClickListener(View.OnLongClickListener listener) {
            itemView.setOnLongClickListener(listener);
        }
    }


    /**
     * Text rows. The content view is cast to EmojiconTextView, so the text layout must use that
     * view for tv_broadcast_content; a tap on it goes to the burn viewer unless the message is
     * never_burn.
     */
    public static class TextViewHolder extends BroadcastMessageAdapter.BaseViewHolder {

        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
        }


        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            BroadcastTxtMessage m = (BroadcastTxtMessage) baseMessage;
            itemView.setTag(m);
            contentView.setTag(m);
            ((EmojiconTextView) contentView).setText(m.getContent());
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }
    }

    /**
     * Image rows load the local image with Glide through the application context, with a light
     * gray error resource shown when loading fails. A tap on the image opens the image viewer.
     */
    public static class ImageViewHolder extends BroadcastMessageAdapter.BaseViewHolder {


        public ImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.iv_broadcast_content);
        }


        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {

            BroadcastImageMessage m = (BroadcastImageMessage) baseMessage;
            contentView.setTag(m);
            itemView.setTag(m);

            com.bumptech.glide.Glide.with(AppContextHolder.get())
                    .load(m.getSrcPath())
                    .apply(new com.bumptech.glide.request.RequestOptions().error(ColorRes2.lightgray))
                    .into((ImageView) contentView);

        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }
    }

    /**
     * Video rows load the video's source path, not its thumb path, with Glide into the content
     * image; a tap on it opens the video preview.
     */
    public static class VideoViewHolder extends BroadcastMessageAdapter.BaseViewHolder {


        public VideoViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.iv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            BroadcastVideoMessage m = (BroadcastVideoMessage) baseMessage;
            itemView.setTag(m);
            contentView.setTag(m);
            com.bumptech.glide.Glide.with(AppContextHolder.get())
                    .load(m.getSrcPath())
                    .apply(new com.bumptech.glide.request.RequestOptions().error(ColorRes2.lightgray))
                    .into((ImageView) contentView);

        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }
    }

    public static class AudioViewHolder extends BroadcastMessageAdapter.BaseViewHolder {
        private View audioLayout;
        private ImageView audioIcon;

        public AudioViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
            audioLayout = itemView.findViewById(ViewIds.rl_audio_view);
            audioIcon = (ImageView) itemView.findViewById(ViewIds.iv_audio);

        }

        /**
         * The audio area gets the click so taps reach the play toggle. The duration text's
         * listener is cleared so a tap on it does not take the tv_broadcast_content path into the
         * burn viewer.
         */
        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
            audioLayout.setOnClickListener(listener);
            contentView.setOnClickListener(null);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {

            BroadcastAudioMessage m = (BroadcastAudioMessage) baseMessage;
            itemView.setTag(m);
            contentView.setTag(m);
            audioLayout.setTag(m);
            // The icon's drawable must be an AnimationDrawable. It is started or stopped on every
            // bind, so it follows the playing flag after playAudio or stopAudio refresh the row.
            AnimationDrawable anim = (AnimationDrawable) audioIcon.getDrawable();
            if (m.isPlaying()) {//正在播放
                anim.start();
            } else {
                anim.stop();
            }
            ((TextView) contentView).setText(DateUtils.getAudioDur(m.getTimeLen()));
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            audioLayout.setOnLongClickListener(listener);
        }
    }

    public static class FileViewHolder extends BroadcastMessageAdapter.BaseViewHolder {
        private View fileLayout;
        private ImageView fileTypeIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
            fileLayout = itemView.findViewById(ViewIds.ll_file_view);
            fileTypeIcon = (ImageView) itemView.findViewById(ViewIds.iv_file_type);
        }

        /**
         * The file area and the file name both open the file, because onItemClick handles
         * ll_file_view and, for file messages, tv_broadcast_content the same way.
         */
        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
            fileLayout.setOnClickListener(listener);
            contentView.setOnClickListener(listener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {

            BroadcastFileMessage m = (BroadcastFileMessage) baseMessage;
            itemView.setTag(m);
            fileLayout.setTag(m);
            contentView.setTag(m);
            ((TextView) contentView).setText(m.getFileName());
            // The icon resource is chosen from the type FileUtil derives from the file name.
            String fileType = FileUtil.getFileType(m.getFileName(), false);
            int imageResId = FileUtil.getImageResId(fileType);
            fileTypeIcon.setImageResource(imageResId);

        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }
    }


    public static class CardViewHolder extends BroadcastMessageAdapter.BaseViewHolder {
        private ImageView avatarView;
        private TextView nickNameView;
        private TextView akeyIdView;
        private TextView cardTypeView;


        public CardViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ViewIds.avatar_imgview);
            nickNameView = (TextView) itemView.findViewById(ViewIds.nick_name_txt);
            akeyIdView = (TextView) itemView.findViewById(ViewIds.akey_id_txt);
            cardTypeView = (TextView) itemView.findViewById(ViewIds.card_type_txt);
            contentView = itemView.findViewById(ViewIds.ll_card_view);
        }

        @Override
        protected void bindClickListener(View.OnClickListener listener) {
            super.bindClickListener(listener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {

            BroadcastCardMessage cardMessage = ((BroadcastCardMessage) baseMessage);
            itemView.setTag(cardMessage);
            contentView.setTag(cardMessage);
            String cardType = cardMessage.getCardType();
            // The avatar is loaded according to the card type. The id text is cleared on every
            // bind, while the nickname is set only when the card has one.
            GlideImageManager.getInstance()
                    .displayAvatar(cardType, cardMessage.getAvatarUrl(), avatarView, cardMessage.getName());
            akeyIdView.setText("");
            if (!StringUtils2.isEmptyString(cardMessage.getNickname())) {
                nickNameView.setText(cardMessage.getNickname());
            }
            // Card types other than single and group leave the type label as it was.
            if ("single".equals(cardType)) {
                cardTypeView.setText(StringUtils2.getStrByResId(StringIds.user_card));
            } else if ("group".equals(cardType)) {
                cardTypeView.setText(StringUtils2.getStrByResId(StringIds.group_card));
            }
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }
    }

    /**
     * Burn-after-read rows show nothing from the message itself. The tags let taps and long
     * presses find it, and a tap on the content opens the burn viewer through onItemClick.
     */
    public static class BurnViewHolder extends BroadcastMessageAdapter.BaseViewHolder {

        public BurnViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
        }


        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            itemView.setTag(baseMessage);
            contentView.setTag(baseMessage);
        }

        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }

    }

    /**
     * 防截屏消息
     * */
    public static class NoShotViewHolder extends BroadcastMessageAdapter.BaseViewHolder {

        /**
         * Binds like BurnViewHolder but is inflated from the no-shot layout for antiShot messages;
         * a tap on the content also goes to the burn viewer.
         */
        public NoShotViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
        }


        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            itemView.setTag(baseMessage);
            contentView.setTag(baseMessage);
        }
        @Override
        public void setLongClickListener(View.OnLongClickListener listener) {
            super.setLongClickListener(listener);
            contentView.setOnLongClickListener(listener);
        }


    }

    /**
     * Separator rows show only the formatted time. onBindViewHolder returns right after this call,
     * so these rows get no tags and no listeners.
     */
    public static class TimestampViewHolder extends BroadcastMessageAdapter.BaseViewHolder {

        public TimestampViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_time_tip);
        }


        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            BroadcastTimestampMessage message = (BroadcastTimestampMessage) baseMessage;
            ((TextView)contentView).setText(DateUtils.getMDHM(message.getTimestamp()));
        }


    }

    /**
     * Shows a fixed unknown-type text and sets no tags. onBindViewHolder still attaches the shared
     * listeners and fills the footer for it.
     */
    public static class UnknownViewHolder extends BroadcastMessageAdapter.BaseViewHolder {

        public UnknownViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ViewIds.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage baseMessage) {
            ((TextView) contentView).setText(StringUtils2.getStrByResId(StringIds.unknown_msg_type));
        }


    }

}
