/*
 * Creates a group chat on a background thread, from either User objects or member id strings, and
 * then either opens the new group's chat screen or hands the group to a GroupCreatedListener. The
 * constructors decide what payload travels with the new group: a single message, a list of
 * forwarded messages, a shared file Uri with text, or a share purpose with its Intent.
 * doInBackground asks GroupManager to create the group and, on success, posts a NameHolder event
 * and a local "you created the group" tip message. onPostExecute treats any result containing
 * "@conference." as the new group's jid and shows any other result as a failure toast.
 * onPreExecute shows the progress dialog that onPostExecute dismisses at the end.
 */
package ak.im.task;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import ak.im.event.NameHolder;
import ak.im.event.ToastEvent;

import app.forward.GroupCreatedListener;

import app.res.AppContextHolder;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupTask extends AsyncTask<String, Integer, String> {

    private IBaseActivity host;
    ArrayList<String> memberIds;
    private Intent intent;//用户分享功能
    private ChatMessage message=null;
    private Uri fileUri=null;
    private String sharedText;
    private String purpose = null;
    private boolean needFinish;
    private ArrayList<ChatMessage> forwardMessages=null;
    private GroupCreatedListener listener=null;
    /**
     * When true and a listener is set, onPostExecute calls the listener instead of starting
     * GroupChatActivity; only the listener constructor sets it here, and setDontGo can change it
     * afterwards.
     */
    private boolean dontGo=false;

    /**
     * Set only by the first constructor; when it is non-null, doInBackground creates the group
     * from these User objects and ignores memberIds.
     */
    private List<User> users;

    public CreateGroupTask(IBaseActivity host, List<User> users,ArrayList<ChatMessage> messages,boolean needFinish){
        this.host=host;
        this.users=users;
        this.forwardMessages=messages;
        this.needFinish=needFinish;
    }


    /**
     * Listener mode: the created group, plus any message built for it, goes to listener.onSuccess
     * instead of opening the chat screen.
     */
    public CreateGroupTask(IBaseActivity host, ArrayList<String> ids, ChatMessage message, boolean needFinish, GroupCreatedListener listener) {
        this.host = host;
        this.memberIds = ids;
        this.message = message;
        this.needFinish = needFinish;
        this.listener=listener;
        dontGo=true;
    }


    public CreateGroupTask(IBaseActivity host, ArrayList<String> memberIds, ChatMessage message, boolean needFinish) {
        this.host = host;
        this.memberIds = memberIds;
        this.message = message;
        this.needFinish = needFinish;
    }


    public CreateGroupTask(IBaseActivity host,ArrayList<String> ids,boolean needFinish,ArrayList<ChatMessage> messages){
        this.host=host;
        this.memberIds=ids;
        this.forwardMessages=messages;
        this.needFinish=needFinish;
    }

    /**
     * Share mode for a file: the Uri is resolved to a path in onPostExecute, and the action string
     * is passed on as the share text when the chat message is built.
     */
    public CreateGroupTask(IBaseActivity host, ArrayList<String> shareTos, Uri text, String action, boolean needFinish, Intent intent) {

        this.host = host;
        this.memberIds = shareTos;
        this.fileUri=text;
        this.sharedText=action;
        this.needFinish = needFinish;
        this.intent = intent;
    }
    /**
     * Share mode keyed by purpose: when purpose is the ak_share_action value, onPostExecute builds
     * the share message from the stored Intent.
     */
    public CreateGroupTask(IBaseActivity host, ArrayList<String> shareTos, String action, boolean needFinish, Intent intent) {

        this.host = host;
        this.memberIds = shareTos;
        this.purpose =action;
        this.needFinish = needFinish;
        this.intent = intent;
    }

    @Override
    protected String doInBackground(String... params) {
        Thread.currentThread().setName("create-group-task");
        String re;
        // Creation is tagged "forwardmsg" whenever a forwarded list or file Uri is attached, and,
        // in the member-id branch, also when a single message is attached. For example, ids with
        // only a message give createOneGroup(memberIds, "forwardmsg").
        if(users!=null){
            if(forwardMessages==null&&fileUri==null){
                re = GroupManager.getInstance().createOneGroupByUserObj(users, "");
            }else {
                re = GroupManager.getInstance().createOneGroupByUserObj(users, "forwardmsg");
            }
        }else if (message == null && forwardMessages == null&&fileUri==null) {
            re = GroupManager.getInstance().createOneGroup(memberIds, "");
        }
        else {
            re = GroupManager.getInstance().createOneGroup(memberIds, "forwardmsg");
        }

        if (re.contains("@conference.") ) {// a created group's jid lives on the conference service
            EventBusUtils.sendEvent(new NameHolder(re));
            Group group=GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(re));
            String tipsContent = StringUtils.generateGroupTipsContent(StringIds.you_create_group, group.getName(), null, null);
            // The tip message is timestamped 30000 ms, which is 30 seconds, before the corrected
            // current time from TimeUtils.
            long t=TimeUtils.getRightTime()-30000;
            MessageManager.getInstance().generateOneTipsMessage(StringUtils.getJidByName(group.getOwner()), group.getName(),
                    "group", "recv_message",t,tipsContent,false);
        }
        return re;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(String re) {
        super.onPostExecute(re);
        Log.i("CreateGroupTask", "needFinish onPostExecute: " + needFinish);
        // A successful result is the full group jid; it is put into the Intent as aim_group, and
        // the purpose is passed along even when it is null.
        if (re.contains("@conference.")) {
            Intent intent = new Intent();
            intent.setClass(host.getContext(), GroupChatActivity.class);
            intent.putExtra("message.prop.chattype", "group");
            intent.putExtra("aim_group", re);
            intent.putExtra("purpose", purpose);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("start_mode_key", AKeyManager.isSecurity());
            ChatMessage chatMsg=null;
            // Only one single-message source is used, in this order: a share Intent, then an
            // existing message (which is also added to MessageManager's temporary store), then a
            // file Uri. The forwarded list is added separately and can be combined with any of
            // them.
            if ("com.cipherchat.bonchat.ak_share_action".equals(purpose)) {
                chatMsg= AkeyChatUtils.generateAKShareMsgByIntent(re, "group", this.intent);
                intent.putExtra("message.im.key", chatMsg);
            } else if (message != null) {
                intent.putExtra("message.im.key", message);
                MessageManager.addOneMsgIntoTmp(message);
            }else if(fileUri!=null){
                String uri=   FileUtil.getPath(AppContextHolder.get(), fileUri);
                chatMsg=AkeyChatUtils.generateChatMessageByShareContent(sharedText,uri,re,"group",this.intent);
                intent.putExtra("message.im.key", chatMsg);
            }

            if (forwardMessages != null) {
                intent.putExtra("message.im.key.array", forwardMessages);
            }


            // The group is looked up by the simple name derived from the jid; onSuccess gets the
            // built chatMsg only when the share Intent or file Uri branch produced one.
            if(dontGo&&listener!=null){
                Group group=GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(re));
                // Returning here also skips the needFinish handling and the progress-dialog
                // dismissal further down.
                if(group==null){
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringIds.create_group_fail)));
                    return;
                }
                if(chatMsg!=null){
                    listener.onSuccess(group,chatMsg);
                }else{
                    listener.onSuccess(group);
                }


            }else{
                host.getActivity().startActivity(intent);
            }
        } else if ("group_create_fail".equals(re)){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringIds.create_group_fail)));
        }else if(TextUtils.isEmpty(re)){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(StringIds.create_group_fail)));
        }else {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(re));
        }
        // In listener mode every non-jid result reaches onFailed after its toast; a successful
        // creation has already been reported through onSuccess above.
        if(dontGo&&listener!=null&&!re.contains("@conference.")){
            listener.onFailed();
        }
        // The host reports result code -2 and closes after both success and failure, but only when
        // needFinish was given.
        if (needFinish) {
            host.getActivity().setResult(-2);
            host.getActivity().finish();
        }
        // Exceptions from dismissing the dialog are caught and printed, so onPostExecute still
        // completes.
        try {
            host.dismissPGDialog();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isDontGo() {
        return dontGo;
    }

    @Override
    protected void onPreExecute() {
        host.showPGDialog(LocalizedStringUtil.getString(host.getContext(), StringIds.please_wait),
                LocalizedStringUtil.getString(host.getContext(), StringIds.creating_group) );
        super.onPreExecute();
    }

    public void setDontGo(boolean dontGo) {
        this.dontGo = dontGo;
    }

    public void setListener(GroupCreatedListener listener) {
        this.listener = listener;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
