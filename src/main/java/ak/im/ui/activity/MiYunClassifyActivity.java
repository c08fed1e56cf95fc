/*
 * Shows a list of classification directories and lets the user open, add, rename or delete them.
 * Each server operation goes to a presenter, which reports back through the MiyunView callbacks.
 * onCreate builds the title bar, list and add button, then shows the loading dialog and queries
 * the classifications. onResume re-queries capacity and, only in security mode, reloads the list
 * from MessageManager. Menus and name dialogs share one AKeyDialog field and one set of name
 * widget fields, so only the most recently inflated dialog is targeted by the tips and confirm
 * handlers.
 */
package ak.im.ui.activity;

import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.MiYunClassifyListAdapter;
import im.ui.view.ActivityUtils;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.StringUtils;
import ak.im.utils.TimeUtils;
import ak.view.AKeyDialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ak.im.presenter.MiYunClassifyPresenter;
import ak.im.presenter2.MiYunClassifyPresenterImpl;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.adapter.MiyunView;

public class MiYunClassifyActivity extends SwipeBackActivity implements MiyunView {
    private RelativeLayout headLayout;
    private TextView backTitleView;
    private ListView classifyListView;
    private MiYunClassifyListAdapter classifyAdapter;
    private MiYunClassifyPresenter presenter;
    /**
     * Created lazily by setDialogVisible and reused for the long-press menu, the add dialog and
     * the rename dialog; showing a new view replaces the previous content.
     */
    private AKeyDialog dialog;

    /**
     * These three fields are assigned each time showAddDialog or showModifyDialog inflates a
     * dialog, and stay null until then.
     */
    private EditText nameEdit;
    private TextView nameCheckTip;
    private Button addNameButton;

    private View addClassifyButton;

    private void onAddClick(View view){
        showAddDialog();
    }

    private void onItemClick(View view){
        // The row's title view carries its item as a tag; a row whose title has no tag yields null
        // here.
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) view.findViewById(ViewIds.miyun_classify_item_title).getTag();
        openCloudDriver(item);
    }

    private boolean onItemLongClick(View view){
        AsimMiYunClassifyItem item = (AsimMiYunClassifyItem) view.findViewById(ViewIds.miyun_classify_item_title).getTag();
        return showItemMenu(item);
    }

    private void onBackClick(View view){
        finish();
    }

    private void onDeleteItem(AsimMiYunClassifyItem item,View view){
        deleteClassify(item.getDirectoryId());
    }

    private void onModifyItem(AsimMiYunClassifyItem item,View view){
        showModifyDialog(item.getDirectoryId());
    }

    private void modifyClassify(String name,long id){
        showLoading(true);
        // The name dialog is dismissed before the request so the user cannot confirm twice while
        // the loading dialog is up.
        setDialogVisible(false,null);
        presenter.modifyMiyunClassify(name,id);
    }

    /**
     * update the views style
     */
    private void updateSecurityStyle() {
        // Outside security mode the add button is disabled as well as restyled; because this also
        // runs from onResume, the button follows mode changes made while the screen was in the
        // background.
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backTitleView.setBackgroundResource(DrawableRes2.sec_title_selector);
            addClassifyButton.setEnabled(true);
        } else {
            addClassifyButton.setEnabled(false);
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backTitleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private boolean showItemMenu(AsimMiYunClassifyItem item) {
        // Directory ids below 100 cannot be deleted or renamed; for example id 5 only shows a
        // toast, while id 100 opens the menu. Returning true consumes the long press in both
        // cases.
        if (item.getDirectoryId() < 100){
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.miyun_classify_can_not_delete));
            return true;
        }

        View v = LayoutInflater.from(this).inflate(LayoutRes2.miyun_classify_long_click_dialog,null);

        v.findViewById(ViewIds.miyun_classify_long_click_delete).setOnClickListener(view -> onDeleteItem(item, view));
        v.findViewById(ViewIds.miyun_classify_long_click_modify).setOnClickListener(view -> onModifyItem(item, view));

        // The delete and modify lambdas capture this item, so each menu acts on the row that was
        // long-pressed.
        setDialogVisible(true,v);
        return true;
    }

    private void setDialogVisible(boolean b, View v) {
        // Hiding before any dialog exists still creates one and dismisses it, which is why callers
        // may pass a null view when b is false.
        if (dialog == null) {
            dialog = new AKeyDialog(this);
        }
        if (b) {
            dialog.setView(v)
                    .setCanceledOnTouchOutside(true)
                    .show();
        } else {
            dialog.dismiss();
        }
    }

    @SuppressLint("CheckResult")
    private void init() {
        initTitleBar();
        initListView();
        initAddButton();
        // Runs after the init helpers because it reads headLayout, backTitleView and
        // addClassifyButton, which they assign.
        updateSecurityStyle();

        TextView searchText = (TextView)findViewById(ViewIds.search_text);
        // TYPE_NULL makes the search field non-editable, so touching it only navigates.
        searchText.setInputType(InputType.TYPE_NULL);
        // A single tap emits several touch events (down, up and so on), and each would open the
        // root driver. throttleFirst keeps only the first event in any 1000 ms window.
        RxView.touches(searchText).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe((t)->{
            onSearchTouch(t);
        });

        findViewById(ViewIds.ll_search).setOnClickListener(v -> onSearchClick(v));
    }

    private void createClassify(String name){
        showLoading(true);
        setDialogVisible(false,null);
        presenter.createMiyunClassify(name);
    }

    private void showAddDialog() {
        // Inflates a fresh view each time and overwrites the shared name fields; the new
        // NameTextWatcher starts with its own throttle counters.
        View view = LayoutInflater.from(this).inflate(LayoutRes2.miyun_add_classify_dialog, null);    //布局转换
        nameEdit = (EditText) view.findViewById(ViewIds.miyun_add_name_et);
        nameCheckTip = (TextView) view.findViewById(ViewIds.miyun_add_name_check_tip);
        addNameButton = (Button) view.findViewById(ViewIds.miyun_add_name_btn);

        nameEdit.addTextChangedListener(new NameTextWatcher());

        addNameButton.setOnClickListener(v -> onAddConfirm(v));

        setDialogVisible(true, view);
    }

    private void openCloudDriver(AsimMiYunClassifyItem item) {
        // Opens the chosen directory by id with false as the last flag; openRootCloudDriver uses
        // -1 and true instead.
        AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(),
                "ak_cloud_check", UserManager.getInstance().getUserMe().getJID(),item.getDirectoryId(),false);
        //去掉跳转动画
        this.overridePendingTransition(0, 0);
    }

    private void deleteClassify(long id){
        showLoading(true);
        setDialogVisible(false,null);
        presenter.deleteMiyunClassify(id);
    }

    private void showModifyDialog(long dir_id){
        // Closes the long-press menu first, since the rename dialog reuses the same dialog object.
        setDialogVisible(false,null);
        View view = LayoutInflater.from(this).inflate(LayoutRes2.miyun_add_classify_dialog, null);    //布局转换
        ((TextView)view.findViewById(ViewIds.miyun_add_title)).setText(getText(StringIds.miyun_classify_modify));
        nameEdit = (EditText) view.findViewById(ViewIds.miyun_add_name_et);
        addNameButton = (Button) view.findViewById(ViewIds.miyun_add_name_btn);
        nameCheckTip = (TextView) view.findViewById(ViewIds.miyun_add_name_check_tip);

        nameEdit.addTextChangedListener(new NameTextWatcher());

        // dir_id is captured here, so confirming renames the directory whose menu opened this
        // dialog.
        addNameButton.setOnClickListener(v -> onModifyConfirm(dir_id, v));

        setDialogVisible(true, view);
    }

    private void openRootCloudDriver(){
        User user = UserManager.getInstance().getUserMe();
        // When there is no current user, nothing is opened.
        if (user != null){
            AkeyChatUtils.startCloudDriverActivity(getIBaseActivity(),
                    "ak_cloud_check", user.getJID(),-1L,true);
        }
    }

    private void initAddButton() {
        addClassifyButton = findViewById(ViewIds.add_miyun_classify);
        addClassifyButton.setOnClickListener(v -> onAddClick(v));
    }

    private void initListView() {
        classifyListView = (ListView) findViewById(ViewIds.mi_yun_classify_list);
        classifyAdapter = new MiYunClassifyListAdapter(this);

        //setup listener
        classifyAdapter.setClickListener(v -> onItemClick(v));

        // Long presses are routed through showItemMenu, which always returns true.
        classifyAdapter.setLongClickListener(v -> onItemLongClick(v));

        classifyListView.setAdapter(classifyAdapter);
    }

    private void initTitleBar() {
        headLayout = (RelativeLayout) findViewById(ViewIds.main_head);
        backTitleView = (TextView) findViewById(ViewIds.tv_title_back);
        backTitleView.setText(LocalizedStringUtil.getString(this,StringIds.back));
        backTitleView.setOnClickListener(v -> onBackClick(v));
    }

    private void onAddConfirm(View v){
        // Trims the text, so the name sent matches the one NameTextWatcher validated.
        String name = nameEdit.getText().toString().trim();
        createClassify(name);
    }

    private void onModifyConfirm(long dir_id,View v){
        String name = nameEdit.getText().toString().trim();
        modifyClassify(name,dir_id);
    }

    /**
     * Declares Exception because it runs inside the RxJava Consumer passed to subscribe in init.
     */
    private void onSearchTouch(MotionEvent event) throws Exception {
        Log.w("MiYunClassifyActivity","check on touch:"+event.getAction());
        openRootCloudDriver();
    }

    private void onSearchClick(View v){
        openRootCloudDriver();
    }

    /**
     * override activity defined animation.
     */
    @Override
    public void finish() {
        super.finish();
        // Disables the exit transition, matching the zero animation used when opening a directory.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.mi_yun_classify);
        presenter = new MiYunClassifyPresenterImpl(this);
        init();

        getIBaseActivity().setBackText(StringIds.back);

        // The loading dialog is shown before the query.
        showLoading(true);
        presenter.queryMiyunClassify();
    }

    @Override
    protected void onDestroy() {
        presenter.destory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.queryMiyunCapacity();
        updateSecurityStyle();
        if (AKeyManager.isSecurity()){
            classifyListView.setVisibility(View.VISIBLE);
            // The list is copied because refreshListView sorts in place, so the manager's own list
            // keeps its order.
            refreshListView(new ArrayList<>(MessageManager.getInstance().getClassifyItemList()));
        }else {
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            classifyListView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshListView(ArrayList<AsimMiYunClassifyItem> items) {
        // Sorts by the items' natural ordering, changing the caller's list.
        Collections.sort(items);
        classifyAdapter.setData(items);
        classifyAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshMiyunCapacity(Map.Entry<Long,Long> entry) {
        Log.i("MiYunClassifyActivity","curr capacity:"+entry+" max cap:"+entry.getValue());
        // Both values negative means no limit. For example, (-1, -1) shows the no-limit text,
        // while (1024, 2048) shows the two formatted sizes joined by " / ". If only one value is
        // negative, the formatted branch still runs.
        if (entry.getKey() < 0 && entry.getValue() < 0){
            getIBaseActivity().setRightText(LocalizedStringUtil.getString(context, StringIds.no_limit));
        }else {
            String used = ActivityUtils.getShowCapacity(entry.getKey());
            String all = ActivityUtils.getShowCapacity(entry.getValue());
            getIBaseActivity().setRightText(used + " / " + all);
        }
    }

    @Override
    public void refreshNameCheckTips(boolean show, String content) {
        // May be called before any name dialog has been opened, when the tip view is still null.
        if (nameCheckTip == null){
            Log.w("MiYunClassifyActivity","name check tip view not init");
            return;
        }
        // show=true reports an invalid name: the confirm button is disabled and greyed and the
        // message is shown. false restores the button and hides the tip while keeping its space.
        if (show){
            addNameButton.setBackgroundResource(DrawableRes2.light_green_button);
            addNameButton.setEnabled(false);
            nameCheckTip.setText(content);
            nameCheckTip.setVisibility(View.VISIBLE);
        }else {
            addNameButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
            addNameButton.setEnabled(true);
            nameCheckTip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading(boolean b) {
        if (b) {
            getIBaseActivity().showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.load_group_ing),false);
        } else {
            getIBaseActivity().dismissPGDialog();
        }
    }

    /**
     * Validates the typed name and throttles the server-side name check.
     */
    class NameTextWatcher implements TextWatcher{
        /**
         * Minimum interval in milliseconds between server name checks while changes keep arriving.
         */
        private long time = 500;    //500ms
        /**
         * Number of skipped changes after which a check is forced, however little time has passed.
         */
        private int count = 3;
        private int this_count = 0;
        /**
         * Starts at construction time, so the first valid change inside the 500 ms window is
         * counted rather than sent.
         */
        private long last_check_time = TimeUtils.getCurDateLong();
        public NameTextWatcher(){}


        public int getCount() {
            return count;
        }

        public NameTextWatcher setCount(int count) {
            this.count = count;
            return this;
        }

        public long getTime() {
            return time;
        }

        public NameTextWatcher setTime(long time) {
            this.time = time;
            return this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = s.toString().trim();

            // Empty is tested first, then length over 48 characters after trimming, and anything
            // else failing checkString gets the illegal-name message.
            if (StringUtils.isEmptyString(name) || !StringUtils.checkString(name) || name.length() > 48){
                if (StringUtils.isEmptyString(name)){
                    refreshNameCheckTips(true, LocalizedStringUtil.getString(context, StringIds.miyun_classify_name_not_null));
                }else if (name.length() > 48){
                    refreshNameCheckTips(true, LocalizedStringUtil.getString(context, StringIds.miyun_classify_name_too_long));
                }else {
                    refreshNameCheckTips(true, LocalizedStringUtil.getString(context, StringIds.miyun_classify_name_illegal));
                }
            }else {

                // The local tip is cleared before the server check; the check may show it again
                // later through refreshNameCheckTips.
                refreshNameCheckTips(false, null);

                long this_check_time = TimeUtils.getCurDateLong();
                Log.d("MiYunClassifyActivity","this time:"+TimeUtils.getFullDate(this_check_time)
                        +" last time:"+TimeUtils.getFullDate(last_check_time)+
                        " this count:"+this_count+" last count:"+this.count);
                // With count 3 and time 500, after a check at t=0, changes at 100, 200 and 300 ms
                // raise this_count to 1, 2 and 3. The change at 400 ms finds 3 >= 3, so it sends a
                // check and resets both the counter and the timestamp.
                if (this_count >= this.count || this_check_time >= last_check_time + time){
                    this_count = 0;
                    last_check_time = this_check_time;
                    presenter.checkNameValidity(s.toString().trim());
                }else {
                    this_count++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
