/*
 * Lists the users returned by a search and lets the user send each of them a friend request.
 * Tapping "add" checks the XMPP roster and opens TipsInputActivity with request code 50 for a new
 * request or 51 when the roster already has a "to" entry for that user. In onActivityResult, the
 * single existing notice for that user is refreshed, or a new notice is inserted. AddFriendTask
 * then sends the subscription off the UI thread and closes this screen. The row-to-result link
 * runs through the selectedUser field, and a FinishEvent from elsewhere also closes the screen.
 */
package ak.im.ui.activity;

import app.handler.SearchContext;

import event.FinishEvent;

import ak.im.module.Notice;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.res.AppConstants;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

/**
 * Shows the users found by a search (by ID or mobile number) and lets the user send friend requests.
 */
public class DisplaySearchInfoActivity extends SwipeBackActivity {
    private static String TAG = "DisplaySearchInfoActivity";
    private TextView titleBackView;
    private ListView userListView;
    private UserListAdapter userListAdapter;
    private List<SearchContext> searchResults;
    /**
     * Set when a row's add button is tapped and read back in onActivityResult once
     * TipsInputActivity returns. It is the only link between the tapped row and the result.
     */
    private User selectedUser;
    /**
     * Holds the single notice found for the selected user the last time a request went through the
     * existing-notice branch. It is written only in onActivityResult.
     */
    private Notice existingNotice = null;
    /**
     * Set in sendFriendRequest when the roster entry for the target has type "to". It is cleared
     * before TipsInputActivity is launched, so each tap starts from false.
     */
    private boolean waitingForConfirm = false;


    /**
     * THREAD_POOL_EXECUTOR lets the task run in parallel instead of queueing behind other
     * AsyncTasks on the default serial executor.
     */
    private void startAddFriendTask(User user, String verifyTips, boolean isNeedSaveNotice, Activity activity) {
        AddFriendTask task = new AddFriendTask(user, verifyTips, isNeedSaveNotice, activity);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Colours depend on whether the secure mode string equals "running_switch_on". The method is
     * called from onResume, so returning to this screen picks up a mode change.
     */
    private void updateTitleStyle() {
        View head = findViewById(ViewIds.main_head_display);
        if("running_switch_on".equals(AKeyManager.getInstance().getSecMode())){
            head.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
        }else{
            head.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }


    protected void init() {
        titleBackView = (TextView) findViewById(ViewIds.title_back_display_btn);
        userListView = (ListView) findViewById(ViewIds.list_display_user_list);
        // A transparent ColorDrawable(0) as selector means pressed rows get no highlight.
        userListView.setSelector(new ColorDrawable(0));
        searchResults = SearchContext.getInstance().getList();
        // Drops the logged-in user's own entry from the results, so the user is never offered a
        // request to themselves.
        for(int i=0;i<searchResults.size();i++){
            if(searchResults.get(i).getUser().getJID().equals(UserManager.getInstance().getUserMe().getJID())){
                searchResults.remove(i);
            }
        }

        userListAdapter = new UserListAdapter(this, searchResults);
        userListView.setAdapter(userListAdapter);

        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button reports RESULT_CANCELED with an empty intent to the
                // caller.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Cancelling TipsInputActivity leaves this screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Code 51 means the roster already has a "to" entry for the target. With exactly
                // one notice, its time is refreshed, a "hide" status becomes "display", and the
                // task runs with isNeedSaveNotice false. With null or zero notices, a new notice
                // is inserted and the task runs with true. An insert result of -1 closes the
                // screen without sending. Any other count does nothing here.
                case 51:
                    String verifyMessage = data.getStringExtra("ver_tips_key");
                    String newUserJid = data.getStringExtra("aim_user");
                    Log.d(TAG, "modify user key,jid:" + newUserJid);
                    // Empty verification text becomes null. For example, "" gives null, while "hi"
                    // stays "hi".
                    final String msg = (verifyMessage != null && verifyMessage.length() != 0) ? verifyMessage : null;
                    final User selectedUser = this.selectedUser;
                    List<Notice> results_notice = NoticeManager.getInstance().getNoticeByWith(selectedUser.getJID());
                    if (results_notice != null && results_notice.size() == 1) {
                        existingNotice = results_notice.get(0);
                        NoticeManager.getInstance().updateNoticeById(existingNotice.getId(),TimeUtils.getCurDateStr());
                        if (existingNotice.getDispStatus().equals("hide")) {
                            NoticeManager.getInstance().updateDispStatusById(existingNotice.getId(), "display");
                        }
                        startAddFriendTask(selectedUser, msg, false, this);
                    } else if (results_notice == null || results_notice.size() == 0) {
                        long numRowsInserted = NoticeManager.getInstance().newAddFriendRequestNotice(selectedUser);

                        if (numRowsInserted != -1){
                            startAddFriendTask(selectedUser, msg, true, this);
                        }
                        else {
                            Log.d(TAG, "The database did not write data");
                            finish();
                        }
                    }
                    break;
                // Code 50 is a new request. It follows the same steps as 51, except that any
                // notice count other than exactly one, including null, zero or several, goes to
                // the insert branch.
                case 50:
                    String message = data.getStringExtra("ver_tips_key");
                    String jid = data.getStringExtra("aim_user");
                    Log.d(TAG, "modify user key,jid:" + jid);
                    final String verifyMsg = (message != null && message.length() != 0) ? message : null;
                    final User aimUser = this.selectedUser;
                    List<Notice> results = NoticeManager.getInstance().getNoticeByWith(aimUser.getJID());
                    if (results != null && results.size() == 1) {
                        existingNotice = results.get(0);
                        NoticeManager.getInstance().updateNoticeById(existingNotice.getId(),TimeUtils.getCurDateStr());
                        if (existingNotice.getDispStatus().equals("hide")) {
                            NoticeManager.getInstance().updateDispStatusById(existingNotice.getId(), "display");
                        }
                        startAddFriendTask(aimUser, verifyMsg, false, this);
                    } else {
                        long numRowsInserted = NoticeManager.getInstance().newAddFriendRequestNotice(aimUser);

                        if (numRowsInserted != -1)
                            startAddFriendTask(aimUser, verifyMsg, true, this);
                        else {
                            Log.d(TAG, "The database did not write data");
                            finish();
                        }
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.display_search_user_layout);
        // Registration happens before init() builds the list. onDestroy removes it.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent event) {
        //收到退出信号，结束Activity
        finish();
    }

    /**
     * Rows are rebuilt on return, so contact status and remark names changed in screens opened
     * from here are shown. The title colours are refreshed too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userListAdapter.notifyDataSetChanged();
        updateTitleStyle();
    }

    /**
     * items is the same list the activity holds in searchResults, so the list pruned in init() is
     * what the rows show.
     */
    public class UserListAdapter extends BaseAdapter {
        private Context context;
        private List<SearchContext> items;

        public UserListAdapter(Context context, List<SearchContext> data) {
            this.context = context;
            this.items = data;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * These fields hold the views of the most recently built row only, since each getView call
         * overwrites them. The click listeners capture the row's own search entry rather than
         * these fields.
         */
        private LinearLayout itemLayout;
        private TextView nameView;
        private TextView numberView;
        private Button actionButton;
        private TextView requestSentView;

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SearchContext search = items.get(position);
            // convertView is never reused, so every row is inflated fresh. That is why the
            // ViewHolder lint warning is suppressed.
            View rowView = LayoutInflater.from(context).inflate(LayoutRes2.list_display_item, null);
            itemLayout = (LinearLayout) rowView.findViewById(ViewIds.item_display_user);
            nameView = (TextView) rowView.findViewById(ViewIds.text_item_display);
            numberView = (TextView) rowView.findViewById(ViewIds.text_item_display_thumb);
            actionButton = (Button) rowView.findViewById(ViewIds.btn_item_display);
            requestSentView = (TextView) rowView.findViewById(ViewIds.had_request_txt);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedUser = search.getUser();
                    sendFriendRequest(selectedUser);
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AkeyChatUtils.startUserInfoActivity(DisplaySearchInfoActivity.this,search.getUser().getJID());
                }
            });
            nameView.setText(search.getUser().getDisplayName());

            // For a user already in contacts, the button is disabled and greyed out with the "have
            // added" label. A non-empty remark name replaces the display name.
            if (UserManager.getInstance().contactersContainsKey(search.getUser().getJID())) {
                actionButton.setText(ResourceUtils.getString(context, StringIds.have_added));
                actionButton.setEnabled(false);
                actionButton.setTextColor(getResources().getColor(ColorRes2.lightgray));
                actionButton.setBackgroundColor(getResources().getColor(ColorRes2.white4));

                // 显示备注名称
                User userIncontacters = UserManager.getInstance().getUserIncontacters(search.getUser().getJID());
                if (userIncontacters.getRemarkNickName() != null
                        && !userIncontacters.getRemarkNickName().isEmpty()) {
                    Log.d(TAG, "remarkNickName :" + userIncontacters.getRemarkNickName() + " ,user info :" + userIncontacters.toString());
                    nameView.setText(userIncontacters.getRemarkNickName());
                }
            }

            // The prefix before the number depends on how the user was found: the ID label for an
            // ID search, otherwise the mobile-number label.
            if (search.isAsimIdSearch()) {
                numberView.setText(ResourceUtils.getString(context, StringIds.asimid_t) + " " + search.getNum());
            } else {
                numberView.setText(ResourceUtils.getString(context, StringIds.mobile_number) + " " + search.getNum());
            }
            // For a non-contact, a getContacFriend value equal to contactUsersTitleKey shows the
            // "request sent" text and hides the button. Any other value shows an enabled add
            // button.
            if (!UserManager.getInstance().contactersContainsKey(search.getUser().getJID())) {
                if (AppConstants.contactUsersTitleKey.equals(search.getUser().getContacFriend())) {
                    requestSentView.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    actionButton.setText(ResourceUtils.getString(context, StringIds.add));
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(getResources().getColor(ColorRes2.white));
                    actionButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
                    actionButton.setVisibility(View.VISIBLE);
                    requestSentView.setVisibility(View.GONE);
                }
            }
            return rowView;
        }


        /**
         * A null roster means no request is started. A "both" entry only refreshes the list,
         * because the user is already a friend. A "to" entry opens TipsInputActivity with code 51.
         * No matching entry, or any other type, opens it with code 50.
         */
        private void sendFriendRequest(User user) {
            final Roster roster = XMPPConnectionManager.Companion.getInstance().getRoster();
            if (roster == null)
                return;
            Set<RosterEntry> rosterEntries = roster.getEntries();
            for (RosterEntry entry : rosterEntries) {
                Log.i(TAG, "init roster entry:" + entry.getJid() + ", item status is " + entry.getType() + ", item type is " + entry.getType());
                // Matching compares the user's JID string with the entry's user value, and the
                // first matching "both" or "to" entry decides the outcome.
                if (user.getJID().equals(entry.getUser())) {
                    if (RosterPacket.ItemType.both.equals(entry.getType())) {
                        Log.d(TAG, "user had your friend");
                        userListAdapter.notifyDataSetChanged();
                        return;
                    } else if (RosterPacket.ItemType.to.equals(entry.getType())) {
                        waitingForConfirm = true;
                        break;
                    }
                }
            }

            if (waitingForConfirm) {
                Log.e(TAG, "you have waited for the user " + user.getJID() + " confirm, do not try to add it again.");
                waitingForConfirm = false;
                Intent intent = new Intent();
                intent.setClass(context, TipsInputActivity.class);
                intent.putExtra("aim_user", user.getJID());
                startActivityForResult(intent, 51);
            } else {
                Log.d(TAG, "add friend request for new user " + user.getJID());
                Intent intent = new Intent();
                intent.setClass(context, TipsInputActivity.class);
                intent.putExtra("aim_user", user.getJID());
                startActivityForResult(intent, 50);
            }

        }
    }

    /**
     * onPreExecute shows a non-cancelable spinner. doInBackground sends the subscription through
     * UserManager. onPostExecute dismisses the spinner, shows a toast for a non-null result and
     * finishes the given activity.
     */
    public class AddFriendTask extends AsyncTask<Void, Void, Boolean> {

        private User user;
        private String verifyTips;
        private ProgressDialog progressDialog;
        private boolean addNewFriend;
        private Activity activity;

        /**
         * addNewFriend is the isNeedSaveNotice value: true when onActivityResult has just inserted
         * a new notice for this user.
         */
        public AddFriendTask(User user, String verifyTips,boolean addNewFriend,Activity activity) {
            this.user = user;
            this.verifyTips = verifyTips;
            this.addNewFriend = addNewFriend;
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                Thread.currentThread().setName("sb-task");
                String jid = user.getJID();
                UserManager.getInstance().createSubscriber(jid, user.getDisplayName(), verifyTips);
                if (addNewFriend) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (addNewFriend) {
                NoticeManager.getInstance().delNoticeByWith(user.getJID());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();

            // A null result shows no toast, and the screen just closes. true shows the success
            // toast and false the failure toast.
            if (result != null) {
                if (result) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringIds.add_new_user));
                } else if (!result) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringIds.add_new_user_failure));
                }
            }
            // The activity passed in is finished after every outcome, so the search screen closes
            // once the request attempt ends.
            if (activity != null) {
                activity.finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
}
