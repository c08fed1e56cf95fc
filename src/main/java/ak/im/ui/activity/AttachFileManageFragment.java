/*
 * Shows the attachment messages (files, images, audio, video, cards, articles, web pages) of one
 * chat, group or cloud classify directory as a searchable, sortable, paged list. The user can open
 * items, long-press one for a context menu, or switch into multi-select to delete local copies,
 * clear remotely, forward, or move to a classify directory. Loading and deletion logic sits in an
 * AttachFileManagePresenter built in initViews, which calls back through the ChatSearchView
 * methods such as initAdapter, notifyDataSetChanged and setLoadStatus. The selection lives in the
 * adapter's selected-message map, which the bottom buttons, the menu actions and onActivityResult
 * all read. onCreateView must store the fragment arguments before initViews runs, because the
 * presenter is created from them.
 */
package ak.im.ui.activity;

import ak.im.module.AppAction;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.MsgLongClickMenuItem;
import ak.im.module.Role;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.DownloadFileManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.task.CreateGroupTask;
import im.ui.view.AttachFileManageAdapter;
import im.ui.view.MaxHeightListView;
import im.ui.view.MiYunClassifyListAdapter;
import im.ui.view.MsgLongClickMenuAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;
import ak.view.AKeyPGDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.asim.protobuf.Akeychat;

import ak.im.adapter.ChatSearchView;

import ak.im.event.AllowStatus;
import ak.im.event.JsonArrayHolder;
import ak.im.event.MessageTitle;
import ak.im.event.ThumbDownloadOverEvent;
import ak.im.event.ToastEvent;
import ak.im.event.TypedValueResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import ak.im.schedule.Schedulers;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxAdapterView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import ak.im.listener2.MessageTouchListener;

import observer.ResultObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import ak.im.presenter.FileManagePresenter;

import ak.im.presenter2.AttachFileManagePresenter;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DimenRes;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import ak.im.R;
import app.res.StringIds;

/**
 * Acts as the view for the presenter: the presenter pushes results back through the overridden
 * ChatSearchView methods, and user actions here call into the presenter, usually acting on
 * whatever the adapter currently holds as selected.
 */
public class AttachFileManageFragment extends BaseFragmentWithAudio implements ChatSearchView {
    /**
     * Set together with hostContext from getActivity() in onCreateView, so both fields point at
     * the same host object for the lifetime of the view.
     */
    private Activity hostActivity;
    private Context hostContext;
    private TextView clearView;
    private TextView deleteCacheView;
    private TextView transmitView;
    private TextView moveToClassifyView;
    private TextView sortText;
    private TextView countView;
    private EditText searchEdit;
    private TextView footerView;
    private ListView listView = null;
    private FileManagePresenter presenter;
    private AttachFileManageAdapter adapter;
    /**
     * bottomView is the multi-select action bar, shown only while select mode is on; sortLayout
     * also anchors the sort popup.
     */
    private View bottomView,sortLayout;
    /**
     * Read from the "purpose", "with" and "session_id" arguments and handed to the presenter,
     * whose mode checks (cloud, single/group manage or check) decide which buttons and menu items
     * appear.
     */
    private String purpose,peerName,sessionId;
    /**
     * Comes from the "directory_id" argument; Bundle.getLong yields 0 when the key is missing.
     */
    private long directoryId;
    private AKeyPGDialog pd;
    /**
     * One dialog shared by the voice-playback progress view and the classify picker;
     * showLoadingDialog and toggleClassifyDialog both create it lazily and swap its content view.
     */
    private AKeyDialog popupDialog;
    /**
     * Set by playVoice and started or stopped by showLoadingDialog, so it animates only while the
     * playback dialog is up.
     */
    private AnimationDrawable voiceAnimator;
    /**
     * Remembered only when onClickRightMenu runs with the tapped view; until then it is null and
     * the methods that call performClick on it do nothing.
     */
    private TextView tvRight;
    /**
     * Kept as a field so onDestroy can dispose the debounced search subscription.
     */
    private ResultObserver<CharSequence> searchObserver = null;

    /**
     * The adapter is created once; a later call keeps the existing adapter and its data, and only
     * sets the click listeners again.
     */
    @Override
    public void initAdapter(@NonNull List<ChatMessage> list, HashMap<String, ChatMessage> mSelectMsg) {
        if(adapter == null) {
            adapter = new AttachFileManageAdapter(hostActivity, list, mSelectMsg);
            adapter.setShowSendTo(true);
        }
        if(listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        // Row taps go through the position stored as the file_view tag: in select mode the
        // presenter toggles that row's selection and reports back through
        // refreshViewAfterSelectItem; otherwise the message is opened.
        adapter.setClickListener(new MessageTouchListener(getActivity()) {
            @Override
            public void onClick(View v) {
                View fileView = v.findViewById(R.id.file_view);
                Integer pos = (Integer) fileView.getTag();
                if(adapter.isNeedShowSelect()) {
                    presenter.handleSelectAttachFile(pos);
                }else {
                    openMessage(pos);
                }

            }
        });
        adapter.setLongClickListener(this::onItemLongClick);
        RxAdapterView.itemLongClicks(listView).throttleFirst(200, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe();
    }

    /**
     * The long-pressed view carries its ChatMessage under the R.id.file_view tag key; returning
     * true consumes the event even when the tag holds something else.
     */
    private boolean onItemLongClick(View it) {
        Object tag = it.getTag(R.id.file_view);
        if(tag instanceof ChatMessage) {
            showMessageMenu((ChatMessage) tag);
        }else {
            Log.w("AttachFileManageFragment", "other obj:" + tag);
        }
        return true;
    }

    /**
     * Routes a tapped row to the action for its message type; unknown types are only logged.
     */
    private void openMessage(int pos) {
        List<ChatMessage> chatList = adapter.getList();
        if(chatList == null) {
            Log.w("AttachFileManageFragment", "list is null");
            return ;
        }

        ChatMessage msg = chatList.get(pos);
        if(msg == null) {
            Log.w("AttachFileManageFragment","message is null,do not need to download."); return;
        }
        String type = msg.getType();
        // Attachments not yet on the device are downloaded first; a second tap while the download
        // runs only relabels the visible row as downloading.
        if("file".equals(type) || "image".equals(type) || "audio".equals(type)) {
            Log.i("AttachFileManageFragment", "click msg.id:" + msg.getUniqueId() + ",attach:" + msg.getAttachment().dumps(false));
            if (!FileUtil.checkPathValid(msg.getAttachment().getSrcUri())) {
                if (!DownloadFileManager.getInstance().isDownloading(msg.getUniqueId())) {
                    // When addDownloadFileRunnable returns false and this is an unread received
                    // message, the message is marked read in memory and in storage, and a
                    // MessageTitle event is posted.
                    boolean isDling = DownloadFileManager.getInstance().addDownloadFileRunnable(msg,msg.getUniqueId(),hostActivity,msg.getChatType(),pos);
                    Log.i("AttachFileManageFragment", "not isDownloading:" + isDling);
                    if(!isDling) {
                        if ("recv_message".equals(msg.getDir()) && "unread".equals(msg.getReadStatus())) {
                            msg.setReadStatus("read");
                            MessageManager.getInstance().updateReadStatus(msg.getId(), "read");
                            EventBusUtils.sendEvent(new MessageTitle(msg));
                        }
                    }
                } else {
                    Log.i("AttachFileManageFragment", "isDownloading");
                    // getViewHolderByPos returns null for rows scrolled off screen, in which case
                    // no label is updated.
                    AttachFileManageAdapter.ViewHolder viewHolder = getViewHolderByPos(pos);
                    if (viewHolder != null) {
                        Objects.requireNonNull(viewHolder.getFileDownloadState()).setText(LocalizedStringUtil.getString(hostContext, StringIds.downloading));
                        viewHolder.getFileDownloadState().setTextColor(getResources().getColor(ColorRes2.main_green));
                    }
                }
            }else {
                // A downloaded voice clip is played in a dialog; playVoice deletes the local file
                // after playback, so the next tap downloads it again.
                if("audio".equals(type)){
                    Attachment attachment;
                    if((attachment = msg.getAttachment()) == null) {return ;}
                    playVoice(attachment.getSrcUri(), pos);
                }else{
                    Log.i("AttachFileManageFragment", "downloaded and open file");
                    // A directory message is put into MessageManager's temporary store, then the
                    // folder preview is started with only its unique id and read-only flag.
                    if(msg.isDirectory()) {
                        MessageManager.addOneMsgIntoTmp(msg);
                        AkeyChatUtils.startFolderPreviewActivity(getIBase(),msg.getUniqueId(),"", msg.getAttachment().isReadOnly());
                    }else {
                        openFile(msg);
                    }
                }
            }
        }else if("articles".equals(type)) {
            // Only the first article of the message is opened; an empty or missing list is only
            // logged.
            ArrayList<IMMessage.ArticleMsgInfo> articleList = msg.getArticlesInfo();
            if (articleList == null || articleList.size() == 0) {
                Log.w("AttachFileManageFragment", "msg is destroyed");
            } else
                AkeyChatUtils.startArticleViewActivity(articleList.get(0), getActivity());
        }else if("card".equals(type)) {
            IMMessage.CardInfo cardInfo = msg.getCardInfo();
            if(cardInfo != null) {
                // A card for the logged-in user's own name shows a toast instead; other cards are
                // recognised on the io scheduler and handled on the main thread.
                if(cardInfo.name.equals(AppConfigManager.getInstance().getUsername())) {
                    showToast(LocalizedStringUtil.getString(hostContext, StringIds.your_card_do_not_need_watch));
                }else {
                    Objects.requireNonNull(getActivity());
                    IBaseActivity iBase = ((ActivityCallback) getActivity()).getIBaseActivity();
                    AkeyChatUtils.recogniseCardInfo(cardInfo,iBase)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(AkeyChatUtils.generateUGCHandleSubscriber(iBase,getActivity(),false, null));
                }
            }else {
                Log.w("AttachFileManageFragment", "card info is null");
            }
        }else if("video".equals(type)) {
            Objects.requireNonNull(getActivity());
            AkeyChatUtils.startVideoPreviewActivity(getActivity(), msg);
        }else if("webpage".equals(type)) {
            AkeyChatUtils.startShareWebViewActivity(msg.getShareInfo(),getActivity());
        }else {
            Log.w("AttachFileManageFragment", "other chat msg type:" + type);
        }
    }


    /**
     * Finds the views, wires search, paging and the bottom buttons, then builds the presenter and
     * hides buttons per mode. The listeners registered before the presenter is assigned only touch
     * it when they fire later.
     */
    @SuppressLint("CheckResult")
    private void initViews(View v) {
        searchEdit = v.findViewById(R.id.search_text);
        sortLayout = v.findViewById(R.id.ll_sort);
        sortText = v.findViewById(R.id.tv_sort);
        countView = v.findViewById(R.id.tv_count);
        sortLayout.setOnClickListener(this::onSortClick);
        searchEdit.setOnKeyListener(this::handleSearchKey);
        // Search text is trimmed and capped at 100 characters; for example, 120 typed characters
        // are cut to the first 100 and a toast is shown. setText then fires another text change,
        // and that pass loads with the shortened query.
        searchObserver = new ResultObserver<CharSequence>() {
            @Override
            public void onNext(CharSequence s) {
                String queryKey = s.toString().trim();
                if (queryKey.length() > 100) {
                    searchEdit.setText(queryKey.substring(0, 100));
                    searchEdit.setSelection(searchEdit.getText().length());
                    getIBase().showToast(LocalizedStringUtil.getString(hostContext, StringIds.code_login_10, 100));
                } else {
                    presenter.executeDefaultLoad(queryKey);
                }
            }
        };
        // textChanges first emits the field's current text, so after the 500 ms debounce this also
        // performs the initial load with an empty query; the presenter is assigned further down in
        // this method, before that emission arrives.
        RxTextView.textChanges(searchEdit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchObserver);

        listView = v.findViewById(R.id.file_listview);
        // Scroll state 0 is idle. getCount includes the footer, so for 20 rows plus footer the
        // next page loads once position 20, the footer, is visible. Single-check mode uses its own
        // paging call.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if(presenter.isSingleCheck()) {
                        presenter.loadNextPageForCheck();
                    }else {
                        presenter.loadNextPageForManage();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        bottomView = v.findViewById(R.id.file_bottom_view);
        bottomView.setVisibility(View.GONE);
        deleteCacheView = v.findViewById(R.id.tv_delete_cache);
        clearView = v.findViewById(R.id.tv_clear);
        // throttleFirst keeps only the first tap in each 500 ms window, so a double tap does not
        // run the action twice.
        RxView.clicks(deleteCacheView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResultObserver<Object>() {
            @Override
            public void onNext(Object o) {
                deleteLocalSelected();
            }
        });
        RxView.clicks(clearView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResultObserver<Object>() {
            @Override
            public void onNext(Object o) {
                showClearDialog();
            }
        });

        transmitView = v.findViewById(R.id.transmit_file_btn);
        // Forwarding is blocked in off-server mode. Otherwise every selected attachment must pass
        // beforeTransmitDoCheck and no audio may be selected, checked in that order; then the
        // selection replaces the waiting-transmit list and the recent-chat picker opens.
        RxView.clicks(transmitView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onNext(Object aVoid) {
                        if (AppConfigManager.getInstance().isOffServerModel()) {
                            AkeyChatUtils.showServerOffDialog(getContext());
                            return;
                        }
                        if(!allSelectedTransmittable()) {
                            /* do nothing now*/
                        }else
                        if(checkNoAudioSelected()) {
                            // A new list is built from the map values, so later changes to the
                            // selection map do not alter the waiting list.
                            ArrayList<ChatMessage> selectedForWard = new ArrayList<>(adapter.getmSelectedChatMsgs().values());
                            MessageManager.getInstance().clearWaitingTransmitList();
                            MessageManager.getInstance().setWaitingForTransmit(selectedForWard);
                            AkeyChatUtils.toRecentChatListForTransmit(getIBase());
                        }
                    }
                });

        moveToClassifyView = v.findViewById(R.id.move_to_classify);
        // Built from the argument fields, which onCreateView sets before calling initViews.
        presenter = new AttachFileManagePresenter(this,purpose,peerName,sessionId,directoryId);

        // In non-cloud modes the forward button is hidden when the server does not allow sending
        // files.
        if(!presenter.isAKCloud() && !AppConfigManager.getInstance().isSupportFileSend()) {
            Log.w("AttachFileManageFragment", "forbidden file send");
            transmitView.setVisibility(View.GONE);
        }
        // Per mode: cloud hides delete-cache and is the only mode that wires the move button;
        // single manage hides delete-cache and move, and hides clear when the user's role forbids
        // remote destroy; single check hides clear and move; group check hides move, and hides
        // clear unless the user is owner or manager; group manage hides move.
        if(presenter.isAKCloud()) {
            deleteCacheView.setVisibility(View.GONE);
            moveToClassifyView.setOnClickListener(this::onMoveToClassifyClick);
        }else
            if(presenter.isSingleManage()) {
                deleteCacheView.setVisibility(View.GONE);
                moveToClassifyView.setVisibility(View.GONE);
                //远程销毁
                if(UserManager.getInstance().getUserMe() != null) {
                    // With no current user, or no role found for its role id, the clear button
                    // stays visible.
                    Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
                    if(role != null) {
                        if(!role.isAllow_remote_destroy()) {
                            clearView.setVisibility(View.GONE);
                        }
                    }
                }
            }else
                if(presenter.isSingleCheck()) {
                    clearView.setVisibility(View.GONE);
                    moveToClassifyView.setVisibility(View.GONE);
                }else {
                    if(presenter.isGroupCheck()) {
                        moveToClassifyView.setVisibility(View.GONE);
                        if(!presenter.isGroupOwnerOrManager()) {
                            clearView.setVisibility(View.GONE);
                        }
                    }else
                        if(presenter.isGroupManage()) {
                            moveToClassifyView.setVisibility(View.GONE);
                        }else {
                            Log.w("AttachFileManageFragment", "other purpose:" + purpose);
                        }
                }
        // Brings the sort label in line with the presenter's sort type before anything has been
        // sorted.
        refreshSortText();
    }

    /**
     * Messages without an attachment are skipped, and the first one that fails
     * beforeTransmitDoCheck stops the loop with false; an empty selection yields true.
     */
    private boolean allSelectedTransmittable() {
        HashMap<String, ChatMessage> selectMapMsgs = adapter.getmSelectedChatMsgs();
        for (String uniqueId : selectMapMsgs.keySet()) {
            ChatMessage value = selectMapMsgs.get(uniqueId);
            if (value != null && value.getAttachment() != null &&
                    !AkeyChatUtils.beforeTransmitDoCheck(value,true,AppConfigManager.getInstance().isSupportFileSend())) {
                return false;
            }
        }
        return true;
    }

    private void onSortClick(View v) {
        showSortPopup();
    }

    private void onMoveToClassifyClick(View v) {
        showClassifyDialog();
    }

    /**
     * Enter runs the search at once without waiting for the debounce; returning false lets the
     * EditText handle the key as well.
     */
    private boolean handleSearchKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    String queryKey = searchEdit.getText().toString().trim();
                    presenter.executeDefaultLoad(queryKey);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Stops before opening the dialog if any selected message is a file while the server forbids
     * sending files.
     */
    private void showClassifyDialog() {
        HashMap<String, ChatMessage> selectMapMsgs = adapter.getmSelectedChatMsgs();
        for (Map.Entry<String, ChatMessage> entry : selectMapMsgs.entrySet())
        {
            if("file".equals(entry.getValue().getType()) && !AppConfigManager.getInstance().isSupportFileSend()) {
                EventBusUtils.sendEvent(StringIds.forbidden_send_file);
                Log.w("AttachFileManageFragment", "forbidden send file");return ;
            }
        }
        // The classify list from MessageManager is sorted in place by its natural ordering before
        // it is shown in the shared dialog; an empty selection only shows a toast.
        if(selectMapMsgs.size() > 0) {//选中文件&服务器可以发文件
            View dialogView = LayoutInflater.from(hostContext).inflate(LayoutRes2.alert_dialog_with_title, null);
            ListView classifyListView = dialogView.findViewById(R.id.alert_dialog_with_title_listview);
            MiYunClassifyListAdapter miyunClassifyListAdapter = new MiYunClassifyListAdapter(hostContext);
            miyunClassifyListAdapter.setClickListener(this::onClassifyItemClick);
            ArrayList<AsimMiYunClassifyItem> classifyItemList =  MessageManager.getInstance().getClassifyItemList();
            Collections.sort(classifyItemList);
            miyunClassifyListAdapter.setData(classifyItemList);
            classifyListView.setAdapter(miyunClassifyListAdapter);
            toggleClassifyDialog(true, dialogView);
        }else {
            showToast(LocalizedStringUtil.getString(hostContext, StringIds.pls_choose_moving_file));
        }
    }

    /**
     * The tapped row's title view carries its AsimMiYunClassifyItem as the view tag.
     */
    private void onClassifyItemClick(View v) {
        View itemView = v.findViewById(R.id.miyun_classify_item_title);
        AsimMiYunClassifyItem itemValue = (AsimMiYunClassifyItem)itemView.getTag();
        moveSelectedToClassify(itemValue);
    }

    /**
     * Returns false and shows a toast at the first selected audio message; voice clips cannot be
     * forwarded from here.
     */
    private boolean checkNoAudioSelected() {
        HashMap<String, ChatMessage> selectMapMsgs = adapter.getmSelectedChatMsgs();
        for (String s : selectMapMsgs.keySet()) {
            ChatMessage msg = selectMapMsgs.get(s);
            if ("audio".equals(msg.getType())) {
                showToast(LocalizedStringUtil.getString(hostContext, StringIds.transmit_include_audio_msg));
                return false;
            }
        }
        return true;
    }

    /**
     * Inflates the progress layout with its hint text hidden and loops the voice animation while
     * the shared dialog is shown. Dismissing the dialog stops audio through onDialogDismissed;
     * reaching the end of playback runs deleteVoiceFile.
     */
    private void playVoice(String srcUri,int msgPos) {
        View progressLayout = LayoutInflater.from(hostContext).inflate(LayoutRes2.akey_progress_dialog_layout, null);
        Drawable progressDrawable = hostContext.getResources().getDrawable(DrawableRes2.burn_voice_play_anim);
        voiceAnimator = (AnimationDrawable) progressDrawable;
        voiceAnimator.setOneShot(false);
        TextView textView = progressLayout.findViewById(R.id.progress_diloag_hint_txt);
        textView.setVisibility(View.GONE);
        showLoadingDialog(true, progressLayout);
        playAudioFile(srcUri);
        // the played voice file is deleted once playback completes
        attachCompletionListener(c -> {
            deleteVoiceFile(srcUri,msgPos);
        });

    }

    /**
     * Leaves select mode and hides the action bar, then posts the file_select text as an
     * "articleTitle" value keyed by this class's name.
     */
    private void finishSelectMode() {
        adapter.setNeedShowSelect(false);
        bottomView.setVisibility(View.GONE);
        EventBusUtils.sendEvent(new TypedValueResult(AttachFileManageFragment.class.toString(), "articleTitle",
                LocalizedStringUtil.getString(hostContext,StringIds.file_select)));
    }

    /**
     * With nothing selected all four actions are disabled. Otherwise forwarding stays disabled
     * while presenter.isSelectOtherOnlyReadMsg() is true.
     */
    private void updateBottomButtons(int selectedMessageCount) {
        if(selectedMessageCount == 0) {
            deleteCacheView.setEnabled(false);
            clearView.setEnabled(false);
            transmitView.setEnabled(false);
            moveToClassifyView.setEnabled(false);
        }else {
            deleteCacheView.setEnabled(true);
            clearView.setEnabled(true);
            transmitView.setEnabled(!presenter.isSelectOtherOnlyReadMsg());
            moveToClassifyView.setEnabled(true);
        }
    }

    /**
     * Only SortByTimeDesc highlights the time row; any other sort type highlights the size row.
     */
    private void updateSortViews(TextView tvTimeSort, ImageView ivTimeSort, TextView tvSizeSort, ImageView ivSizeSort) {
        if(presenter.getSortType() == Akeychat.ResultSortType.SortByTimeDesc) {
            tvTimeSort.setSelected(true);
            ivTimeSort.setVisibility(View.VISIBLE);

            tvSizeSort.setSelected(false);
            ivSizeSort.setVisibility(View.GONE);
        }else {
            tvSizeSort.setSelected(true);
            ivSizeSort.setVisibility(View.VISIBLE);

            tvTimeSort.setSelected(false);
            ivTimeSort.setVisibility(View.GONE);
        }
        refreshSortText();
    }

    /** The time-sort row of the sort popup: closes the popup and sorts the list by time. */
    static void onTimeSortSelected(AttachFileManageFragment owner, PopupWindow popWindow, TextView tvTimeSort, ImageView ivTimeSort, TextView tvSizeSort, ImageView ivSizeSort, View clicked) {
        popWindow.dismiss();
        owner.applySortType(Akeychat.ResultSortType.SortByTimeDesc, tvTimeSort, ivTimeSort, tvSizeSort, ivSizeSort);
    }

    /**
     * The sort type is changed before the views are updated and the list reloaded, so both read
     * the new type; the reload keeps the current keyword.
     */
    private void applySortType(Akeychat.ResultSortType sortType, TextView tvTimeSort, ImageView ivTimeSort, TextView tvSizeSort, ImageView ivSizeSort) {
        presenter.changeSortType(sortType);
        updateSortViews(tvTimeSort, ivTimeSort, tvSizeSort, ivSizeSort);
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * Stops any running download of a selected message before its row is removed, then refreshes
     * the adapter once. The selection map is only read here, not cleared.
     */
    private void removeSelectedMessages() {
        HashMap<String, ChatMessage> selectMapMsgs = adapter.getmSelectedChatMsgs();
        for (String msgUniqueId : selectMapMsgs.keySet()) {
            if (DownloadFileManager.getInstance().isDownloading(msgUniqueId)) {
                DownloadFileManager.getInstance().stopDownloadingFile(msgUniqueId);
            }
            adapter.removeMessageByUid(msgUniqueId);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the picker, binds the host's right menu to onClickRightMenu, and asks the presenter
     * to move the selection into the chosen directory.
     */
    private void moveSelectedToClassify(AsimMiYunClassifyItem itemValue) {
        HashMap<String, ChatMessage> selectedMsgs =  adapter.getmSelectedChatMsgs();
        toggleClassifyDialog(false, null);
        Objects.requireNonNull(getActivity());
        View tv_right = getActivity().findViewById(R.id.select_or_cancel_tv);
        tv_right.setOnClickListener(this::onClickRightMenu);
        presenter.moveItemsToClassify(itemValue.getDirectoryId(),selectedMsgs);
    }

    private void refreshSortText() {
        if(presenter.getSortType() == Akeychat.ResultSortType.SortByTimeDesc) {
            sortText.setText(LocalizedStringUtil.getString(getContext(), StringIds.sort_by_time));
        }else {
            sortText.setText(LocalizedStringUtil.getString(getContext(), StringIds.sort_by_size));
        }
    }

    /**
     * Showing reuses the shared dialog, lets an outside tap close it, and stops audio on dismiss;
     * the animation starts after show. Hiding stops the animation before dismissing.
     */
    private void showLoadingDialog(final boolean show, View v) {
        if(popupDialog == null) {
            popupDialog = new AKeyDialog(hostContext);
        }
        if(show) {
            popupDialog.setView(v).setCanceledOnTouchOutside(true)
                    .setOnDismissListener(this::onDialogDismissed)
                    .show();
            if(voiceAnimator != null) {
                voiceAnimator.start();
            }
        }else {
            if(voiceAnimator != null) {
                voiceAnimator.stop();
            }
            popupDialog.dismiss();
        }

    }

    /**
     * The negative button carries the destructive "clear" action and the positive one "cancel";
     * both continue in onClearConfirmed and onClearCancelled.
     */
    private void showClearDialog() {
        AKeyDialog dialog = new AKeyDialog(hostContext);
        dialog.setTip(StringIds.file_clear_hint).setViewWidth(276).setMessageTextSize(14)
        .setPositiveTextSize(14).setNegativeTextSize(14)
        .setNegativeButton(LocalizedStringUtil.getString(hostContext,StringIds.clear), v -> onClearConfirmed(dialog, v), ColorRes2.gray_99);
        dialog.setPositiveButton(LocalizedStringUtil.getString(hostContext, StringIds.cancel),ColorRes2.dialog_color_blue_1, v -> onClearCancelled(dialog, v));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Rows leave the list first, then the presenter deletes: cloud mode uses deleteForAKCloud,
     * every other mode deleteForSingleOrGroupManage. The select label is reset to file_select.
     */
    private void onClearConfirmed(AKeyDialog dialog, View v) {
        dialog.dismiss();
        bottomView.setVisibility(View.GONE);
        Objects.requireNonNull(getActivity());
        TextView tvRight = getActivity().findViewById(R.id.select_or_cancel_tv);
        tvRight.setText(LocalizedStringUtil.getString(hostContext, StringIds.file_select));
        removeSelectedMessages();
        if (presenter.isAKCloud()) {
            presenter.deleteForAKCloud();
        } else {
            presenter.deleteForSingleOrGroupManage();
        }
        // The first argument is true when peerName has no locally known user.
        AkeyChatUtils.logGalneZaAction(UserManager.getInstance().getUserByNameFromLoacl(peerName) == null, peerName,
                AppAction.APP_ACTION_0);
    }

    /**
     * Clicking the remembered right menu toggles select mode through onClickRightMenu; if that
     * menu was never clicked nothing happens.
     */
    private void onClearCancelled(AKeyDialog dialog, View v) {
        dialog.dismiss();
        if (tvRight != null) {
            tvRight.performClick();
        }
    }

    /**
     * Hides the action bar and resets the label, then lets the presenter delete the local copies
     * of the selection.
     */
    private void deleteLocalSelected() {
        bottomView.setVisibility(View.GONE);
        Objects.requireNonNull(getActivity());
        TextView tvRight = getActivity().findViewById(R.id.select_or_cancel_tv);
        tvRight.setText(LocalizedStringUtil.getString(hostContext, StringIds.file_select));
        presenter.deleteLocal();
    }
    /**
     * Builds the long-press menu from four hide flags worked out from the message type, whether
     * its file is on the device, the presenter's mode and the user's role. Menu codes 13, 3, 4 and
     * 5 are matched in onMenuItemSelected.
     */
    private void showMessageMenu(ChatMessage msg) {
        if(msg == null) {
            Log.w("AttachFileManageFragment", "msg is null ,check your code"); return ;
        }
        ArrayList<MsgLongClickMenuItem> alList = new ArrayList<>();
        boolean hasAttachment = msg.getAttachment() != null;
        boolean hideDeleteCache = false, hideClear = false, hideMove = false, hideTransmit = false;
        // Forwarding is hidden for files when the server forbids sending them, and for any audio
        // message.
        if(("file".equals(msg.getType()) && !AppConfigManager.getInstance().isSupportFileSend())
                || "audio".equals(msg.getType())) {
            Log.w("AttachFileManageFragment", "server forbidden send file");
            hideTransmit = true;
        }
        if(hasAttachment) {
            // A missing local file counts as not downloaded except for images. In that case
            // forwarding is hidden in every listed mode, and delete-cache in every mode except
            // group manage.
            if(!FileUtil.checkPathValid(msg.getAttachment().getSrcUri()) && !"image".equals(msg.getType())) {
                // attachment is not on the device yet
                if (presenter.isAKCloud()) {
                    hideDeleteCache = true; hideTransmit = true;
                } else if (presenter.isSingleCheck()) {
                    hideDeleteCache = true; hideTransmit = true; hideClear = true; hideMove = true;
                } else if (presenter.isGroupCheck()) {
                    hideDeleteCache = true; hideTransmit = true;
                    hideClear = !presenter.isGroupOwnerOrManager();
                    hideMove = true;
                } else if (presenter.isGroupManage()) {
                    hideTransmit = true; hideMove = true;
                } else if (presenter.isSingleManage()) {
                    hideDeleteCache = true; hideTransmit = true; hideMove = true;
                }
            } else {
                // With the file on the device, cloud hides only delete-cache; single check hides
                // clear and move; group check hides move, and hides clear unless the user is owner
                // or manager; group manage hides move; single manage hides delete-cache and move.
                if (presenter.isAKCloud()) {
                    hideDeleteCache = true;
                } else if (presenter.isSingleCheck()) {
                    hideClear = true; hideMove = true;
                } else if (presenter.isGroupCheck()) {
                    hideClear = !presenter.isGroupOwnerOrManager();
                    hideMove = true;
                } else if (presenter.isGroupManage()) {
                    hideMove = true;
                } else if (presenter.isSingleManage()) {
                    hideDeleteCache = true; hideMove = true;
                }
            }
            // Messages for which JudgeReadMsgCantSave returns true never offer forwarding.
            if(UserManager.getInstance().JudgeReadMsgCantSave(msg)) {
                hideTransmit = true;
            }
        } else {
            // A message without an attachment has no cache to delete, but the other items follow
            // the flags above.
            hideDeleteCache = true;
        }
        if(UserManager.getInstance().getUserMe() != null) {
            Role role = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
            // The remote-destroy permission of the user's role matters only in non-cloud single
            // manage, matching the clear button rule in initViews.
            if(!presenter.isAKCloud() && presenter.isSingleManage()) {
                if (role != null) {
                    if (!role.isAllow_remote_destroy()) {
                        hideClear = true;
                    }
                }
            }
        }
        if(!hideMove) {
            alList.add(new MsgLongClickMenuItem(13,
                    LocalizedStringUtil.getString(hostContext, StringIds.miyun_classify_move)));
        }
        if(!hideDeleteCache) {
            alList.add(new MsgLongClickMenuItem(3,
                    LocalizedStringUtil.getString(hostContext, StringIds.delete_cache)));
        }
        if(!hideClear) {
            alList.add(new MsgLongClickMenuItem(4, LocalizedStringUtil.getString(hostContext, StringIds.clear)));
        }
        if(!hideTransmit) {
            alList.add(new MsgLongClickMenuItem(5, LocalizedStringUtil.getString(hostContext, StringIds.transmit)));
        }
        // With every item hidden no dialog is shown.
        if(alList.size() == 0) {
            Log.w("AttachFileManageFragment", "nothing menu do not display dialog"); return ;
        }
        MsgLongClickMenuAdapter menuAdapter = new MsgLongClickMenuAdapter(hostContext,alList);
        MaxHeightListView menuListView = new MaxHeightListView(hostContext);
        menuAdapter.setTextSize(15);
        menuListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        menuListView.setAdapter(menuAdapter);
        menuListView.setDivider(getResources().getDrawable(ColorRes2.transparent_absolute));
        menuListView.setDividerHeight(0);

        AKeyDialog dialog = new AKeyDialog(hostContext).setContentView(menuListView)
                                                            .setViewWidth(236)
                                                            .setCanceledOnTouchOutside(true);
        // Item taps pass the dialog and message along, so the handler can close the dialog and act
        // on this one message.
        menuListView.setOnItemClickListener((parent,view,containerPos,id) ->
                onMenuItemSelected(dialog, msg, parent, view, containerPos, id));
        dialog.setNegativeButton(LocalizedStringUtil.getString(hostContext,StringIds.cancel), v -> dismissDialogOnClick(dialog, v))
                .setNegativeTextSize(15).setViewWidth(276)
                .setNegativeTextColor(ColorRes2.dialog_color_blue_1);

        dialog.show();
    }

    /**
     * Items with op type -1 are ignored and leave the dialog open. Delete-cache, clear and move
     * first add the long-pressed message to the presenter's selection and then reuse the
     * multi-select paths.
     */
    private void onMenuItemSelected(AKeyDialog dialog, ChatMessage msg, AdapterView parent, View view, int containerPos, long id) {
        MsgLongClickMenuItem it = (MsgLongClickMenuItem) view.getTag();
        int type = it.getmOpType();
        Log.i("AttachFileManageFragment","which it:" + containerPos);
        if (type == -1) {
            return;
        }
        dialog.dismiss();
        switch (type) {
            case 3:
                presenter.addSelectedMessage(msg);
                deleteLocalSelected();
                break;
            case 4:
                presenter.addSelectedMessage(msg);
                showClearDialog();
                break;
            case 13:
                presenter.addSelectedMessage(msg);
                showClassifyDialog();
                break;
            case 5://转发
                // Forwarding a single message skips the selection and goes straight to
                // prepareTransmitMsg, after putting the message in MessageManager's temporary
                // store; select mode is closed afterwards.
                if (AppConfigManager.getInstance().isOffServerModel()) {
                    AkeyChatUtils.showServerOffDialog(getContext());
                    return;
                }
                //不需要检测，因为我们删除过的文件都不需要判断文件是否存在了
                msg.setNeedCheckWhetherMsgExist(false);
                MessageManager.addOneMsgIntoTmp(msg);
                AkeyChatUtils.prepareTransmitMsg(msg, getIBase().getActivity());
                finishSelectMode();
                break;
            default:
                break;
        }
    }

    private static void dismissDialogOnClick(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Shares popupDialog with the voice playback view; hiding dismisses whatever content it
     * currently shows.
     */
    private void toggleClassifyDialog(boolean show, View v) {
        if(popupDialog == null) {
            popupDialog = new AKeyDialog(hostContext);
        }
        if(show) {
            popupDialog.setView(v).setCanceledOnTouchOutside(true)
                    .show();
        }else {
            popupDialog.dismiss();
        }
    }

    /**
     * Runs when playback completes: stops audio, closes the playback dialog, deletes the local
     * clip and marks the visible row as not downloaded. Exceptions from the deletion or the row
     * update are logged and not rethrown.
     */
    private void deleteVoiceFile(String srcUri, int dataPost) {
        stopAudio();
        showLoadingDialog(false, null);
        try {
            FileUtil.deleteFile(srcUri);
            AttachFileManageAdapter.ViewHolder viewHolder = getViewHolderByPos(dataPost);
            if (viewHolder != null) {
                viewHolder.getFileDownloadState().setText(LocalizedStringUtil.getString(hostContext, StringIds.undownload));
                viewHolder.getFileDownloadState().setTextColor(getResources().getColor(ColorRes2.un_download));
            }
        } catch (Exception e) {
            Log.w("AttachFileManageFragment", "delete file " + srcUri + " failed");
            AkeyChatUtils.logException(e);
        }

    }

    private void onDialogDismissed(DialogInterface dialog) {
        stopAudio();
    }

    /**
     * Opens the attachment's source path with openFileUnfied; a null message is ignored.
     */
    protected void openFile(ChatMessage chatMessage) {
        if (chatMessage == null)
            return;
        String path = chatMessage.getAttachment().getSrcUri();
        AkeyChatUtils.openFileUnfied(getActivity(),path,chatMessage);
    }

    /**
     * Returns null when the host activity does not implement ActivityCallback.
     */
    @Override
    public IBaseActivity getIBase() {
        Activity currentActivity = getActivity();
        if(currentActivity instanceof ActivityCallback){
            return ((ActivityCallback) currentActivity).getIBaseActivity();
        }
        return null;
    }

    @Override
    public String getInputtedKeyword() {
        return searchEdit.getText().toString().trim();
    }

   /**
    * Maps an adapter position to the holder of its on-screen row. Example: position 5 with one
    * header is list item 6; with items 4 to 10 visible it is child 2. Position -1 or a row outside
    * the visible range yields null.
    */
   public AttachFileManageAdapter.ViewHolder getViewHolderByPos(int pos) {
        if(pos != -1) {
            int targetNeedVisibleItem = pos;
            if (listView.getHeaderViewsCount() > 0) {
                targetNeedVisibleItem = targetNeedVisibleItem + listView.getHeaderViewsCount();
            }
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (targetNeedVisibleItem <= lastVisiblePosition && targetNeedVisibleItem >= firstVisiblePosition) {
                int wantShowViewIndex = targetNeedVisibleItem - firstVisiblePosition;
                if (wantShowViewIndex >= 0) {
                    Object tag = listView.getChildAt(wantShowViewIndex).getTag();
                    if (tag instanceof AttachFileManageAdapter.ViewHolder) {
                        return (AttachFileManageAdapter.ViewHolder) tag;
                    }
                }
            }
        }
        return null;
    }

    /**
     * While the popup is open the list is pushed down by sort_pop_layout_height, so the popup does
     * not cover it; dismissal resets the top margin to 0.
     */
    protected void showSortPopup() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                listView.getLayoutParams();
        Objects.requireNonNull(getContext());
        lp.topMargin = getContext().getResources().getDimensionPixelSize(DimenRes.sort_pop_layout_height);
        listView.setLayoutParams(lp);

        View view = getLayoutInflater().inflate(LayoutRes2.sort_pop_layout, null);
        View timeSort = view.findViewById(R.id.rl_time_sort);
        TextView tvTimeSort = view.findViewById(R.id.tv_time_sort);
        ImageView ivTimeSort = view.findViewById(R.id.iv_time_sort);
        View sizeSort = view.findViewById(R.id.rl_size_sort);
        TextView tvSizeSort = view.findViewById(R.id.tv_size_sort);
        ImageView ivSizeSort = view.findViewById(R.id.iv_size_sort);

        updateSortViews(tvTimeSort, ivTimeSort, tvSizeSort, ivSizeSort);

        // Both rows close the popup before applySortType reloads the list with the chosen order.
        PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        timeSort.setOnClickListener(v -> {
            popWindow.dismiss();
            applySortType(Akeychat.ResultSortType.SortByTimeDesc, tvTimeSort, ivTimeSort, tvSizeSort, ivSizeSort);
        });
        sizeSort.setOnClickListener(v -> {
            popWindow.dismiss();
            applySortType(Akeychat.ResultSortType.SortBySizeDesc, tvTimeSort, ivTimeSort, tvSizeSort, ivSizeSort);
        });

        popWindow.setTouchable(true);
        popWindow.setOnDismissListener(() -> {
            lp.topMargin = 0;
            listView.setLayoutParams(lp);
        });

        popWindow.setOutsideTouchable(true);
        // An empty BitmapDrawable background together with outside-touchable lets a tap outside
        // close the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindow.setAnimationStyle(0);
        popWindow.showAsDropDown(sortLayout, 0, 0);
    }
    /**
     * Only on-screen rows are scanned; the first row whose message has the event message's unique
     * id gets its file icon refreshed, and the scan stops there.
     */
    public void handleThumbLoadOverEvent(ThumbDownloadOverEvent event) {
        int childCount = listView.getChildCount();
        for(int count =0;count< childCount;count++) {
            View childAt = listView.getChildAt(count);
            View fileView = childAt.findViewById(R.id.file_view);
            Object tag = fileView.getTag(R.id.file_view);
            if(tag instanceof ChatMessage) {
                ChatMessage msg = (ChatMessage) tag;
                if(msg.getUniqueId().equals(event.getMsg().getUniqueId())) {
                    ImageView imageImageView = childAt.findViewById(R.id.file_icon_img);
                    GlideImageManager.getInstance().refreshFileIcon(msg,imageImageView,false);
                    Log.i("AttachFileManageFragment","we find it and update it");
                    break;
                }
            }
        }
    }
    /**
     * Only request code 20 with RESULT_OK is handled: the selected messages are forwarded to the
     * chosen targets. A selected file while the server forbids sending files ends select mode with
     * a toast and forwards nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) return;
        if (requestCode == 20) {
            ArrayList<ChatMessage> list = new ArrayList<>();
            HashMap<String, ChatMessage> selectMapMsgs = adapter.getmSelectedChatMsgs();
            boolean isMultiForWard = data.getBooleanExtra("message_forwarding", false);
            for (String uniqueId : selectMapMsgs.keySet()) {
                ChatMessage chatMessage = selectMapMsgs.get(uniqueId);
                if (chatMessage != null) {
                    if("file".equals(chatMessage.getType()) && !AppConfigManager.getInstance().isSupportFileSend()) {
                        getIBase().showToast(StringIds.forbidden_send_file);
                        finishSelectMode();return ;
                    }
                    list.add(chatMessage);
                }
            }
            // Forwarding into an existing group checks each message with
            // checkSendMessagePermission; any result other than "C-S-M-P" is shown as a toast and
            // stops the whole forward.
            if (isMultiForWard) {
                Log.i("AttachFileManageFragment", "Existing group Chat With Forward msg");
                Intent intent = new Intent(hostContext, GroupChatActivity.class);
                intent.putExtra("message.prop.chattype", "group");
                String targetUserName = data.getStringExtra("aim_group");
                for (IMMessage m : list) {
                    String result = AkeyChatUtils.checkSendMessagePermission(targetUserName, "group", m.getType(), m.getDestroy());
                    if (!"C-S-M-P".equals(result)) {//消息是否能被发送
                        getIBase().showToast(result);
                        return;
                    }
                }
                intent.putExtra("aim_group", targetUserName);
                intent.putParcelableArrayListExtra("message.im.key.array", list);
                intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                startActivity(intent);
            } else {
                // An empty target list forwards nothing. One target opens a single chat after the
                // same per-message check; otherwise, when the result has no group name under
                // "ucg-n", a new group is created with the targets and the messages.
                ArrayList<String> targetUserNames = data.getStringArrayListExtra("aim_user_list");
                if (targetUserNames != null && targetUserNames.size() == 0) {
                    return;
                }
                if (targetUserNames != null && targetUserNames.size() == 1) {
                    for (IMMessage m : list) {
                        String result = AkeyChatUtils.checkSendMessagePermission(targetUserNames.get(0), "single", m.getType(), m.getDestroy());
                        if (!"C-S-M-P".equals(result)) {//消息是否能被发送
                            getIBase().showToast(result);
                            return;
                        }
                    }
                    Intent intent = new Intent(hostContext, ChatActivity.class);
                    intent.putExtra("message.prop.chattype", "single");
                    intent.putExtra("aim_user", targetUserNames.get(0));
                    intent.putParcelableArrayListExtra("message.im.key.array", list);
                    intent.putExtra("start_mode_key", AKeyManager.isSecurity());
                    startActivity(intent);
                } else {
                    Log.i("AttachFileManageFragment","Create group Chat With Forward msg");
                    String groupName = data.getStringExtra("ucg-n");
                    if (TextUtils.isEmpty(groupName)) {
                        if (!(getActivity() instanceof ActivityCallback)) {
                            Log.w("AttachFileManageFragment", "illegal activity");
                            return;
                        }
                        ActivityCallback activity = (ActivityCallback) getActivity();
                        new CreateGroupTask(activity.getIBaseActivity(), targetUserNames,true,list).execute("CreateGroup");
                    }
                }
            }
            // Reached after a forward has been started, and also when a group name was given and
            // nothing was started; either way select mode is closed.
            finishSelectMode();
        }
    }

    /**
     * Toggles select mode from the host's right menu and remembers that view for later
     * performClick calls. Entering disables the bottom buttons, since nothing is selected yet.
     */
    public void onClickRightMenu(View v) {
        tvRight = (TextView) v;
        if(adapter == null) {
            return ;
        }
        if (adapter.isNeedShowSelect()) {
            tvRight.setText(LocalizedStringUtil.getString(hostContext, StringIds.file_select));
            bottomView.setVisibility(View.GONE);
            adapter.setNeedShowSelect(false);
        } else {
            tvRight.setText(LocalizedStringUtil.getString(hostContext, StringIds.file_cancel));
            bottomView.setVisibility(View.VISIBLE);
            adapter.setNeedShowSelect(true);
            updateBottomButtons(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Arguments are read before initViews because the presenter is constructed from them; the
     * fragment is registered on EventBus after its views exist and unregistered in onDestroyView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = getActivity();
        hostContext = getActivity();
        Bundle args = getArguments();
        purpose = args.getString("purpose");
        peerName = args.getString("with");
        sessionId = args.getString("session_id");
        directoryId = args.getLong("directory_id");
        View root = inflater.inflate(LayoutRes2.fragment_attach_file_manage, container, false);
        initViews(root);
        EventBusUtils.register(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        if(searchObserver != null && !searchObserver.isDisposed()) {
            searchObserver.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
    }

    /**
     * Delivered on the main thread; shows or hides the forward button according to the event's
     * allow flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowStatus allow) {
        if(transmitView != null) {
            if (allow.getAllow()) {
                transmitView.setVisibility(View.VISIBLE);
            } else {
                transmitView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles select mode through the remembered right-menu view; nothing happens before that view
     * has been clicked.
     */
    @Override
    public void onlyRefreshSelectView() {
        if(tvRight != null) {
            tvRight.performClick();
        }
    }

    /**
     * Removes rows by the unique ids in the JSON array; an entry that cannot be read as a string
     * is skipped and the rest are still removed, followed by one refresh.
     */
    public void reMoveObject(JsonArrayHolder holder) {
        JSONArray mJob = holder.array;
        if(mJob == null) {
            Log.d("AttachFileManageFragment", "mJob is null ,so return");return ;
        }
        for(int count=0,length=mJob.length();count<length;count++) {
            try {
                String s = mJob.getString(count);
                adapter.removeMessageByUid(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshIsNeedSelect(boolean isNeedSelect) {
        adapter.setNeedShowSelect(isNeedSelect);
    }

    /**
     * Shows the count passed in by the presenter using the bracketed-number string.
     */
    @Override
    public void refreshMiyunClassifyTitle(long classifyItemListLength) {
        countView.setText(LocalizedStringUtil.getString(hostContext,StringIds.left_bracket_number_right_bracket,classifyItemListLength));
    }

    /**
     * Reloads from the first page with the current keyword.
     */
    public void refreshView4NewData() {
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * Toggles select mode through the right menu, then reloads with the current keyword so deleted
     * items disappear.
     */
    @Override
    public void refreshViewAfterDeleteFiles() {
        if(tvRight != null) {
            tvRight.performClick();
        }
        presenter.executeDefaultLoad(presenter.getCurrentKeyword());
    }

    /**
     * size is the number of selected messages; it decides which bottom buttons are enabled.
     */
    @Override
    public void refreshViewAfterSelectItem(int containerPos, int size) {
        adapter.notifyDataSetChanged();
        updateBottomButtons(size);
    }

    /**
     * Broadcasts the destroyed message ids with the purpose under "name" and the chat type, using
     * the action AppConstants.buckGalneZaAction.
     */
    @Override
    public void sendBroadcast(String type, String purpose, ArrayList<String> uniqueIds) {
        Intent intent = new Intent(AppConstants.buckGalneZaAction);
        intent.putExtra("name", purpose);
        intent.putExtra("message.prop.type.chat", type);
        intent.putStringArrayListExtra("destroy_msgs_id_list_key", uniqueIds);
        hostContext.sendBroadcast(intent);
    }

    // status: 1 loading more, 2 load complete, 3 nothing found
    @Override
    public void setLoadStatus(int status, String hint) {
        // Any other status value changes nothing, and before notifyDataSetChanged has created the
        // footer no text is set.
        if (status == 1) {
            if(footerView != null) {
                footerView.setText(LocalizedStringUtil.getString(hostContext, StringIds.loading));
            }
        } else if (status == 2) {
            if(footerView != null) {
                footerView.setText(LocalizedStringUtil.getString(hostContext, StringIds.load_complete));
            }
        } else if (status == 3) {
            if(footerView != null) {
                // Without a hint the plain nothing_files1 text is shown; with one, the hint is
                // formatted into nothing_files2.
                if (TextUtils.isEmpty(hint))
                    footerView.setText(LocalizedStringUtil.getString(hostContext, StringIds.nothing_files1));
                else {
                    String noFileStr = String.format(LocalizedStringUtil.getString(hostContext, StringIds.nothing_files2)
                            , hint);
                    footerView.setText(noFileStr);
                }
            }
        }
    }

    @Override
    public void showLoading(boolean show) {
        // The dialog is created on first use and reused; when shown it cannot be cancelled, so the
        // presenter must call this again with false to close it.
        if (pd == null) {
            pd = new AKeyPGDialog(hostContext);
        }
        if (show) {
            pd.setHintText(LocalizedStringUtil.getString(hostContext, StringIds.load_group_ing));
            pd.setCancelable(false);
            pd.show();
        } else {
            pd.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        // Null or empty messages are dropped; the rest are posted as a ToastEvent on EventBus
        // rather than shown here.
        if(!TextUtils.isEmpty(message)) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(message));
        }
    }

    @Override
    public void showToast(int resId) {
        showToast(LocalizedStringUtil.getString(getContext(),resId));
    }

    /**
     * After the adapter refreshes, the list and sort bar are shown, the loading footer is added
     * once and reused, and the count shows the presenter's current and total counts as "x/x".
     */
    @Override
    public void notifyDataSetChanged() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView.getCount() >= 0) {
            listView.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() == 0) {
                if(footerView == null) {
                    footerView = (TextView) LayoutInflater.from(hostActivity).inflate(LayoutRes2.bottom_loading_txt, listView, false);
                }
                listView.addFooterView(footerView, null, false);
            }
            sortLayout.setVisibility(View.VISIBLE);
            countView.setText(LocalizedStringUtil.getString(hostContext, StringIds.x_slash_x, presenter.getCurrentCount(), presenter.getTotalCount()));
        }else {
            sortLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }
}
