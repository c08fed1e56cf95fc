/*
 * Drives the search screen. One activity class serves the all page and narrower pages for users,
 * groups, channels, bots, messages, call logs and server-side strangers, chosen by the search_type
 * extra. Typing or Enter calls doSearch, which stamps a new searchId and posts a TimedLabel over
 * EventBus; onEventAsync runs the local search, handleDataAfterLocalSearchFinish lays out headed
 * sections, and updateResultVisibility shows them only while that id is current. Server lookups
 * append to the same shared searchResults list. Child pages are new instances that take the
 * parent's searchId and keyword and read its cached results from SearchManager. Group joins use a
 * second time token, joinRequestTime.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import ak.im.event.FriendLimitTidyUpEvent;
import ak.im.event.SenderRecord;
import ak.im.event.TextHolder;
import ak.im.event.TimedLabel;
import ak.im.event.TimedTextRecord;
import ak.im.event.ToastEvent;
import ak.im.event.TipsDialogParams;
import ak.im.event.UserCount;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.CSearchResultModel;
import ak.im.module.Group;
import ak.im.module.IQException;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.NoticeManager;
import ak.im.sdk.manager.SearchManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.RoleManager;
import im.ui.view.SearchResultAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.EventBusUtils;
import ak.im.utils.StringUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.asim.protobuf.Akeychat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import ak.im.schedule.Schedulers;

import app.res.AppContextHolder;
import app.res.ColorRes2;
import app.res.ViewIds;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jakewharton.rxbinding2.widget.RxTextView;

import observer.ResultObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局搜索模块<br/>
 */
public class SearchActivity extends SwipeBackActivity {
    private final static String TAG = "SearchActivity";
    /**
     * Request codes checked in onActivityResult. REQUEST_COUNTRY_CODE's branch reads the
     * countryName and countryNumber extras and updates the phone-search dialog state;
     * REQUEST_JOIN_GROUP is the code onJoinGroupClick passes to startActivityForResult.
     */
    private final static int REQUEST_MODIFY_USER_KEY = 50;
    private final static int REQUEST_ADD_FRIEND = 51;
    private final static int REQUEST_JOIN_GROUP = 53;
    private static final int REQUEST_COUNTRY_CODE = 25;
    private ListView resultListView;
    private Context hostActivity;
    private LinearLayout emptyResultLayout = null;

    private LinearLayout searchContentLayout = null;

    private SearchResultAdapter resultAdapter;

    /**
     * Shared result rows behind the adapter. Local searches replace its contents and server
     * searches append to it; getResults() is the synchronized accessor. Changes show only after
     * updateResultVisibility runs, because refreshResultList hands the adapter a new list built
     * from this one.
     */
    private final ArrayList<SearchResultModel> searchResults = new ArrayList<>();

    private TextView backButton = null;

    private TextView allTab = null;

    private TextView friendTab = null;

    private TextView groupTab = null;

    private TextView channelTab = null;

    private TextView msgTab = null;

    private TextView botTab = null;

    /**
     * Last query the page works with. It is seeded from the search_key extra (null becomes empty),
     * overwritten by each non-empty trimmed query in doSearch, and passed on to child pages and
     * server searches; its lower-cased copy drives the adapter's highlighting.
     */
    private String keyword;

    /**
     * Page mode from the search_type extra. The all tab sets it to global_search, and the
     * session-message path narrows it to b-m-s, group_msg_search, ch-m-s or single_msg_search once
     * the conversation kind is known. Many branches in this class key on it.
     */
    private String searchType = "";

    /**
     * Token for the current search. -1 means no search yet, and doSearch sets it to the current
     * time in milliseconds. Async results compare their own id against it, so output from an older
     * search is not shown once a newer one has started. Child pages receive it through the
     * search_id extra and use it to read the parent's cached rows.
     */
    private long searchId = -1;

    private TextView tipsText;

    private EditText searchInput = null;

    /**
     * Conversation name from the search_msg_with extra. On session message pages its shape decides
     * in applySearchType whether the conversation is a bot, group, channel or user.
     */
    private String msgWithName = null;

    /**
     * Set only in applySearchType's session branch, and only when the conversation is found
     * locally. While it is non-null, handleDataAfterLocalSearchFinish filters message sections to
     * msgWithName instead of grouping them per conversation.
     */
    private String msgWithJid = null;

    /**
     * True for pages opened from a tab. It keeps updateResultVisibility from showing the tab panel
     * when the query is empty.
     */
    private boolean isClassifySearch = false;

    /**
     * From the add_user extra. It turns on the character filter for user_search input in the
     * TextWatcher.
     */
    private boolean addUserMode = false;

    /**
     * Registered in onCreate for AppConstants.auKeyStatusUpdateAction and unregistered in
     * onDestroy. Each broadcast calls reloadSearchState, which onResume also calls.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSearchState();
        }
    };
    private void reloadSearchState(){

    }

    /**
     * State of the phone-search dialog. It is filled when the dialog opens and overwritten by the
     * country picker result, so confirmPhoneSearch sends whichever code was picked last.
     * countryCodeText points to the label in the most recent dialog and is null before any dialog
     * has been shown.
     */
    String countryName;
    String countryCode;
    TextView countryCodeText = null;
    /**
     * Passed to the adapter through setmItemListenerN by bindResultListeners. Each click builds a
     * new dialog for a phone-number user search, with the number field prefilled with the trimmed
     * current query.
     */
    View.OnClickListener countryPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final AKeyDialog dlg = new AKeyDialog(SearchActivity.this);
            View view = LayoutInflater.from(SearchActivity.this).inflate(LayoutRes2.search_national_phone,null);
            countryCodeText  = (TextView) view.findViewById(ViewIds.country_code_name);
            final EditText accountInput = (EditText) view.findViewById(ViewIds.accountInput);
            accountInput.setText(searchInput.getText().toString().trim());
            countryCode = AppConfigManager.getInstance().getCountryCode();
            List<String> countryData = AKApplication.getCountryDateByRegion(AppConfigManager.getInstance().getCountryRegion());
            // Country name lookup order: first the first entry of the data for the configured
            // region; if there is none, the stored country name; if that is empty, the first entry
            // looked up by the stored code. The label then reads as the name, a space, a plus sign
            // and the code.
            countryName = countryData != null?countryData.get(0):(TextUtils.isEmpty(AppConfigManager.getInstance().getCountryName())?AKApplication.getCountryDate(countryCode).get(0):AppConfigManager.getInstance().getCountryName());
            countryCodeText.setText(String.format("%s +%s", countryName, countryCode));
            // Tapping the code row opens the country picker. Its answer comes back through
            // onActivityResult, which rewrites countryCode and this dialog's label.
            view.findViewById(ViewIds.country_code_layout).setOnClickListener((View vv2)->{showCountryPicker(vv2);});
            dlg.setContentView(view);
            // The search button dismisses the dialog and calls searchUserByPhone with the
            // countryCode field and the number text as typed, without trimming.
            dlg.setPositiveButton(LocalizedStringUtil.getString(context,StringIds.search),(View vv)->{confirmPhoneSearch(dlg,accountInput,vv);});
            dlg.setNegativeButton(LocalizedStringUtil.getString(context,StringIds.cancel),(View vv)-> closeCountryDialog(dlg,vv));
            dlg.show();
        }

        private void showCountryPicker(View v) {
            AkeyChatUtils.startSelectCountry(SearchActivity.this);
        }

        private void confirmPhoneSearch(AKeyDialog dlg,EditText accountInput,View v) {
            dlg.dismiss();
            searchUserByPhone(countryCode,accountInput.getText().toString());
        }

        private void closeCountryDialog(AKeyDialog dlg,View v) {
            dlg.dismiss();
        }
    };


    /**
     * Number of type 17 rows at the tail of the list: the unnamed server-search row plus one row
     * per listed server, counted in handleDataAfterLocalSearchFinish. Clicking a type 17 row
     * removes that many rows from the end. Example: two matching servers give 1 + 2 = 3.
     */
    private int localResultCount = 1;

    /**
     * Token for the pending join request. It is set to the current time when a request is sent and
     * matched in the TimedTextRecord and SenderRecord handlers, so events from another request are
     * ignored. It stays -1 before any request.
     */
    private long joinRequestTime = -1;

    /**
     * Reads the intent extras, wires views and listeners, preloads cached rows for child pages,
     * then subscribes to the throttled text stream. It needs the layout that onCreate sets just
     * before it, because every view here comes from findViewById.
     */
    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            searchType = intent.getStringExtra("search_type");
            searchId = intent.getLongExtra("search_id", -1);
            keyword = intent.getStringExtra("search_key");
            isClassifySearch = intent.getBooleanExtra("EXTRA_IS_CLASSIFY", false);
            msgWithName = intent.getStringExtra("search_msg_with");
            // A missing search_key becomes empty, so the length check in applySearchType and the
            // later toLowerCase calls never see null.
            if(keyword == null){
                keyword = "";
            }
            addUserMode  = intent.getBooleanExtra("add_user",false);
        }

        tipsText = findViewById(ViewIds.tipsContent);
        tipsText.setText(LocalizedStringUtil.getString(context,StringIds.no_search_result_tips_new,LocalizedStringUtil.getString(context,StringIds.asimid)));

        emptyResultLayout = this.findViewById(ViewIds.empty_search_result_layout);
        searchContentLayout = this.findViewById(ViewIds.ll_search_content);
        emptyResultLayout.setBackgroundColor(getResources().getColor(ColorRes2.white6));

        backButton = this.findViewById(ViewIds.title_back);
        allTab = this.findViewById(ViewIds.tv_search_all);
        friendTab = this.findViewById(ViewIds.tv_search_friend);
        groupTab = this.findViewById(ViewIds.tv_search_group);
        channelTab = this.findViewById(ViewIds.tv_search_channel);
        msgTab = this.findViewById(ViewIds.tv_search_msg);
        botTab = findViewById(ViewIds.tv_search_bot);
        // Channel and bot tabs are hidden when the config does not support those features; their
        // click listeners are still attached below.
        if (!AppConfigManager.isSupportChannel()) {
            channelTab.setVisibility(View.GONE);
        }
        if (!AppConfigManager.isSupportBot()) {
            botTab.setVisibility(View.GONE);
        }

        allTab.setOnClickListener(this::onAllTabClick);
        friendTab.setOnClickListener(this::onFriendTabClick);
        groupTab.setOnClickListener(this::onGroupTabClick);
        channelTab.setOnClickListener(this::onChannelTabClick);
        msgTab.setOnClickListener(this::onMsgTabClick);
        botTab.setOnClickListener(this::onBotTabClick);
        backButton.setOnClickListener(this::onBackClick);
        resultListView = this.findViewById(ViewIds.search_result_list);
        resultAdapter = new SearchResultAdapter(this, getResults());
        resultListView.setAdapter(resultAdapter);
        searchInput = this.findViewById(ViewIds.global_search_input);
        searchInput.setOnKeyListener(this::onSearchKey);
        // Enforces per-mode input rules on every edit. Calling setText inside onTextChanged
        // re-enters this watcher; the second pass sees text that already passes the checks, so the
        // recursion stops after one round.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                Log.i("hyk","mSearchType is1 "+searchType);
                // On user_search pages the filter applies only in addUserMode; without it user
                // input gets no checks here.
                if("user_search".equals(searchType)&&!TextUtils.isEmpty(sequence.toString())){
                    if(addUserMode){
                        String text = sequence.toString();
                        // Allowed characters are ASCII letters, digits, dot, colon, full-width
                        // colon (U+FF1A) and @. regEx tests the whole text, and regE matches one
                        // allowed character at a time for the rebuild below.
                        String regEx = "[a-zA-Z0-9.:\uFF1A@]{0,}";
                        String regE = "[a-zA-Z0-9.:\uFF1A@]";
                        Pattern p = Pattern.compile(regEx);
                        Matcher m = p.matcher(text);
                        if(!m.matches()){						//含有不允许的字符时，进行筛选
                            p = Pattern.compile(regE);		//重新编译为只含英文的正则表达式
                            m = p.matcher(text);
                            // Keeps only the allowed characters, in their order. Example: typing #
                            // after ab gives ab#, which fails the full match, and the loop
                            // rebuilds ab. If no character is allowed, the text is cut back to the
                            // part before the edit position start, so a single # typed at position
                            // 0 becomes empty.
                            StringBuffer sb = new StringBuffer();
                            while(m.find()){
                                sb.append(text.substring(m.start(), m.end()));
                            }
                            String newStr=null;
                            if(sb.length() > 0){
                                newStr = sb.toString();
                            }else{
                                newStr = text.substring(0,start);		//substring前闭后开[x, y)
                            }
                            // Beyond 128 characters a toast states the limit and the text is cut
                            // to its first 128.
                            int maxlength = 128;
                            if(newStr.length() > maxlength){ 		//最大输入字数检查
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.code_login_10,maxlength));
                                newStr = newStr.substring(0, maxlength);
                            }
                            // After the rewrite the selection is set to the end, so the cursor
                            // stays after the last character.
                            searchInput.setText(newStr); 	//重新给editText赋值
                            searchInput.setSelection(searchInput.getText().length());     //将光标移动到新字符串的末尾
                        }else{
                            int maxlength = 128;
                            if(text.length() > maxlength){ 				//最大输入字数检查
                                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.code_login_10,maxlength));
                                text = text.substring(0, maxlength);
                                searchInput.setText(text); 	//重新给editText赋值
                                searchInput.setSelection(searchInput.getText().length());     //将光标移动到新字符串的末尾
                            }
                        }
                    }
                }else
                if ("global_search".equals(searchType)&&!TextUtils.isEmpty(sequence.toString())) {
                    String text = sequence.toString();
                    int textLength = text.length();
                    int maxLength = 200;
                    if (textLength > maxLength) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_10, maxLength));
                        text = text.substring(0, maxLength);
                        searchInput.setText(text);
                        searchInput.setSelection(searchInput.getText().length());     //将光标移动到新字符串的末尾
                    }
                } else if("group_search".equals(searchType)&&!TextUtils.isEmpty(sequence.toString())){
                    String text = sequence.toString();
                    int textLength = text.length();
                    int maxLength = 128;
                    if (textLength > maxLength) {
                        getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.code_login_10, maxLength));
                        text = text.substring(0, maxLength);
                        searchInput.setText(text);
                        searchInput.setSelection(searchInput.getText().length());     //将光标移动到新字符串的末尾
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // At creation the list is empty. Child pages get their cached rows from applySearchType
        // after this check, and updateResultVisibility then makes the list visible again.
        if (getResults() == null || getResults().size() == 0) {
            resultListView.setVisibility(View.GONE);
        }

        // applySearchType puts the prefilled keyword into the input and may load cached rows. When
        // a parent passed a searchId, the listeners are bound and those rows are shown at once,
        // without starting a new search.
        applySearchType();
        if (searchId != -1) {
            bindResultListeners();
            updateResultVisibility(searchId);
        }

        // Text changes are sampled: throttleLast emits the latest text at most once per 70 ms, and
        // each emission runs doSearch without a progress dialog. RxTextView emits the current text
        // on subscribe. For a child page with a searchId that first value is the prefilled
        // keyword, and skipping it keeps the cached rows instead of searching again. The all page
        // does not skip it.
        clickDispoable = RxTextView.textChanges(searchInput).toFlowable(BackpressureStrategy.LATEST).throttleLast(70, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            boolean skipFirst = true;

            @Override
            public void accept(CharSequence charSequence) {
                if (!"global_search".equals(searchType) &&
                        searchId != -1 && skipFirst) {
                    skipFirst = false;
                    return;
                }

                doSearch(false);
            }
        });
    }

    /**
     * Reads the trimmed input rather than the keyword field. A non-empty query starts a new
     * search: a fresh timestamp id, listeners bound, and a TimedLabel posted for onEventAsync. An
     * empty query clears the adapter and calls updateResultVisibility with -1; once a search has
     * run, that no longer matches searchId, so only the visibility rules run.
     */
    private void doSearch(boolean needProgressDialog){
        String keyword = null;
        if (searchInput.getText()==null){
            keyword = "";
        } else{
            keyword = searchInput.getText().toString().trim();
        }
        if(!StringUtils.isEmptyString(keyword)) {
            this.keyword = keyword;
            searchId = System.currentTimeMillis();
            if(needProgressDialog) {
                getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.searching_pls_wait));
            }

            Log.i(TAG, "start search" + (Base64.encodeToString((",id:" + searchId).getBytes(), Base64.DEFAULT)));
            bindResultListeners();
            TimedLabel tl = new TimedLabel(searchId, this.keyword);

            EventBusUtils.sendEvent(tl);
        }else {
            resultAdapter.refreshList( new ArrayList<>());
            updateResultVisibility(-1);
        }
    }

    /**
     * Opens a child page of this activity for one result kind. It passes the current id and
     * keyword so the child can show this search's cached rows, and it disables transitions.
     */
    private void openSearchPage(String searchType) {
        Intent intent = new Intent();
        intent.putExtra("search_type", searchType);
        intent.putExtra("search_id", searchId);
        intent.putExtra("search_key", keyword);
        intent.setClass(context, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens a tab page without an id or keyword, so that page starts empty and searches on its own
     * input. EXTRA_IS_CLASSIFY keeps its tab panel hidden.
     */
    private void openClassifySearch(String searchType) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("search_type", searchType);
        intent.putExtra("EXTRA_IS_CLASSIFY", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Index -1 appends at the end; any other index inserts there and shifts the later rows.
     */
    private void addResultsAt(ArrayList<SearchResultModel> groups, int index) {
        if (index == -1) {
            getResults().addAll(groups);
        } else {
            getResults().addAll(index, groups);
        }
    }

    private void addResultAt(SearchResultModel group, int index) {
        if (index == -1) {
            getResults().add(group);
        } else {
            getResults().add(index, group);
        }
    }

    /**
     * 全局搜索时只取前三条，超过三条时追加一个“更多”条目。
     * chatKind 为 -1 时追加普通条目，1/2/3/4 时追加单聊/群聊/频道/机器人的消息条目。
     */
    private void appendTopResults(ArrayList<SearchResultModel> target, ArrayList<SearchResultModel> source, int moreType, String type, int chatKind) {
        // Only the all page is trimmed; for any other type this adds nothing. Example: five users
        // with moreType 2 and chatKind -1 add the first three users and a type 2 row carrying the
        // count 5. Exactly three users add no more row.
        if ("global_search".equals(type) && target != null && source != null) {
            int count = Math.min(3, source.size());
            for (int i = 0; i < count; i++) {
                target.add(source.get(i));
            }
            if (source.size() > 3) {
                // A chatKind outside -1, 1, 2, 3 and 4 adds the top rows but no "more" row.
                if (-1 == chatKind) {
                    target.add(new SearchResultModel(moreType, null, source.size(), null));
                } else if (1 == chatKind) {
                    // The chat type stored on a message more row is read back by onResultClick's
                    // type 6 branch to choose which message page to open.
                    MSearchResultModel more = new MSearchResultModel(moreType, null, null, source.size(), null);
                    more.setmChatType("single");
                    target.add(more);
                } else if (2 == chatKind) {
                    MSearchResultModel more = new MSearchResultModel(moreType, null, null, source.size(), null);
                    more.setmChatType("group");
                    target.add(more);
                } else if (3 == chatKind) {
                    MSearchResultModel more = new MSearchResultModel(moreType, null, null, source.size(), null);
                    more.setmChatType("channel");
                    target.add(more);
                } else if (4 == chatKind) {
                    MSearchResultModel more = new MSearchResultModel(moreType, null, null, source.size(), null);
                    more.setmChatType("bot");
                    target.add(more);
                }
            }
        }
    }

    /**
     * Locks on the activity instance, while onEventAsync locks on the list object itself.
     */
    private synchronized ArrayList<SearchResultModel> getResults() {
        return searchResults;
    }

    /**
     * bind listeners to the result adapter
     */
    private void bindResultListeners(){
        resultAdapter.setmItemListener(new ResultItemClickListener(false));
        resultAdapter.setmItemListenerN(countryPickerListener);
        resultAdapter.setmItemListenerL(new ResultItemClickListener(true));
        resultAdapter.setmAddUserListener(this::onAddFriendClick);

        resultAdapter.setmJoinGroupListener(this::onJoinGroupClick);

        resultAdapter.setmFollowChannelListener(this::onFollowChannelClick);
        resultAdapter.setFollowBotListener(this::onFollowBotClick);
    }
    
    /**
     * Handles a tapped row according to the type code of the model in the view's tag. A name
     * containing an underscore is turned into a group name, any other name into a user JID; the
     * JID stays null when the row has no name.
     */
    private void onResultClick(View view, boolean longClick) {
        SearchResultModel searchResultModel = (SearchResultModel) view.getTag();
        int resultType = searchResultModel.getType();
        String currentName = searchResultModel.getName();
        String jid = null;
        if(currentName != null){
            if(currentName.contains("_")){
                jid = StringUtils.getGroupNameBySimpleName(currentName);
            }else {
                jid = StringUtils.getJidByName(currentName);
            }
        }
        Intent intent = new Intent();
        switch (resultType) {
            case 1:
                // A user row opens the profile only when the name is among the contacts; otherwise
                // the tap does nothing.
                if (UserManager.getInstance().contactersContainsKey(currentName)) {//好友
                    AkeyChatUtils.startUserInfoActivity(this,jid);
                }
                break;
            case 2:
                openSearchPage("user_search");
                break;
            case 3:
                if (GroupManager.getInstance().getGroupBySimpleName(currentName) != null) {//群在数据库中。
                    AkeyChatUtils.startChatActivity(this, jid, null, "group", null);
                }
                break;
            case 4:
                openSearchPage("group_search");
                break;
            case 5 :
                        MSearchResultModel lastChatMsg = (MSearchResultModel)searchResultModel;
                        String uniqueId = lastChatMsg.getName();
                        int msgCnt = lastChatMsg.getmMsgCount();
                        String chatType = lastChatMsg.getmChatType();
                        // When a conversation has a single hit, its chat opens at the matching
                        // message, with 1 to 4 passed for single, group, channel and bot. With
                        // more hits, a session_msg_search page lists them for this conversation.
                        if(msgCnt == 1){
                            if("single".equals(chatType)){
                                AkeyChatUtils.startAChatActivity(uniqueId, 1, new String[]{lastChatMsg.getUniqueId()}, this);
                            }else if("group".equals(chatType)){
                                AkeyChatUtils.startAChatActivity(uniqueId, 2, new String[]{lastChatMsg.getUniqueId()}, this);
                            }else if("channel".equals(chatType)){
                                AkeyChatUtils.startAChatActivity(uniqueId, 3, new String[]{lastChatMsg.getUniqueId()}, this);
                            }else if("bot".equals(chatType)){
                                AkeyChatUtils.startAChatActivity(uniqueId, 4, new String[]{lastChatMsg.getUniqueId()}, this);
                            }
                            break;
                        }
                        intent.putExtra("search_type", "session_msg_search");
                        intent.putExtra("search_id", searchId);
                        intent.putExtra("search_key", keyword);
                        intent.putExtra("search_msg_with", uniqueId);
                        intent.setClass(context, SearchActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);


                break;
            case 6:
                // A message more row opens the message page for the chat type set in
                // appendTopResults; any other chat type does nothing.
                String mortType = ((MSearchResultModel)searchResultModel).getmChatType();
                if("single".equals(mortType)){
                    openSearchPage("single_msg_search");
                }else if("channel".equals(mortType)){
                    openSearchPage("ch-m-s");
                }else if("group".equals(mortType)){
                    openSearchPage("group_msg_search");
                }else if("bot".equals(mortType)){
                    openSearchPage("b-m-s");
                }
                break;
            case 11:
                openSearchPage("calllog_search");
                break;
            case 13:
                AkeyChatUtils.startUserInfoActivity(this,jid);
                break;
            case 14 :
                intent.setClass(context, GroupPreviewActivity.class);
                intent.putExtra("aim_group", currentName);
                startActivity(intent);
                break;
            case 15:
                openSearchPage("stg_user_search");
                break;
            case 16:
                openSearchPage("stg_group_search");
                break;
            case 17:
                // drop the server entries, then search the chosen server or all servers
                int index = searchResults.size() - 1;
                // Removes localResultCount rows from the end and stops at the start of the list.
                // Example: with the unnamed row and two server rows last, three rows are removed
                // before the new search adds its own rows.
                for (int i = 0; i < localResultCount; i++) {
                    if (index - i >= 0) {
                        getResults().remove(index - i);
                    }
                }
                resultAdapter.notifyDataSetChanged();
                // A server row is named search key, colon, server key, so bob:s1 searches user bob
                // on server s1. The unnamed row, or a name with nothing after the colon, falls
                // through to an ordinary server search that passes this listener's flag.
                if (currentName != null && currentName.contains(":")) {
                    String[] strings = currentName.split(":");
                    if(strings.length > 1){
                        Log.i(TAG, "hyksearch is " + currentName);
                        searchUserOtherServer(strings[0], strings[1]);
                        break;
                    }
                }

                searchFromServer(longClick);

                break;
            case 18 :
                openSearchPage("l_c_search");
                break;
            case 19 :
            case 20 :
                AkeyChatUtils.startChannelInfoActivity(this,currentName);
                break;
            case 21 :
                openSearchPage("stg_channel_search");
                break;
            case 22 :
                openSearchPage("l_b_search");
                break;
            case 23 :
            case 24 :
                AkeyChatUtils.startBotInfoActivity(this,currentName);
                break;
            case 25 :
                openSearchPage("stg_bot_search");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the current page mode, which applySearchType and handleDataAfterLocalSearchFinish
     * can change after creation.
     */
    public String getmSearchType(){
        return searchType;
    }

    /**
     * Builds the rows for a local search from SearchManager's cached data for the current
     * searchId: one section per result kind the page mode includes, each led by a type 12 header
     * only when it has rows. On the all page each section is cut to three rows plus a more row;
     * other pages get every row. User, group, channel and bot modes end with the server-search
     * rows. Runs on the io scheduler from onEventAsync's map step.
     */
    public ArrayList<SearchResultModel> handleDataAfterLocalSearchFinish(String mySearchKey){
        ArrayList<SearchResultModel> dataList = new ArrayList<>();
        boolean contactFind = false;
        //local user search
        if ("global_search".equals(searchType)
                || "user_search".equals(searchType)
                || "u_g_search".equals(searchType)) {
            ArrayList<SearchResultModel> userResult = SearchManager.getInstance().getSearchedData(searchId, "user_search");
            if (userResult != null && userResult.size() > 0) {
                SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                        LocalizedStringUtil.getString(context,StringIds.search_result_title_user));//add header
                dataList.add(userHeaderGroup);
                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> sub = new ArrayList<>();
                    appendTopResults(sub, userResult, 2, searchType, -1);
                    dataList.addAll(sub);
                } else {
                    dataList.addAll(userResult);
                }
            }
            // contactFind is set for these modes even when nothing matched, so the server-search
            // rows still appear after an empty local result.
            contactFind = true;
        }
        //group search
        if ("global_search".equals(searchType)
                || "group_search".equals(searchType)
                || "u_g_search".equals(searchType)) {
            ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "group_search");
            if (groupResult != null && groupResult.size() > 0) {

                SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                        LocalizedStringUtil.getString(context,StringIds.search_result_title_joined_group));//add header
                dataList.add(userHeaderGroup);
                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> sub = new ArrayList<>();
                    appendTopResults(sub, groupResult, 4, searchType, -1);
                    dataList.addAll(sub);
                } else {
                    dataList.addAll(groupResult);
                }
            }
            contactFind = true;
        }

        if ("global_search".equals(searchType)
                || "l_c_search".equals(searchType)
                || "stg_channel_search".equals(searchType)) {
            ArrayList<SearchResultModel> chl = SearchManager.getInstance().getSearchedData(searchId, "l_c_search");
            if (chl != null && chl.size() > 0) {
                SearchResultModel channelHeader = new SearchResultModel(12, null, 1,
                        LocalizedStringUtil.getString(context,StringIds.search_result_title_followed_channel));//add header
                dataList.add(channelHeader);
                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, chl, 18, searchType, -1);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(chl);
                }
            }
            contactFind = true;
        }

        if ("global_search".equals(searchType)
                || "l_b_search".equals(searchType)
                || "stg_bot_search".equals(searchType)) {
            ArrayList<SearchResultModel> chl = SearchManager.getInstance().getSearchedData(searchId, "l_b_search");
            if (chl != null && chl.size() > 0) {
                SearchResultModel botHeader = new SearchResultModel(12, null, 1,
                        LocalizedStringUtil.getString(context,StringIds.search_result_title_followed_bot));//add header
                dataList.add(botHeader);
                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, chl, 22, searchType, -1);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(chl);
                }
            }
            contactFind = true;
        }

        // Message sections are grouped per conversation by getMessageModelGroup. The order is
        // single, channel, bot, group, and on the all page the chatKind passed gives each more row
        // its matching chat type.
        if ("global_search".equals(searchType)
                || "single_msg_search".equals(searchType)
                || "msg_search".equals(searchType)) {
            ArrayList<SearchResultModel> sgMsgResult = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
            if (sgMsgResult != null && sgMsgResult.size() > 0) {
                ArrayList<SearchResultModel> data;
                // When a conversation is fixed, rows are filtered to msgWithName and searchType is
                // narrowed, so the global_search checks later in this method no longer match. The
                // header uses the conversation's nickname.
                if(msgWithJid != null){
                    data = SearchManager.getInstance().filterMessageModel(msgWithName, sgMsgResult);
                    searchType = "single_msg_search";
                    User user = UserManager.getInstance().getUserInfoByName(msgWithName, false, false);
                    String h = user !=null ? user.getNickName(): null;
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            h+ LocalizedStringUtil.getString(context,StringIds.x_msg));//add header
                    dataList.add(userHeaderGroup);
                } else {
                    data = SearchManager.getInstance().getMessageModelGroup(sgMsgResult);
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            LocalizedStringUtil.getString(context,StringIds.search_result_title_single_msg));//add header
                    dataList.add(userHeaderGroup);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, data, 6, searchType, 1);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(data);
                }
            }
        }

        if ("global_search".equals(searchType)
                || "ch-m-s".equals(searchType)
                || "msg_search".equals(searchType)) {
            ArrayList<SearchResultModel> sgMsgResult = SearchManager.getInstance().getSearchedData(searchId, "ch-m-s");
            if (sgMsgResult != null && sgMsgResult.size() > 0) {
                ArrayList<SearchResultModel> data;
                if(!(msgWithJid == null)){
                    data = SearchManager.getInstance().filterMessageModel(msgWithName, sgMsgResult);
                    searchType = "ch-m-s";
                    AKChannel channel = ChannelManager.getSingleton().getChannelByName(msgWithName);
                    String h = channel !=null?channel.nick : null;
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            h + LocalizedStringUtil.getString(context,StringIds.x_msg));//add header
                    dataList.add(userHeaderGroup);
                } else {
                    data = SearchManager.getInstance().getMessageModelGroup(sgMsgResult);

                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            LocalizedStringUtil.getString(context,StringIds.search_result_title_channel_msg));//add header
                    dataList.add(userHeaderGroup);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, data, 6, searchType, 3);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(data);
                }
            }
        }

        if ("global_search".equals(searchType)
                || "b-m-s".equals(searchType)
                || "msg_search".equals(searchType)) {
            ArrayList<SearchResultModel> sgMsgResult = SearchManager.getInstance().getSearchedData(searchId, "b-m-s");
            if (sgMsgResult != null && sgMsgResult.size() > 0) {
                ArrayList<SearchResultModel> data;
                if(!(msgWithJid == null)){
                    data = SearchManager.getInstance().filterMessageModel(msgWithName, sgMsgResult);
                    searchType = "b-m-s";
                    AKBot channel = BotManager.getSingleton().getBotByName(msgWithName);
                    String h = channel !=null?channel.nick : null;
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            h + LocalizedStringUtil.getString(context,StringIds.x_msg));//add header
                    dataList.add(userHeaderGroup);
                } else {
                    data = SearchManager.getInstance().getMessageModelGroup(sgMsgResult);

                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            LocalizedStringUtil.getString(context,StringIds.bot_msg_title));//add header
                    dataList.add(userHeaderGroup);
                }

                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, data, 6, searchType, 4);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(data);
                }
            }
        }

        if ("global_search".equals(searchType)
                || "group_msg_search".equals(searchType)
                || "msg_search".equals(searchType)
                ) {
            ArrayList<SearchResultModel> gMsgResult = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
            if (gMsgResult != null && gMsgResult.size() > 0) {
                ArrayList<SearchResultModel> data;
                if(!(msgWithJid == null)){
                    String h = "";
                    // The group nickname is looked up only for names containing an underscore;
                    // otherwise the header is just the message suffix.
                    if(msgWithName.contains("_")){
                        Group g = GroupManager.getInstance().getGroupBySimpleName(msgWithName);
                        if(g != null){
                            h = g.getNickName();
                        }
                    }
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            h + LocalizedStringUtil.getString(context,StringIds.x_msg));//add header
                    dataList.add(userHeaderGroup);
                    data = SearchManager.getInstance().filterMessageModel(msgWithName,gMsgResult);

                } else {
                    data = SearchManager.getInstance().getMessageModelGroup(gMsgResult);
                    SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                            LocalizedStringUtil.getString(context,StringIds.search_result_title_group_msg));//add header
                    dataList.add(userHeaderGroup);
                }
                if ("global_search".equals(searchType)) {
                    ArrayList<SearchResultModel> chls = new ArrayList<>();
                    appendTopResults(chls, data, 6, searchType, 2);
                    dataList.addAll(chls);
                } else {
                    dataList.addAll(data);
                }
            }
        }

        if ("global_search".equals(searchType)
                || "calllog_search".equals(searchType)) {//本地检索专用
            ArrayList<SearchResultModel> desc = SearchManager.getInstance().getSearchedData(searchId, "calllog_search");
            // The call-log section appears only on the all and call-log pages; a null list adds
            // nothing.
            if (desc != null) {
                if (desc.size() > 0) {
                    SearchResultModel client = new SearchResultModel(12, null, 1,
                            LocalizedStringUtil.getString(context,StringIds.search_result_title_calllog));
                    dataList.add(client);
                    if ("global_search".equals(searchType)) {
                        ArrayList<SearchResultModel> sub = new ArrayList<>();
                        appendTopResults(sub, desc, 11, searchType, -1);
                        dataList.addAll(sub);
                    } else if ("calllog_search".equals(searchType)) {
                        dataList.addAll(desc);
                    }
                }
            }
        }

        // Reset so that it counts the unnamed type 17 row added below; each listed server then
        // adds one.
        localResultCount = 1;
        if (contactFind) {
            // When licenseInnerConnectOpen is set, an extra header goes before the server rows;
            // that header is not counted in localResultCount.
            if(AppConfigManager.licenseInnerConnectOpen){
                SearchResultModel userHeaderGroup = new SearchResultModel(12, null, 1,
                        LocalizedStringUtil.getString(context,StringIds.box_content_23));//add header
                dataList.add(userHeaderGroup);
            }
            SearchResultModel sb = new SearchResultModel();
            sb.setType(17);
            dataList.add(sb);
            //add a server list
            String serverName = "";
            ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> servermap = AppConfigManager.getInstance().getFriendServers();
            String serverIdStartChar = "";
            // A key containing an ASCII or full-width colon is split: the part before the first
            // colon becomes the user name, and the part after the last colon filters server keys
            // by prefix. Example: bob:s lists only servers whose key starts with s, as rows named
            // bob:<key>. Without a suffix every server is listed under the whole key.
            if (mySearchKey.contains(":") || mySearchKey.contains("\uff1a"))
            {
                String[] temp;
                if (mySearchKey.contains(":")) {
                    temp = mySearchKey.split(":");
                } else {
                    temp = mySearchKey.split("\uff1a");
                }
                if(temp.length > 1) {
                    serverIdStartChar = temp[temp.length - 1];
                    serverName = temp[0];
                    Log.i(TAG,"serverIdStartChar is " + serverIdStartChar);
                    mySearchKey = serverName;
                }
            }

            if (servermap.size() > 0) {
                for (String key : ((AbstractMap<String, Akeychat.ServerSyncResponseV2>) servermap).keySet()) {
                    SearchResultModel serverModel = new SearchResultModel();
                    if (!TextUtils.isEmpty(serverIdStartChar)) {
                        if (key.startsWith(serverIdStartChar)) {
                            serverModel.setName(mySearchKey + ":" + key);
                        } else {
                            continue;
                        }
                    } else {
                        serverModel.setName(mySearchKey + ":" + key);
                    }
                    serverModel.setType(17);
                    localResultCount += 1;
                    dataList.add(serverModel);
                }
            }
        }
        return dataList;
    }

    /**
     * Map step of the local search stream. The emitted items are not read; the rows come from
     * SearchManager's cache through handleDataAfterLocalSearchFinish, called with the TimedLabel's
     * keyword.
     */
    private ArrayList<SearchResultModel> mapLocalSearchResult(TimedLabel l, List items) throws Exception {
        return handleDataAfterLocalSearchFinish(l.label);
    }

    /**
     * Dismiss handler for the alert raised by TextHolder events; the two similar handlers below
     * serve the lost-connection alerts of the server and phone searches.
     */
    private void onServerErrorKnow(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void onNetworkErrorKnow(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Seed of the zip chain in searchFromServer: it emits one new empty list and completes.
     * Because zip pairs items one to one, the combined stream emits at most once, and each merge
     * step appends its section to this same list.
     */
    private static void emitEmptyList(ObservableEmitter emitter) throws Exception {
        emitter.onNext(new ArrayList<>(16));
        emitter.onComplete();
    }


    /**
     * zip combiner that appends a stranger header and the server's user rows to the accumulated
     * list and returns it. On the all page only three rows plus a type 15 more row are added. A
     * null or empty user list adds nothing, not even the header.
     */
    private ArrayList mergeStrangerResults(ArrayList global, ArrayList users) throws Exception {
        if (users != null && users.size() > 0) {
            ArrayList<SearchResultModel> sub = new ArrayList<>();
            SearchResultModel usHeader = new SearchResultModel(12, null, 1,
                    LocalizedStringUtil.getString(context,StringIds.search_result_title_stranger));
            global.add(usHeader);
            if ("global_search".equals(searchType)) {
                appendTopResults(sub, users, 15, searchType, -1);
                global.addAll(sub);
            } else {
                global.addAll(users);
            }
        }

        return global;
    }

    /**
     * Same combiner pattern for groups the user has not joined, with more type 16.
     */
    private ArrayList mergeUnjoinGroupResults(ArrayList global, ArrayList groups) throws Exception {
        if (groups != null && groups.size() > 0) {
            ArrayList<SearchResultModel> sub = new ArrayList<>();
            SearchResultModel header = new SearchResultModel(12, null, 1,
                    LocalizedStringUtil.getString(context,StringIds.search_result_title_unjoin_group));
            global.add(header);
            if ("global_search".equals(searchType)) {
                appendTopResults(sub, groups, 16, searchType, -1);
                global.addAll(sub);
            } else {
                global.addAll(groups);
            }
        }
        return global;
    }

    /**
     * Same combiner pattern for channels the user does not follow, with more type 21.
     */
    private ArrayList mergeUnfollowedChannelResults(ArrayList global, ArrayList channels) throws Exception {
        if (channels != null && channels.size() > 0) {
            ArrayList<SearchResultModel> sub = new ArrayList<>();
            SearchResultModel header = new SearchResultModel(12, null, 1,
                    LocalizedStringUtil.getString(context,StringIds.search_result_title_unfollowed_channel));
            global.add(header);
            if ("global_search".equals(searchType)) {
                appendTopResults(sub, channels, 21, searchType, -1);
                global.addAll(sub);
            } else {
                global.addAll(channels);
            }
        }

        return global;
    }

    /**
     * Same combiner pattern for bots the user does not follow, with more type 25.
     */
    private ArrayList mergeUnfollowedBotResults(ArrayList global, ArrayList bots) throws Exception {
        if (bots != null && bots.size() > 0) {
            ArrayList<SearchResultModel> sub = new ArrayList<>();
            SearchResultModel header = new SearchResultModel(12, null, 1,
                    LocalizedStringUtil.getString(context,StringIds.search_result_title_unfollowed_bot));
            global.add(header);
            if ("global_search".equals(searchType)) {
                appendTopResults(sub, bots, 25, searchType, -1);
                global.addAll(sub);
            } else {
                global.addAll(bots);
            }
        }

        return global;
    }

    private void onSearchErrorKnow(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Seed for the zip in searchUserByPhone; it behaves exactly like emitEmptyList.
     */
    private static void emitEmptySearchList(ObservableEmitter emitter) throws Exception {
        emitter.onNext(new ArrayList<>(16));
        emitter.onComplete();
    }


    @SuppressWarnings("unchecked")
    private ArrayList mergeStrangerResultsForSingle(ArrayList single,ArrayList users) throws Exception{
        if (users != null && users.size() > 0) {
            ArrayList<SearchResultModel> sub = new ArrayList<>();
            SearchResultModel uxHeader = new SearchResultModel(12, null, 1,
                    LocalizedStringUtil.getString(context,StringIds.search_result_title_stranger));
            single.add(uxHeader);
            if ("global_search".equals(searchType)) {
                appendTopResults(sub, users, 15, searchType, -1);
                single.addAll(sub);
            } else {
                single.addAll(users);
            }
        }
        return single;
    }

    /**
     * Sends the keyword highlighting and the rows to the adapter. When AKeyManager.isSecurity() is
     * true the adapter gets a plain copy of all rows; otherwise filterResultsLocally passes it a
     * reduced list.
     */
    private void refreshResultList() {
        resultAdapter.setmSearchKeyWords(keyword.toLowerCase());
        resultAdapter.setmShowSearchKeyWords(keyword);
        if (AKeyManager.isSecurity()) {
            resultAdapter.refreshList(new ArrayList<>(getResults()));
        } else {
            filterResultsLocally();
        }
    }

    /**
     * Sets the tab panel and the input hint for the page mode. Only the all page shows the panel
     * and marks the all tab selected. Modes without a branch here keep their current hint, which
     * applySearchType may set.
     */
    private void updateTabState() {
        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);

            allTab.setSelected(true);
            friendTab.setSelected(false);
            groupTab.setSelected(false);
            channelTab.setSelected(false);
            msgTab.setSelected(false);
            botTab.setSelected(false);
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_global_hint));

        } else if ("user_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            // A caller can replace the user-search hint through EXTRA_SEARCH_HINT; an empty value
            // keeps the default hint.
            if (getIntent()==null||TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_SEARCH_HINT"))){
                searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_user));
            } else{
                searchInput.setHint(getIntent().getStringExtra("EXTRA_SEARCH_HINT"));
            }

        } else if ("group_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_group));

        } else if ("l_c_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_channel_hint));

        } else if ("session_msg_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_msg));

        } else if ("l_b_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.GONE);
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_bot_hint));

        }
    }

    /**
     * Refreshes the adapter only when targetId is the current search, but the visibility rules
     * below always run on the adapter's current count. With no rows, empty input shows the tab
     * panel (except on tab pages) and hides the no-result tips, while non-empty input shows the
     * tips. With rows, only the list is visible.
     */
    private void updateResultVisibility(long targetId) {
        if (searchId == targetId) {
            refreshResultList();
            Log.i(TAG, "my search,1list size:" + resultAdapter.getCount());
        } else {
            Log.w(TAG, "other search,my id:" + searchId + ",other id:" + targetId + ",type:" + searchType);
        }

        if(resultAdapter.getCount() == 0){
            if(TextUtils.isEmpty(searchInput.getText())){
                if(!isClassifySearch) {
                    searchContentLayout.setVisibility(View.VISIBLE);
                }
                emptyResultLayout.setVisibility(View.GONE);
            }else {
                tipsText.setText(LocalizedStringUtil.getString(context,StringIds.no_search_result_tips_new,LocalizedStringUtil.getString(context,StringIds.asimid)));
                emptyResultLayout.setVisibility(View.VISIBLE);
                searchContentLayout.setVisibility(View.GONE);
            }
            resultListView.setVisibility(View.GONE);
        } else {
            emptyResultLayout.setVisibility(View.GONE);
            searchContentLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the reduced list used when AKeyManager.isSecurity() is false. The first pass counts
     * single-chat message rows that pass AkeyChatUtils.isAKeyAssistant, and call-log rows that are
     * plain or have a count above 1; these counts decide whether the single-message and call-log
     * headers stay. The second pass keeps message rows by the rules below, and every row that is
     * neither a message nor a call log is kept unless it is one of the dropped headers.
     */
    private void filterResultsLocally() {
        ArrayList<SearchResultModel> resultList = new ArrayList<>();
        resultAdapter.setmSearchKeyWords(keyword.toLowerCase());
        resultAdapter.setmShowSearchKeyWords(keyword);
        ArrayList<SearchResultModel> global = getResults();
        int assistantChatCount = 0;
        int securedCallLogCount = 0;
        for (SearchResultModel srm : global) {
            if (srm instanceof MSearchResultModel) {
                MSearchResultModel mSrm = (MSearchResultModel) srm;
                if ("single".equals(mSrm.getmChatType()) && AkeyChatUtils.isAKeyAssistant(srm.getName())) {
                    assistantChatCount++;
                }
            } else if (srm instanceof CSearchResultModel) {
                CSearchResultModel cSrm = (CSearchResultModel) srm;
                if ("plain".equals(cSrm.getmSecurity()) || srm.getCount() > 1) {
                    securedCallLogCount++;
                }
            }

        }
        for (SearchResultModel srm : global) {
            if (srm instanceof MSearchResultModel) {
                MSearchResultModel mSrm = (MSearchResultModel) srm;
                // A message more row stays only if its name passes isAKeyAssistant. Other
                // non-channel message rows stay only if plain, and channel message rows are
                // dropped.
                if (mSrm.getType() == 6) {
                    if (AkeyChatUtils.isAKeyAssistant(srm.getName())) {
                        resultList.add(srm);
                    }
                } else if (!"channel".equals(mSrm.getmChatType())){
                    if(!"plain".equals(mSrm.getmSecurity())){
                        continue;
                    }
                    resultList.add(srm);
                }
            } else if (srm instanceof CSearchResultModel) {
                CSearchResultModel cSrm = (CSearchResultModel) srm;
                if (cSrm.getType() == 6) {
                    resultList.add(srm);
                } else if ("plain".equals(cSrm.getmSecurity()) || srm.getCount() > 1) {
                    resultList.add(srm);
                }
            } else {
                //filter opt header
                if (12 == srm.getType()) {
                    // Headers are told apart only by their display text, compared with the same
                    // localized titles used when they were built. Group and channel message
                    // headers are always dropped.
                    if (srm.getDisplayName().equals(LocalizedStringUtil.getString(context,StringIds.search_result_title_group_msg))) {
                        continue;
                    } else if (assistantChatCount == 0 && srm.getDisplayName().equals(LocalizedStringUtil.getString(context,StringIds.search_result_title_single_msg))) {
                        continue;
                    } else if (securedCallLogCount == 0 && srm.getDisplayName().equals(LocalizedStringUtil.getString(context,StringIds.search_result_title_calllog))) {
                        continue;
                    } else if (srm.getDisplayName().equals(LocalizedStringUtil.getString(context,StringIds.search_result_title_channel_msg))) {
                        continue;
                    }
                }
                resultList.add(srm);
            }
        }
        resultAdapter.refreshList(resultList);
    }

    /**
     * Queries the server and appends the results to the current rows; without an effective
     * connection it only shows an alert. With isClickSearch only users are searched. Otherwise
     * groups, channels and bots are added when the page mode includes them and the config supports
     * channels or bots. Sources are zipped in the order users, groups, channels, bots, so sections
     * appear in that order, and a failing source ends the chain in onError with no rows added.
     */
    private void searchFromServer(boolean isClickSearch) {
        if (!XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context,StringIds.xmpp_disconnect_retry_hint), LocalizedStringUtil.getString(context,StringIds.know), this::onNetworkErrorKnow,
                    true
            );
            return;
        }
        getIBaseActivity().showPGDialog(null,LocalizedStringUtil.getString(context,StringIds.querying_pls_wait));
        Observable<ArrayList<SearchResultModel>> allSearch = Observable.create(emitter -> emitEmptyList(emitter));

        Observable<ArrayList<SearchResultModel>> user = null;
        Observable<ArrayList<SearchResultModel>> group = null;
        Observable<ArrayList<SearchResultModel>> channel = null;
        Observable<ArrayList<SearchResultModel>> bot = null;
        String[] temp = new String[1];
        if("global_search".equals(searchType)
                || "u_g_search".equals(searchType)
                || "user_search".equals(searchType)
                || "stg_user_search".equals(searchType)){
            // A phone-like keyword from a click goes out as a two-element array holding the
            // keyword and an empty string. Without a click it goes out alone, through the All
            // variant with that pair as the second argument. Any other keyword is sent alone.
            if(isClickSearch && StringUtils.bonchatJudgePhone(keyword)){
                temp = new String[2];
                temp[0] = keyword;
                temp[1] = "";
            }else {
                temp[0] = keyword;
            }
            if (StringUtils.bonchatJudgePhone(keyword) && !isClickSearch) {
                user = SearchManager.getInstance().searchPublicUserFromServerWithRxAll(temp, new String[]{keyword, ""}, searchId);
            } else {
                user = SearchManager.getInstance().searchPublicUserFromServerWithRx(temp, searchId);
            }
        }
        if(!isClickSearch){
            group = ("global_search".equals(searchType) || "stg_group_search".equals(searchType) || "group_search".equals(searchType) || "u_g_search".equals(searchType)) ? SearchManager.getInstance().searchPublicGroupFromServerWithRx(keyword, searchId) : null;
            channel = ("global_search".equals(searchType) || "l_c_search".equals(searchType) || "stg_channel_search".equals(searchType)) && AppConfigManager.isSupportChannel()?  SearchManager.getInstance().searchChannelFromServerWithRx(keyword, searchId): null;
            bot = ("global_search".equals(searchType)
                    || "l_b_search".equals(searchType)
                    || "stg_bot_search".equals(searchType))
                    && AppConfigManager.isSupportBot()?
                            SearchManager.getInstance().searchBotFromServerWithRx(keyword, searchId) :
                            null;

        }

        Observable<ArrayList<SearchResultModel>> ul = user;
        if (ul!=null && user != null) {
            allSearch = Observable.zip(allSearch, ul, this::mergeStrangerResults);
        }

        Observable<ArrayList<SearchResultModel>> gl = group;
        if (gl!=null && group != null) {
            allSearch = Observable.zip(allSearch, gl, this::mergeUnjoinGroupResults);
        }

        Observable<ArrayList<SearchResultModel>> chl = channel;
        if(chl != null && channel != null){
            allSearch = Observable.zip(allSearch,chl,this::mergeUnfollowedChannelResults);
        }

        Observable<ArrayList<SearchResultModel>> botl = bot;
        if(botl != null && bot != null){
            allSearch = Observable.zip(allSearch,botl,this::mergeUnfollowedBotResults);
        }

        allSearch.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<SearchResultModel>>() {
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "all search progress-U-G-C complete");
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onNext(ArrayList<SearchResultModel> searchResultModels) {
                Log.i(TAG, "all search progress next" + searchResultModels.size());
                // Appends instead of replacing, so the local rows stay above the server sections.
                getResults().addAll(searchResultModels);
                updateResultVisibility(searchId);
            }
        });
    }

    /**
     * Phone-number user search started from the dialog. Like searchFromServer it requires an
     * effective connection; it sends the number and the country code together and shows a progress
     * dialog until the stream ends.
     */
    private void searchUserByPhone(String countryCode, final String phoneNum) {
        if (!XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context,StringIds.xmpp_disconnect_retry_hint), LocalizedStringUtil.getString(context,StringIds.know), this::onSearchErrorKnow,
                    true
            );
            return;
        }
        getIBaseActivity().showPGDialog(null,LocalizedStringUtil.getString(context,StringIds.querying_pls_wait));
        Observable<ArrayList<SearchResultModel>> allSearch = Observable.create(emitter -> emitEmptySearchList(emitter));
        Observable<ArrayList<SearchResultModel>> user;
        user  = SearchManager.getInstance().searchPublicUserFromServerWithRx(new String[]{phoneNum,countryCode },searchId);
        Observable<ArrayList<SearchResultModel>> ul = user;
        if (ul!=null && user != null) {
            allSearch = Observable.zip(allSearch, ul, this::mergeStrangerResultsForSingle);
        }

        allSearch.observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<SearchResultModel>>() {
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "all search progress-U-G-C complete");
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onNext(ArrayList<SearchResultModel> searchResultModels) {
                Log.i(TAG, "all search progress next" + searchResultModels.size());
                // Clearing first removes the local rows, so only the phone search result remains.
                getResults().clear();
                getResults().addAll(searchResultModels);
                updateResultVisibility(searchId);
            }
        });
    }

    /**
     * 到指定的服务器上搜索用户。
     * @param domain 用户名
     * @param data 服务器标识
     */
    private void searchUserOtherServer(String domain,String data){
        // Shows a waiting dialog, queries that one server and appends any rows. The dialog is
        // closed in onNext or onError, not on completion.
        getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context,StringIds.waiting));
        SearchManager.getInstance().searchUserFromOtherServerWithRx(domain,searchId,data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<SearchResultModel>>() {
            @Override
            public void onError(Throwable e) {
                getIBaseActivity().dismissPGDialog();
                e.printStackTrace();
                Log.i(TAG,"searchSingle failed,reason is "+e.getMessage());
            }

            @Override
            public void onNext(@NonNull ArrayList<SearchResultModel> searchResultModelArrayList) {
                getIBaseActivity().dismissPGDialog();
                if(searchResultModelArrayList.size() > 0) {
                    getResults().addAll(searchResultModelArrayList);
                }
                updateResultVisibility(searchId);
            }
        });
    }

    /**
     * Puts the keyword into the input, sets hints and, for child pages that arrived with a parent
     * searchId, adds a header and the cached rows of their kind from SearchManager. It runs once
     * from init before the text stream is subscribed, so the text set here is the first value that
     * stream sees.
     */
    private void applySearchType() {
        if (keyword.length() > 0) {
            searchInput.setText(keyword);
            CharSequence text = searchInput.getText();
            if (text != null) {
                searchInput.setSelection(text.length());
            }
        }
        updateTabState();
        if ("global_search".equals(searchType)) {
            searchContentLayout.setVisibility(View.VISIBLE);
        } else if("user_search".equals(searchType)){
            if(-1 != searchId){

                ArrayList<SearchResultModel> local = SearchManager.getInstance().getSearchedData(searchId, "user_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_user);
                SearchResultModel header = new SearchResultModel(12, null, 1, title);
                addResultAt(header, -1);
                addResultsAt(local, -1);
            }

        } else if("u_g_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_user_and_group));

        } else if("group_search".equals(searchType)){
            if(-1 != searchId){

                //add header
                //查询本地已经加入群进行展示。
                ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "group_search");
                String joinedGroupTitle = LocalizedStringUtil.getString(context,StringIds.search_result_title_joined_group);
                SearchResultModel joinedGroupHeader = new SearchResultModel(12, null, 1, joinedGroupTitle);
                addResultAt(joinedGroupHeader,-1);
                addResultsAt(groupResult,-1);
            }

        } else if("msg_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_msg));
        } else if("single_msg_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_single_msg));
            if(-1 != searchId){
                //add header
                ArrayList<SearchResultModel> local = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
                //for the purpose of group
                ArrayList<SearchResultModel> data = SearchManager.getInstance().getMessageModelGroup(local);
                String friendTitle = LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.search_result_title_single_msg);
                SearchResultModel joinedHeader = new SearchResultModel(12, null, 1, friendTitle);
                addResultAt(joinedHeader,-1);
                addResultsAt(data, -1);
            }
        } else if("group_msg_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_group_msg));
            if(-1 != searchId){
                //add header
                ArrayList<SearchResultModel> local = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
                //for the purpose of group
                ArrayList<SearchResultModel> data = SearchManager.getInstance().getMessageModelGroup(local);
                String friendTitle = LocalizedStringUtil.getString(context,StringIds.search_result_title_group_msg);
                SearchResultModel joinedHeader = new SearchResultModel(12, null, 1, friendTitle);
                addResultAt(joinedHeader,-1);
                addResultsAt(data, -1);
            }
        } else if("session_msg_search".equals(searchType)) {
            // Session pages identify the conversation from msgWithName: a bot_ prefix means a bot,
            // an underscore a group, 20 or more characters a channel, anything else a user, with
            // the account's own name mapped to the private cloud user. searchType is narrowed to
            // match, while msgWithJid and the hint are set only when the conversation is found.
            if (-1 != searchId
                    && msgWithName != null && !"".equals(msgWithName)) {
                String title = "";
                ArrayList<SearchResultModel> local;
                if(msgWithName.startsWith("bot_")){
                    searchType = "b-m-s";
                    local = SearchManager.getInstance().getSearchedData(searchId, "b-m-s");
                    AKBot bt = BotManager.getSingleton().getBotByName(msgWithName);
                    if(bt != null){
                        msgWithJid = AkeyChatUtils.getBotJid(bt.name);
                        title = bt.nick;
                        searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_x) + title + LocalizedStringUtil.getString(context,StringIds.x_msg));
                    }
                }else
                if (msgWithName.contains("_")) {
                    //group message
                    local = SearchManager.getInstance().getSearchedData(searchId, "group_msg_search");
                    searchType = "group_msg_search";
                    Group group = GroupManager.getInstance().getGroupBySimpleName(msgWithName);
                    if (group != null) {
                        title = group.getNickName();
                        msgWithJid = group.getName();
                        searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_x) + title + LocalizedStringUtil.getString(context,StringIds.x_msg));
                    }
                }else if(msgWithName.length() >= 20){
                    searchType = "ch-m-s";
                    local = SearchManager.getInstance().getSearchedData(searchId, "ch-m-s");
                    AKChannel ak = ChannelManager.getSingleton().getChannelByName(msgWithName);
                    if(ak != null){
                        msgWithJid = AkeyChatUtils.getChannelJid(ak.name);
                        title = ak.nick;
                        searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_x) + title + LocalizedStringUtil.getString(context,StringIds.x_msg));
                    }
                }
                else {
                    searchType = "single_msg_search";
                    local = SearchManager.getInstance().getSearchedData(searchId, "single_msg_search");
                    User user = null;
                    if(AppConfigManager.getInstance().getUsername().equals(msgWithName)){
                        user = UserManager.getInstance().getPrivateCloud();
                    }else {
                        user = UserManager.getInstance().getUserInfoByName(msgWithName,false,false);
                    }
                    if (user != null) {
                        msgWithJid = user.getJID();
                        title = user.getDisplayName();
                        searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_x) + title + LocalizedStringUtil.getString(context,StringIds.x_msg));
                    }
                }
                // Rows are filtered to this conversation under a header made of its title and the
                // message suffix; the title is empty when the lookup failed.
                if (local!=null) {
                    ArrayList<SearchResultModel> result = SearchManager.getInstance().filterMessageModel(msgWithName, local);
                    SearchResultModel joinedHeader = new SearchResultModel(12, null, 1, title + LocalizedStringUtil.getString(context,StringIds.x_msg));
                    addResultAt(joinedHeader, -1);
                    addResultsAt(result, -1);
                }else{
                    Log.w(TAG,"woops ,list is null pls check your code");
                }

            }
        } else if ("calllog_search".equals(searchType)) {
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_calllog));
            if(-1 != searchId){

                //add header
                ArrayList<SearchResultModel> local = SearchManager.getInstance().getSearchedData(searchId, "calllog_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_calllog);
                SearchResultModel calllogHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(calllogHeader,-1);
                addResultsAt(local, -1);
            }
        } else if("stg_user_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_user));
            if(-1 != searchId){

                //add header
                ArrayList<SearchResultModel> local = SearchManager.getInstance().getSearchedData(searchId, "stg_user_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_stranger);
                SearchResultModel calllogHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(calllogHeader,-1);
                addResultsAt(local, -1);
            }
        } else if("stg_group_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_group));
            if(-1 != searchId){
                ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "stg_group_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_unjoin_group);
                SearchResultModel unjoinedHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(unjoinedHeader,-1);
                addResultsAt(groupResult, -1);
            }
        }else if("l_c_search".equals(searchType)){
            if (-1 != searchId) {
               ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "l_c_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_followed_channel);
                SearchResultModel unjoinedHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(unjoinedHeader,-1);
                addResultsAt(groupResult, -1);
            }
        }else if("l_b_search".equals(searchType)){
            if (-1 != searchId) {
                ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "l_b_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_followed_bot);
                SearchResultModel unjoinedHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(unjoinedHeader,-1);
                addResultsAt(groupResult, -1);
            }
        }else if("stg_channel_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_channel_hint));
            if(-1 != searchId){
                ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "stg_channel_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_unfollowed_channel);
                SearchResultModel unjoinedHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(unjoinedHeader,-1);
                addResultsAt(groupResult, -1);
            }
        }else if("stg_bot_search".equals(searchType)){
            searchInput.setHint(LocalizedStringUtil.getString(context,StringIds.search_bot_hint));
            if(-1 != searchId){
                ArrayList<SearchResultModel> groupResult = SearchManager.getInstance().getSearchedData(searchId, "stg_bot_search");
                String title = LocalizedStringUtil.getString(context,StringIds.search_result_title_unfollowed_bot);
                SearchResultModel unjoinedHeader = new SearchResultModel(12, null, 1, title);
                addResultAt(unjoinedHeader,-1);
                addResultsAt(groupResult, -1);
            }
        }
        Log.i(TAG, "search type:" + searchType + ",search id :" + searchId+",size:"+searchResults.size());
    }

    /**
     * Stays on this page and only switches the mode and tab state; no new search starts.
     */
    private void onAllTabClick(View view) {
        searchType = "global_search";
        updateTabState();
    }

    /**
     * The other tabs open separate pages through openClassifySearch.
     */
    private void onFriendTabClick(View view) {
        openClassifySearch("user_search");
    }

    private void onGroupTabClick(View view) {
        openClassifySearch("group_search");
    }

    private void onChannelTabClick(View view) {
        openClassifySearch("l_c_search");
    }

    private void onMsgTabClick(View view) {
        openClassifySearch("msg_search");
    }

    private void onBotTabClick(View view) {
        openClassifySearch("l_b_search");
    }

    /**
     * Hides the keyboard before finishing, with transitions disabled.
     */
    private void onBackClick(View view) {
        getIBaseActivity().closeInput();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Enter on key down hides the tab panel and searches with a progress dialog. Returning false
     * lets the event continue to the input's own handling.
     */
    private boolean onSearchKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (i == KeyEvent.KEYCODE_ENTER) {
                searchContentLayout.setVisibility(View.GONE);
                doSearch(true);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        String tips;
        switch (requestCode) {
            case REQUEST_COUNTRY_CODE:
                // Updates the phone-search state, so the open dialog's next search uses the picked
                // code. The label changes only if a dialog has been created.
                if (data!=null) {
                    String countryName = data.getStringExtra("countryName");
                    String countryNumber = data.getStringExtra("countryNumber");
                    this.countryCode = countryNumber;
                    this.countryName = countryName;
                    if (countryCodeText!=null) {
                        countryCodeText.setText(String.format("%s +%s", countryName, countryNumber));
                    }
                }
                break;
            case REQUEST_JOIN_GROUP:
                String user_jid = data.getStringExtra("aim_user");
                String tender = data.getStringExtra("ver_tips_key");
                // A missing group name, or no effective connection, stops the flow before any
                // request is sent.
                if (user_jid == null) {
                    Log.w(TAG, "simple name is null");
                    return;
                }
                Log.i(TAG, "my tips is :" + tender);
                if (!XMPPConnectionManager.ConnectionState.getInstance().isEffective()) {
                    Log.w(TAG, "net error op failed");
                    getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.net_err_op_failed));
                    return;
                }
                getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(context,StringIds.sending_join_request));
                // The group name and tips go into a TimedTextRecord stamped with joinRequestTime.
                // onEventAsync sends it on a background thread and posts a SenderRecord back,
                // which the main-thread handler matches by the same time.
                joinRequestTime = System.currentTimeMillis();
                TimedTextRecord trd = new TimedTextRecord(joinRequestTime, user_jid, tender);
                EventBus.getDefault().post(trd);
                break;
            case REQUEST_ADD_FRIEND:
                tips = data.getStringExtra("ver_tips_key");
                String name = data.getStringExtra("aim_user");
                Log.i(TAG, "add user:" + name + ",tips:" + tips);
                // Adds the user with the verification tips returned by the tips input page.
                AkeyChatUtils.addUser(UserManager.getInstance().getUserInfoByJid(name), tips, false);
                break;
            case REQUEST_MODIFY_USER_KEY:
                tips = data.getStringExtra("ver_tips_key");
                String jid = data.getStringExtra("aim_user");
                Log.d(TAG, "modify user key,jid:" + jid);
                User aim_user = UserManager.getInstance().getUserInfoByJid(jid);
                // An empty tips string is sent as null.
                if (tips == null || tips.length() == 0) {
                    tips = null;
                }
                long id = NoticeManager.getInstance().newAddFriendRequestNotice(aim_user);
                // A notice id of -1 means nothing was written, and the add is skipped.
                if (id != -1) {
                    AkeyChatUtils.addUser(aim_user, tips, true);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    Log.d(TAG, "The database did not write data");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set, and init needs the
        // layout that setContentView installs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.search_layout);
        hostActivity = this;
        init();
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, filter);
    }

    /**
     * Handles the add button on a stranger row. Off-server mode only shows a dialog, and a user
     * who is already a friend gets the chat opened instead. The role comes from RoleManager only
     * for names without a splicer and is 0 otherwise. The contact-limit check, the block-list
     * check and the role switch then run in that order.
     */
    private void onAddFriendClick(View view) {
        if(AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        StgUSearchResultModel srm = (StgUSearchResultModel) view.getTag();
        String currentName = srm.getName();
        String jid = null;
        if(currentName != null){
            if(currentName.contains("_")){
                jid = StringUtils.getGroupNameBySimpleName(currentName);
            }else {
                jid = StringUtils.getJidByName(currentName);
            }
        }
       User user =  UserManager.getInstance().getUserInfoByJid(jid);
        if(UserManager.getInstance().isMyFriend(currentName)) {
            Log.w(TAG, "is my friend chat directly");
            AkeyChatUtils.startChatActivity(this, user.getJID(), null, "single", null);
            return;
        }
        int role = 0;
        if(!StringUtils.isContainsSplicer(user.getName())){
            role = RoleManager.getInstance().getRoleResult(RoleManager.getInstance().getRoleById(user.getUser_role_id()));
        }
        // Example: role 0 when isWithinScopeOfMaxNum is false shows the limit dialog and stops.
        // Role 3 skips this check and is then refused by the switch below.
        if (!(role == 3 ||
                AppConfigManager.getInstance().isWithinScopeOfMaxNum(UserManager.getInstance().getContactCount()))){
            getIBaseActivity().showAlertDialog(LocalizedStringUtil.getString(context, StringIds.friend_num_hint, AppConfigManager.getInstance().getLimitNumForFriend()),LocalizedStringUtil.getString(context,StringIds.do_delete),LocalizedStringUtil.getString(context,StringIds.cancel),this::onAddFriendConfirm,this::onForbiddenAlertClose);
            return;
        }

        if (UserManager.getInstance().getBlockData().getData().contains(user.getName())) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context, StringIds.lng_account_block_alert_1)));
            return;
        }
        // role 0 and 2 add directly, 1 requests an automatic add, 3 may not chat
        switch (role) {
            case 3:
                getIBaseActivity().showToast(StringIds.forbidden_chat);
                return;
            case 1:
                UserManager.getInstance().requestAutoAddFriend(user.getPhone(), user.getName(), "username");
                AkeyChatUtils.generateAutoAddFriendSub(currentName, false, true, getIBaseActivity());
                UserManager.getInstance().checkRequestAddFriend();
                return;
            case 0:
            case 2:
                break;
            default:
                return;
        }
        AkeyChatUtils.addFriend(user, this);
    }

    /**
     * Looks the group up among the temporary groups from the server search. If it is found, the
     * tips input page opens, and its result returns to onActivityResult under REQUEST_JOIN_GROUP.
     */
    private void onJoinGroupClick(View view) {
        String simpleName = ((StgGSearchResultModel) view.getTag()).getName();
        Group g = GroupManager.getInstance().getOneGroupFromTempGroup(simpleName);
        if(g == null){
            Log.w(TAG, "g is null");
            return;
        }

        Intent intent = new Intent(this, TipsInputActivity.class);
        intent.putExtra("ver_type", "join_group_ver");
        intent.putExtra("aim_user", g.getSimpleName());
        startActivityForResult(intent, REQUEST_JOIN_GROUP);
    }

    /**
     * Follows a channel from a search row. A channel already followed just opens its chat and
     * drops the row. Otherwise the follow call runs on io; return code 0 or 20202 stores the
     * temporary channel, removes the row and opens the chat, and any other code shows the server's
     * description.
     */
    private void onFollowChannelClick(View view) {
        StgChannelSearchResultModel srm = (StgChannelSearchResultModel) view.getTag();
        String simpleName = srm.getName();
        AKChannel nn = ChannelManager.getSingleton().getTempChannelByName(simpleName);
        if(nn == null){
            Log.w(TAG,"channel is null,can't do follow");
            return;
        }
        if(ChannelManager.getSingleton().isFollowChannel(simpleName)){
            Log.w(TAG,"had followed so enter profile interface:"+simpleName+","+nn.nick);
            AkeyChatUtils.startChannelChatActivity(this,simpleName,null,null);
            if(resultAdapter != null){
                resultAdapter.removeAResult(srm);
            }
            return;
        }
        getIBaseActivity().showPGDialog(null,LocalizedStringUtil.getString(context,StringIds.following));
        ChannelManager.getSingleton().followChannel(simpleName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                if(e instanceof  IQException){
                    IQException ie = (IQException) e;
                    AkeyChatUtils.handleIQException(ie);
                }
                e.printStackTrace();
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onNext(Akeychat.OpBaseResult opBaseResult) {
                int code = opBaseResult.getReturnCode();
                if(code == 0 || code == 20202){
                    ChannelManager.getSingleton().putChannelIntoMap(nn);
                    resultAdapter.removeAResult(srm);
                    AkeyChatUtils.startChannelChatActivity(SearchActivity.this,simpleName,null,null);
                }else {
                    Log.w(TAG,"check unfollow code:"+code+",des:"+opBaseResult.getDescription()+",name:"+simpleName);
                    getIBaseActivity().showToast(opBaseResult.getDescription());
                }
            }
        });
    }

    /**
     * Same flow as onFollowChannelClick, applied to bots.
     */
    private void onFollowBotClick(View view) {
        StgBotSearchResultModel srm = (StgBotSearchResultModel) view.getTag();
        String simpleName = srm.getName();
        AKBot nn = BotManager.getSingleton().getTempBotByName(simpleName);
        if(nn == null){
            Log.w(TAG,"channel is null,can't do follow");
            return;
        }
        if(BotManager.getSingleton().isFollowBot(simpleName)){
            Log.w(TAG,"had followed so enter profile interface:"+simpleName+","+nn.nick);
            AkeyChatUtils.startBotChatActivity(this,simpleName,null,null);
            if(resultAdapter != null){
                resultAdapter.removeAResult(srm);
            }
            return;
        }
        getIBaseActivity().showPGDialog(null,LocalizedStringUtil.getString(context,StringIds.following));
        BotManager.getSingleton().followBot(simpleName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onError(Throwable e) {
                if(e instanceof  IQException){
                    IQException ie = (IQException) e;
                    AkeyChatUtils.handleIQException(ie);
                }
                e.printStackTrace();
                getIBaseActivity().dismissPGDialog();
            }

            @Override
            public void onNext(Akeychat.OpBaseResult opBaseResult) {
                int code = opBaseResult.getReturnCode();
                if(code == 0 || code == 20202){
                    BotManager.getSingleton().putBotIntoMap(nn);
                    resultAdapter.removeAResult(srm);
                    AkeyChatUtils.startBotChatActivity(SearchActivity.this,simpleName,null,null);
                }else {
                    Log.w(TAG,"check follow code:"+code+",des:"+opBaseResult.getDescription()+",name:"+simpleName);
                    getIBaseActivity().showToast(opBaseResult.getDescription());
                }
            }
        });
    }

    /**
     * Confirm button of the contact-limit dialog: it returns to the main screen and posts
     * FriendLimitTidyUpEvent.
     */
    private void onAddFriendConfirm(View view) {
        getIBaseActivity().dismissAlertDialog();
        AkeyChatUtils.switchToMainActivity(this);
        EventBusUtils.sendEvent(new FriendLimitTidyUpEvent());
    }

    private void onForbiddenAlertClose(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
        getIBaseActivity().dismissPGDialog();
        //clean the search global result
        if("global_search".equals(searchType)
                || "u_g_search".equals(searchType)
                || "msg_search".equals(searchType)){
            // Only the aggregate modes clear SearchManager's cached results. Other modes leave the
            // cache in place; child pages share the parent's id and read their rows from it.
            SearchManager.getInstance().clearSearchedData(searchId, searchType);
        }
        super.onDestroy();
    }

    /**
     * Runs the local search for a posted TimedLabel on an EventBus background thread; labels from
     * another search id are only logged. The search and the row building run on io. On the main
     * thread onNext replaces all rows and calls updateResultVisibility with the label's time,
     * which skips the refresh if a newer search has started meanwhile.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TimedLabel tl) {
        if(searchId == tl.time) {
            // The lock covers only setting up the subscription, not the asynchronous work that
            // follows.
            synchronized (searchResults) {
                SearchManager.getInstance().searchDataBySearchType(tl.label, tl.time, searchType, msgWithJid).subscribeOn(Schedulers.io()).
                        map(items -> {
                            return mapLocalSearchResult(tl, items);
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultObserver<ArrayList<SearchResultModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();

                        Log.i(TAG, "all search progress encounter exception");
                    }

                    @Override
                    public void onComplete() {
                        getIBaseActivity().dismissPGDialog();
                        Log.i(TAG, "local search progress complete");
                    }

                    @Override
                    public void onNext(ArrayList<SearchResultModel> searchResultModels) {
                        getResults().clear();
                        getResults().addAll(searchResultModels);
                        updateResultVisibility(tl.time);
                        Log.i(TAG, "all search progress will finish");
                    }
                });
            }
        }else {
            Log.w(TAG, "other search-async,my id:" + searchId + ",other id:" + tl.time+",type:"+searchType);
        }
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SenderRecord s) {

        // Second half of the join flow: it ignores records from another request, closes the
        // progress dialog, and shows a toast only when the result string is success.
        if (joinRequestTime == s.timestamp) {
            getIBaseActivity().dismissPGDialog();
                GroupManager.getInstance().handleRequestJoinGroupResult(s);
            if ("success".equals(s.sender)) {
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.join_group_req_suc));
            }
        }else {
            Log.w(TAG, "other event-main");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page without a transition before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden every time the page pauses.
        getIBaseActivity().closeInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadSearchState();
        // Focus returns to the input on every resume.
        searchInput.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserCount userCount) {
        // UserCount events only redraw the rows with their current data.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextHolder ss) {
        // TextHolder events show their text in an alert with a single dismiss button.
        getIBaseActivity().showAlertDialog(ss.getStr(), LocalizedStringUtil.getString(context,StringIds.know), this::onServerErrorKnow,
                true
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TipsDialogParams params){
        getIBaseActivity().dismissAlertDialog();
        getIBaseActivity().dismissPGDialog();
        // Closes any open dialogs and shows the tips, or forbidden_add_friend when the tips are
        // empty.
        getIBaseActivity().showToast(TextUtils.isEmpty(params.getTips())? LocalizedStringUtil.getString(context,StringIds.forbidden_add_friend):params.getTips());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(TimedTextRecord tr) {
        if (joinRequestTime == tr.time) {
            // Sends the join request on this background thread and posts the result string as a
            // SenderRecord with the same time and group name.
            String ss = GroupManager.getInstance().sendJoinGroupRequest(tr.id, tr.text);
            SenderRecord s = new SenderRecord(joinRequestTime, ss, tr.id);
            EventBus.getDefault().post(s);
        }else {
            Log.w(TAG, "other event-async");
        }
    }

    /**
     * Row click listener that carries a flag to onResultClick. bindResultListeners creates one
     * with false and one with true, and only the type 17 server-search branch reads the flag.
     */
    public class ResultItemClickListener implements View.OnClickListener {
        public ResultItemClickListener(boolean b) {
            longClick = b;
        }

        private boolean longClick;

        @Override
        public void onClick(View view) {
            onResultClick(view, longClick);
        }
    }
}
