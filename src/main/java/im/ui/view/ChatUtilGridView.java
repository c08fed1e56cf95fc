/*
 * Shows a four-column grid of chat action buttons and runs the action behind each tap. The
 * constructor fills opRegistry with every op this view can offer. The adapter copies a chosen
 * subset into its ops array and derives the visible normalList from it, or shows a separate
 * mimoList in mimo mode. prepare must supply the host activity and chat target before taps do
 * anything. A tap carries its OpItem as the view tag into handleOpClick, which checks connection,
 * host, registry and security mode before dispatching on the key. While attached, the view
 * receives AllowStatus events that add or remove the send-file op.
 */
package im.ui.view;

import ak.application.AKApplication;
import ak.bluetooth.ble.AsimCoreService;
import ak.im.event.AllowStatus;
import ak.im.event.SupportFlag;
import ak.im.event.ToastEvent;
import ak.im.flavor.FlavorConfigKt;
import ak.im.module.User;
import ak.im.modules.redpacket.SendRedPackageActivity;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UnstableChatManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.GroupVoteActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewBroadcastActivity;
import ak.im.ui.activity.RecentChatListActivity;
import ak.im.ui.activity.SignDetailActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.CallPermissionHelper;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FastClickChecker;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils2;
import ak.view.AKeyDialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppContextHolder;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import kotlin.Unit;

import observer.ResultObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatUtilGridView extends RecyclerView{
    /**
     * Keys identify each op in the registry and in the adapter's SparseArray. SparseArray iterates
     * in ascending key order, so these numbers also fix the grid order: voice call (1), then send
     * file (17), then group vote (49).
     */
    public static int VOICE_CALL_KEY = 1;
    public static int VIDEO_CALL_KEY = 2;
    public static int SEND_FILE_KEY = 17;
    public static int SEND_CARD_KEY = 18;
    public static int UNSTABLE_CHAT_KEY = 19;
    public static int GROUP_VOTE_KEY = 49;
    public static int GROUP_REVIEW_KEY = 50;
    public static int SIGN_KEY = 65; //群内签到
    public static int WORD_PICTURE_KEY = 81;
    public static int REPORT_KEY = 113;
    public static int DUTY_LOG_KEY = 114;
    /** The first two operations of the grid: a voice call and a video call. */
    public static final int OPERATION_PRIMARY = 1;
    public static final int OPERATION_SECONDARY = 2;

    private String TAG = ChatUtilGridView.class.getSimpleName();
    /**
     * Only the unstable-chat action needs this service. It is set through setConnectionService;
     * without it, that tap logs a warning and returns.
     */
    private AsimCoreService connectionService;
    /**
     * Set by prepare. Every tap reads it, so taps that arrive before prepare only log a warning.
     */
    private IBaseActivity host;
    private String chatTarget;
    private OpAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Gates the send-file op: when false, rebuildVisibleList hides it and resetOps leaves it out
     * of ops. It starts true and is changed by prepare and by AllowStatus events.
     */
    private boolean allowed;
    private boolean isGroup = false;
    /**
     * Every op this view can ever show, filled once in the constructor. hasOp tests membership
     * here, and the adapter copies entries from it into its own ops.
     */
    private SparseArray<OpItem> opRegistry = new SparseArray<>(8);
    private Context context;
    /**
     * Read from config once in the constructor. When false, the red packet is hidden from the
     * visible list even if it is in ops.
     */
    private boolean supportsRedPacket;
    /**
     * Decides whether resetOps puts the red packet into ops. It starts false.
     */
    private boolean chatAllowRedPacket;
    /**
     * The value "unstable" lets taps pass the security-mode check. The value is also forwarded to
     * the report, duty-log and red-packet screens.
     */
    private String extraInfo;

    public ChatUtilGridView(Context context) {
        this(context, null);
    }

    public ChatUtilGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatUtilGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The registry is filled only when an app context is held. Otherwise it stays empty and
        // hasOp rejects every key.
        if(AppContextHolder.get()!=null){
            opRegistry.put(
                    VOICE_CALL_KEY
                    , new OpItem(DrawableRes2.chat_voice_call
                            , StringIds.voice_call
                            , VOICE_CALL_KEY)
            );
            // The brit flavor uses its own label for video call; the icon and key are the same.
            int videoCallRes = FlavorConfigKt.isFlavor("brit") ?
                    StringIds.video_call_brit
                    : StringIds.video_call;
            opRegistry.put(
                    VIDEO_CALL_KEY
                    , new OpItem(DrawableRes2.ic_chat_util_video_call
                            , videoCallRes
                            , VIDEO_CALL_KEY)
            );
            opRegistry.put(
                    SEND_FILE_KEY
                    , new OpItem(DrawableRes2.chat_send_file
                            , StringIds.send_file
                            , SEND_FILE_KEY)
            );
            opRegistry.put(
                    SEND_CARD_KEY
                    , new OpItem(DrawableRes2.chat_send_vcard
                            , StringIds.send_card
                            , SEND_CARD_KEY)
            );
            opRegistry.put(
                    WORD_PICTURE_KEY
                    , new OpItem(DrawableRes2.word_picture
                            , StringIds.send_word_picture
                            , WORD_PICTURE_KEY)
            );

            opRegistry.put(
                    GROUP_VOTE_KEY
                    , new OpItem(DrawableRes2.ic_group_vote
                            , StringIds.group_vote
                            , GROUP_VOTE_KEY)
            );

            // Unstable chat is registered only when the flavor allows it. Otherwise
            // hasOp(UNSTABLE_CHAT_KEY) is false, and requests for it are logged and skipped.
            if(!FlavorConfigKt.CantShowUnstable()) {
                opRegistry.put(
                        UNSTABLE_CHAT_KEY
                        , new OpItem(DrawableRes2.unstable_chat
                                , StringIds.unstable_chat
                                , UNSTABLE_CHAT_KEY));
            }
            opRegistry.put(
                    GROUP_REVIEW_KEY
                    , new OpItem(DrawableRes2.group_review
                            , StringIds.group_review
                            , GROUP_REVIEW_KEY));

            opRegistry.put(
                    REPORT_KEY
                    , new OpItem(DrawableRes2.ic_zm_chat_new_report
                            , StringIds.zm_new_report
                            , REPORT_KEY));
            opRegistry.put(
                    DUTY_LOG_KEY
                    , new OpItem(DrawableRes2.ic_zm_chat_log
                            , StringIds.zm_log
                            , DUTY_LOG_KEY));
            // 115 is the red packet key
            opRegistry.put(115, new OpItem(DrawableRes2.ic_default_red_packet_thumb, StringIds.send_red_packet, 115));
            opRegistry.put(
                SIGN_KEY,
                new OpItem(DrawableRes2.sign_icon, StringIds.group_sign, SIGN_KEY)
            );
        }

        // These flags are set before initAdapter because the adapter constructor runs resetOps,
        // which reads allowed and chatAllowRedPacket. With these values the first grid holds send
        // file and no red packet.
        allowed = true;

        supportsRedPacket = AppConfigManager.getInstance().isSupportRedPacket();
        chatAllowRedPacket = false;

        this.context = context;
        initAdapter();
    }



    /**
     * One grid button: icon resource, title string resource and key. The bound view keeps it as
     * its tag so a tap can recover which op it was.
     */
    public static class OpItem {
        public int iconRes;
        public int titleRes;
        public int key;

        public OpItem(int iconRes, int titleRes, int key) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.key = key;
        }
    }


    /**
     * Normal mode shows normalList, rebuilt from ops; mimo mode shows mimoList as given. ops is
     * the chosen set, and normalList is its filtered, ordered view.
     */
    private class OpAdapter extends Adapter<OpViewHolder> {

        public SparseArray<OpItem> ops;
        private View.OnClickListener clickListener;
        public OpAdapter() {
            // resetOps is wrapped so that a failure while building the first list does not stop
            // the view from being created.
            try {
                resetOps();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Reused between rebuilds: cleared rather than reallocated.
         */
        private List<OpItem> normalList;
        private void rebuildVisibleList(){
            if(normalList==null){
                normalList = new ArrayList<>();
            }else {
                normalList.clear();
            }
            // Indexing walks keys in ascending order. For ops {1, 17, 49, 115} with allowed true
            // and supportsRedPacket false, the list is voice call, send file, group vote.
            for(int i=0;i<ops.size();i++){
                OpItem opItem = ops.get(ops.keyAt(i));
                // Filtering here as well as in resetOps lets a change of allowed hide send file
                // without touching ops. It cannot add send file back if it is missing from ops.
                if((!allowed && SEND_FILE_KEY == opItem.key)){
                    continue;
                }
                // 115 is the red packet key
                if(!supportsRedPacket && 115 == opItem.key){
                    continue;
                }
                normalList.add(opItem);
            }
        }
        /**
         * Starts over from send-file, only when allowed, and the red packet where the chat allows
         * it (shown only where the server supports it).
         */
        private void resetOps(){
            // A fresh array each time, so ops added earlier through addSomeOP are dropped.
            ops = new SparseArray<>(8);
            if(allowed){
                ops.put(SEND_FILE_KEY, opRegistry.get(SEND_FILE_KEY));
            }
            // The hasOp guard keeps an unregistered red packet out of ops.
            if(chatAllowRedPacket && hasOp(115)){
                ops.put(115, opRegistry.get(115));
            }
            rebuildVisibleList();
        }

        private void replaceOps(ArrayList<Integer> keys) {
            if(keys==null)return;
            int size = keys.size();
            Integer key;
            // The reset rebuilds the visible list with at most send-file and the red packet, so a
            // call whose keys are all unknown still leaves a refreshed grid.
            resetOps();

            // Example: keys [1, 2, 7] with allowed true. The reset gives {17}, then 1 and 2 are
            // added and 7 is logged as unknown. The visible order is voice, video, send file.
            boolean needUpdate = false;
            for(int i=0;i<size;i++){
                key = keys.get(i);
                if(hasOp(key)) {
                    ops.put(key, opRegistry.get(key));
                    needUpdate = true;
                }else{
                    Log.w(TAG,"your op key is illegal pls check it");
                }
            }

            if(needUpdate){
                rebuildVisibleList();
            }
            // Notifies even when nothing was added, since resetOps has already rebuilt the list.
            this.notifyDataSetChanged();
        }

        /**
         * Reads the values of opList, not its keys: an entry 0→49 adds group vote. A key already
         * in ops and an unregistered key get the same warning and are skipped. The grid is
         * notified only when something was added.
         */
        public void addSomeOP(SparseIntArray opList){
            if(opList == null)
                return;
            boolean needUpdate = false;
            int key;
            for(int i=0,size=opList.size();i<size;i++){
                key = opList.get(opList.keyAt(i));
                if(hasOp(key) && ops.get(key) == null){
                    ops.put(key,opRegistry.get(key));
                    needUpdate = true;
                }  else{
                    Log.w(TAG,"your op key is illegal pls check it");
                }
            }

            if(needUpdate){
                rebuildVisibleList();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the current mode; a null list counts as zero.
            if (mimoMode) {
                return mimoList != null ? mimoList.size() : 0;
            } else {
                return normalList != null ? normalList.size() : 0;
            }
        }

        /**
         * Shown as given in mimo mode. It starts as the empty list from initAdapter, and
         * showMimoTalkOp filters it in place.
         */
        private List<OpItem> mimoList;

        private boolean mimoMode = false;

        public List<OpItem> getMimoList() {
            return mimoList;
        }

        public void initMimoList(List<OpItem> list) {
            this.mimoList = list;
        }

        public void setMimoList(List<OpItem> mimoList) {
            this.mimoList = mimoList;
        }

        /**
         * Switching mode only changes which list is counted and bound. Neither list is rebuilt
         * here.
         */
        public void swtichToMimoTalkMode() {
            mimoMode = true;
            notifyDataSetChanged();
        }

        public void swtichToNormalMode() {
            mimoMode = false;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(OpViewHolder holder, int position) {
            OpItem item;
            if (mimoMode) {
                item = mimoList.get(position);
            } else {
                item = normalList.get(position);
            }
            // In a group, the voice-call op shows the audio conference title. Its key is
            // unchanged, so the tap still goes down the voice-call path.
            if (item.key == VOICE_CALL_KEY && isGroup && context != null){
                holder.titleView.setText(LocalizedStringUtil.getString(context, StringIds.audio_conf));
            }else {
                holder.titleView.setText(LocalizedStringUtil.getString(context, item.titleRes));
            }
            // onOpClicked reads this tag back to find the op.
            holder.rootView.setTag(item);
            holder.rootView.setOnClickListener(clickListener);
            holder.iconView.setImageResource(item.iconRes);
        }

        @Override
        public OpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; RecyclerView attaches the view itself.
            return new OpViewHolder(inflater.inflate(LayoutRes2.chat_uitl_op_item, null));
        }

        /**
         * Same rules as the SparseIntArray overload, but elements are read in list order. A key
         * listed twice is added once, and the repeat is logged.
         */
        public void addSomeOP(ArrayList<Integer> keys) {
            if(keys == null)
                return;
            Integer current;
            boolean needUpdate = false;
            for(int i=0,size=keys.size();i<size;i++){
                current = keys.get(i);
                if(hasOp(current) && ops.get(current)==null){
                    ops.put(current,opRegistry.get(current));
                    needUpdate = true;
                }else{
                    Log.w(TAG,"your op key is illegal pls check it");
                }
            }
            if(needUpdate) {
                rebuildVisibleList();
                this.notifyDataSetChanged();
            }
        }
    }



    private class OpViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private ImageView iconView;

        private OpViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(ViewIds.tv_chat_op);
            iconView = (ImageView) itemView.findViewById(ViewIds.iv_chat_op);
        }
    }

    /**
     * True only for keys put into opRegistry by the constructor.
     */
    private boolean hasOp(int anInt) {
        return opRegistry.get(anInt) != null;
    }

    /**
     * Maps keys 129 to 134 to a profile field of the user. An op counts as missing when its field
     * is null or empty. Any other key returns false, so ordinary ops are never filtered out.
     */
    private boolean isProfileFieldMissing(User user, int keyId) {
        switch (keyId) {
            case 129:
                return TextUtils.isEmpty(user.getWeChatNick());
            case 130:
                return TextUtils.isEmpty(user.getPhone());
            case 131:
                return TextUtils.isEmpty(user.getEmailAddress());
            case 132:
                return TextUtils.isEmpty(user.getThurayaId());
            case 133:
                return TextUtils.isEmpty(user.getBdsId());
            case 134:
                return TextUtils.isEmpty(user.getWhatsAppId());
        }
        return false;
    }

    /**
     * Looks up the chat target's user and removes items with the iterator. It returns the same
     * list, so the adapter's mimoList itself shrinks.
     */
    private List<OpItem> filterMissingProfileOps(List<OpItem> items) {
        User user = UserManager.getInstance().getUserInfoByName(chatTarget);
        Iterator<OpItem> it = items.iterator();
        while (it.hasNext()) {
            OpItem item = it.next();
            if (isProfileFieldMissing(user, item.key)) {
                it.remove();
            }
        }
        return items;
    }

    public void showNormalOp() {
        adapter.swtichToNormalMode();
    }

    /**
     * Filters before switching, so the mimo grid counts only the ops that have profile data.
     */
    public void showMimoTalkOp() {
        adapter.setMimoList(filterMissingProfileOps(adapter.getMimoList()));
        adapter.swtichToMimoTalkMode();
    }

    /**
     * Must run before any tap. The XOR is true only when allowed and isAkeyAssistant differ; then
     * allowed takes isAkeyAssistant's value. For example, allowed true with a non-assistant target
     * makes allowed false and hides send file until an AllowStatus event allows it again. Only the
     * visible list is rebuilt; ops stays as it was.
     */
    public void prepare(IBaseActivity activity, String chatTarget, String extraInfo, boolean isAkeyAssistant) {
        this.host = activity;
        this.chatTarget = chatTarget;
        this.extraInfo=extraInfo;
        if (adapter != null) {
            if (this.allowed ^ isAkeyAssistant) {
                this.allowed = isAkeyAssistant;
                adapter.rebuildVisibleList();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the op set with the given keys on top of send file and, when allowed, the red
     * packet, then refreshes the grid. A null list does nothing.
     */
    public void refreshOP(ArrayList<Integer> keys) {
        adapter.replaceOps(keys);
    }



    /**
     * Checks run in order: connection (skipped for send file), host present, key registered, then
     * security mode. Only after all of them pass does the key choose an action.
     */
    private void handleOpClick(final OpItem item) {
        if (SEND_FILE_KEY != item.key) {
            if (!AkeyChatUtils.checkIsConnected()) return;
        }
        if (host == null) {
            Log.w(TAG, "you should let this view can find a activity which it attached");
            return;
        }
        if (!hasOp(item.key)) {
            Log.w(TAG, "illegal key do not handle it ");
            return;
        }
        Log.i(TAG, "click unit:" + item.key);

        // Outside security mode, sending is blocked unless the target is the assistant or
        // extraInfo is "unstable"; either one lets the tap through.
        if((!AKeyManager.isSecurity())&&(!AkeyChatUtils.isAKeyAssistant(chatTarget))&&(!"unstable".equals(extraInfo))){
            Log.w(TAG,"normal mode ,forbidden send msg");
            host.showToast(LocalizedStringUtil.getString(context, StringIds.no_sec_mode_forbidden_send_msg));
            return;
        }
        final Activity activity = host.getActivity();
        // A video call needs both audio and camera permission. In the brit flavor, a meeting is
        // opened instead of a call.
        if (VIDEO_CALL_KEY == item.key) {
            boolean audioPermission = AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO);
            boolean cameraPermission = AkeyChatUtils.judgeThePermission(android.Manifest.permission.CAMERA);
            if (audioPermission && cameraPermission) {
                if (FlavorConfigKt.isFlavor("brit")) {
                    AkeyChatUtils.delBritVideoMeeting(getContext());
                } else {
                    AkeyChatUtils.prepareAVCall(activity, chatTarget, true, activity instanceof ChatActivity);
                }
            } else {
                // The audio rationale is tried first; all three permission-denied branches pass
                // true as the last argument. Both permissions are requested only when that helper
                // returns true. Otherwise the camera rationale is tried, and a true result
                // requests camera first, with its own result handler.
                if (AkeyChatUtils.handlePermissionDenied(host, LocalizedStringUtil.getString(host.getContext(), StringIds.boxtalk_request_audio, AKApplication.getAppName()), Manifest.permission.RECORD_AUDIO, true)) {
                    host.getRxPermissions().request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(b -> onAudioPermissionResult(activity, b));
                } else {
                    if (AkeyChatUtils.handlePermissionDenied(host, LocalizedStringUtil.getString(host.getContext(), StringIds.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true)) {
                        host.getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(b -> onCameraPermissionResult(activity, b));
                    }
                }
            }
        } else if (VOICE_CALL_KEY == item.key) {
            // For a target of the form name#server, the split keeps trailing empty parts, so index
            // 1 is the text after the first '#'. "bob#s2" shows s2 in the dialog. Such targets
            // never reach the call path.
            if (chatTarget.contains("#")) {
                String server = chatTarget.split("#", -1)[1];
                host.showAlertDialog(
                        LocalizedStringUtil.getString(host.getContext(), StringIds.box_content_21, server),
                        LocalizedStringUtil.getString(host.getContext(), StringIds.confirm),
                        this::onAlertCancel,
                        true);
                return;
            }

            // In a group chat, the backend check leads to the audio-only permission path instead
            // of a one-to-one call.
            if (activity instanceof GroupChatActivity){
                AkeyChatUtils.checkBackendPermission(host.getActivity(), this, requests -> requestAudioPermissionBackend(activity, requests));
                return;
            }
            //客服号提示
            if (AkeyChatUtils.isAKeyAssistant(chatTarget) || AppConfigManager.getInstance().getUsername().equals(chatTarget)) {
                EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.call_customerservice_hint)));
                return;
            }
            //不是短时间重复点击的时候才能点击
            if(FastClickChecker.isFastDoubleClick()) return;
            // Reached only after the toast and fast-click checks; the call itself starts in
            // startCallAfterCheck.
            AkeyChatUtils.checkBackendPermission(host.getActivity(), this, requests -> startCallAfterCheck(requests));
        } else if (SEND_CARD_KEY == item.key) {
            // All three branches open the same picker with the same purpose and request code. Only
            // the group branch also passes the group id as "ucg-n".
            if (activity instanceof GroupChatActivity) {
                String groupJID = chatTarget;
                Intent i = new Intent();
                i.setClass(activity, RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                i.putExtra("ucg-n", groupJID);
                activity.startActivityForResult(i, 26);
            } else if (activity instanceof NewBroadcastActivity) {
                Intent i = new Intent();
                i.setClass(host.getContext(), RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                activity.startActivityForResult(i, 26);
            } else {
                //客服号提示
                if (AkeyChatUtils.isAKeyAssistant(chatTarget)){
                    User user = UserManager.getInstance().getUserInfoByName(chatTarget);
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(String.format(LocalizedStringUtil.getString(context, StringIds.card_customerservice_hint), user.getDisplayName())));
                    return;
                }

                Intent i = new Intent();
                i.setClass(host.getContext(), RecentChatListActivity.class);
                i.putExtra("purpose", "select_a_target_send_card");
                activity.startActivityForResult(i, 26);
            }
        } else if (SEND_FILE_KEY == item.key) {
            // Reached even with no connection, because the connection check skips this key.
            AkeyChatUtils.handleFileSendAction(host, chatTarget);
        } else if (GROUP_VOTE_KEY == item.key) {
            //进入群投票界面
            Intent groupVoteIntent = new Intent(host.getContext(), GroupVoteActivity.class);
            groupVoteIntent.putExtra("aim_group", chatTarget);
            activity.startActivity(groupVoteIntent);
        } else if (UNSTABLE_CHAT_KEY == item.key) {
            // The unstable chat needs the service from setConnectionService.
            if (connectionService == null) {
                Log.w(TAG, "service is null");
                return;
            }
            User target = UserManager.getInstance().getUserInfoByName(chatTarget);
            if (target != null) {
                // A target whose name contains the splicer and whose box is offline gets a dialog
                // naming the server id, and no chat is created. A null target skips this check and
                // goes straight to createUnstableChat.
                if (StringUtils2.isContainsSplicer(target.getName()) && !AppConfigManager.getInstance().isOnlineBoxByJid(target.getJID())) {
                    host.showAlertDialog(
                            LocalizedStringUtil.getString(host.getContext(), StringIds.box_content_63, AppConfigManager.getInstance().getServerIdByJid(target.getJID())),
                            LocalizedStringUtil.getString(host.getContext(), StringIds.know),
                            this::onAlertDismiss,
                            true);
                    return;
                }
            }

            UnstableChatManager.getIntance().createUnstableChat(target, activity, connectionService);

        } else if (GROUP_REVIEW_KEY == item.key) {
            AkeyChatUtils.startGroupReviewActivity(host, chatTarget);
        } else if (REPORT_KEY == item.key) {
            // The report and duty-log pages are URLs built from AKApplication.defaultString plus a
            // fixed path. The target and extraInfo go with them.
            AkeyChatUtils.startZMWebActivity(AKApplication.defaultString + "/message/report/index", host.getActivity(), chatTarget, extraInfo);
        } else if (DUTY_LOG_KEY == item.key) {
            AkeyChatUtils.startZMWebActivity(AKApplication.defaultString + "/message/duty-log/index", host.getActivity(), chatTarget, extraInfo);
        } else if ((item.key & 0x80) == 0x80) {
            //0x80 mean contact attribute key
        } else if (item.key == 115) {
            // send red packet
            SendRedPackageActivity.start(host, chatTarget, extraInfo);
        }else if (item.key == SIGN_KEY) {
            //sign in a group
            Intent intent = new Intent(host.getContext(), SignDetailActivity.class);
            // The sign screen gets the current user's name and the group's simple name rather than
            // the chat target.
            intent.putExtra("name", UserManager.getInstance().getUserMe().getName());
            intent.putExtra("groupName", GroupManager.getInstance().getSimpleNameByGroupname(chatTarget));
            activity.startActivity(intent);
        }


    }

    /**
     * Kotlin callback whose Unit result is returned as null. When requests is true, it first
     * dismisses the approval dialog kept as this view's tag under tv_approval_key. It then builds
     * a CallPermissionHelper for the target user and places the call.
     */
    private Unit startCallAfterCheck(Boolean requests) {
        if (requests) {
            ((AKeyDialog) getTag(ViewIds.tv_approval_key)).dismiss();
        }
        User user = UserManager.getInstance().getUserInfoByName(chatTarget);
        // 去打电话
        CallPermissionHelper callPermissionHelper = new CallPermissionHelper(host, user, 1);
        callPermissionHelper.makeCall();
        return null;
    }

    /**
     * Both alert handlers just close the host's alert dialog.
     */
    private void onAlertDismiss(View view) {
        host.dismissAlertDialog();
    }
    private void onAlertCancel(View view) {
        host.dismissAlertDialog();
    }

    /**
     * Runs once, from the constructor. The inflater is assigned after the adapter is built, which
     * works because it is used only when view holders are created during layout. The click
     * listener is set before any item can be bound.
     */
    private void initAdapter() {
        adapter = new OpAdapter();
        inflater = LayoutInflater.from(context);
        // Four columns, so twelve visible ops fill three rows.
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(adapter);
        List<OpItem> items = new ArrayList<>();
        adapter.initMimoList(items);
        adapter.clickListener = v -> onOpClicked(v);
    }

    private void onOpClicked(View v) {
        // The tag was set in onBindViewHolder.
        OpItem item = (OpItem) v.getTag();
        handleOpClick(item);
    }

    /**
     * When granted, it takes the same branch as the direct video path. When denied, it writes
     * false to MMKV under the permission name for each permission still not held, so a permission
     * that was granted is not marked.
     */
    private void onAudioPermissionResult(Activity activity, Boolean isGranted) throws Exception {
        if (isGranted) {
            if (FlavorConfigKt.isFlavor("brit")) {
                AkeyChatUtils.delBritVideoMeeting(getContext());
            } else {
                AkeyChatUtils.prepareAVCall(activity, chatTarget, true, activity instanceof ChatActivity);
            }
        } else {
            if (!AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
                AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
            }
            if (!AkeyChatUtils.judgeThePermission(android.Manifest.permission.CAMERA)) {
                AppConfigManager.getInstance().getMMKV().putBoolean(android.Manifest.permission.CAMERA, false);
            }
        }
    }

    /**
     * On denial, camera is marked false whether or not audio was granted.
     */
    private void onCameraPermissionResult(Activity activity, Boolean isGranted) throws Exception {
        if (isGranted) {
            if (FlavorConfigKt.isFlavor("brit")) {
                AkeyChatUtils.delBritVideoMeeting(getContext());
            } else {
                AkeyChatUtils.prepareAVCall(activity, chatTarget, true, activity instanceof ChatActivity);
            }
        } else {
            AppConfigManager.getInstance().getMMKV().putBoolean(android.Manifest.permission.CAMERA, false);
        }
    }

    /**
     * The rationale helper is called up front in every case. If audio is already held, the voice
     * call starts at once. Otherwise audio is requested only when the helper returned true, and a
     * denial is recorded as false in MMKV.
     */
    private Unit requestAudioPermissionBackend(final Activity activity, Boolean requests) {
        if (requests) {
            ((AKeyDialog) getTag(ViewIds.tv_approval_key)).dismiss();
        }
        boolean isAudioPermission = AkeyChatUtils.handlePermissionDenied(host,
                LocalizedStringUtil.getString(host.getContext(), StringIds.boxtalk_request_audio, AKApplication.getAppName()),
                Manifest.permission.RECORD_AUDIO,
                true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)){
            AkeyChatUtils.prepareAVCall(activity, chatTarget, false, false);
        }else {
            if (isAudioPermission){
                host.getRxPermissions().request(Manifest.permission.RECORD_AUDIO).subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            AkeyChatUtils.prepareAVCall(activity, chatTarget, false, false);
                        }else {
                            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
                        }
                    }
                });
            }
        }
        return null;
    }

    /**
     * Read only when an item is bound. Set it before the grid lays out, or the voice title stays
     * as it was until the next notify.
     */
    public void setGroup(boolean isGroup){
        this.isGroup = isGroup;
    }

    public void addSomeOP(SparseIntArray opList) {
        adapter.addSomeOP(opList);
    }
    /**
     * Both overloads delegate to the adapter, which skips ops it already has.
     */
    public void addSomeOP(ArrayList<Integer> opList) {
        adapter.addSomeOP(opList);
    }

    /**
     * This takes effect when the ops are next replaced (refreshOP).
     */
    public void setChatAllowRedPacket(boolean allow) {
        // Only resetOps reads this flag, through the adapter constructor or refreshOP. addSomeOP
        // and AllowStatus events do not apply it.
        this.chatAllowRedPacket = allow;
    }

    public void setConnectionService(AsimCoreService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * Returns the adapter's live ops array, not a copy. Changes made through it appear only after
     * the next rebuild and notify.
     */
    public SparseArray<OpItem> getDate() {
        return adapter.ops;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so events arrive only while the view is
        // in a window.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportFlag s) {
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowStatus s) {
        // The condition stores the event's value in allowed, then branches on it. True adds send
        // file to ops if absent; false removes it if present. Each change rebuilds and notifies,
        // and nothing happens when ops already matches.
        if (allowed = s.getAllow()) {
            if (adapter.ops.get(SEND_FILE_KEY) == null) {
                adapter.ops.put(SEND_FILE_KEY,opRegistry.get(SEND_FILE_KEY));
                adapter.rebuildVisibleList();
                adapter.notifyDataSetChanged();
            }
        }
        else {
            if (adapter.ops.get(SEND_FILE_KEY) != null) {
                adapter.ops.remove(SEND_FILE_KEY);
                adapter.rebuildVisibleList();
                adapter.notifyDataSetChanged();
            }

        }
    }

}
