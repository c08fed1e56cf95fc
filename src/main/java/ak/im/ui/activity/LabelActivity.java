/*
 * Lets the current user edit a list of text labels held in labelArray and shown through
 * LabelAdapter in a RecyclerView. init loads the user's labels, wires the buttons and creates the
 * UserLabelPresenter. Confirming the input appends a label, tapping a label pulls it back into the
 * input for editing, and the delete button removes one. Nothing is sent until Save, which passes
 * the whole array to the presenter, and success closes the page. A UserFlagState event for the
 * logged-in user reloads the list when its label string differs from currentLabel.
 */
package ak.im.ui.activity;

import app.res.ColorRes2;
import app.res.DimenRes;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import app.ui.adapter.LabelAdapter;

import ak.im.adapter.UpdateView;
import ak.im.event.UserFlagState;
import ak.im.module.LabelInfoBean;
import ak.im.module.User;
import ak.im.presenter.LabelUpdateView;
import ak.im.presenter2.UserLabelPresenter;
import ak.im.rx.NetworkUtils;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import im.ui.view.RecyclerViewItemDecoration;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**用户标签设置*/
public class LabelActivity extends SwipeBackActivity implements UpdateView{
    private RecyclerView labelRecyclerView;
    private LabelAdapter labelAdapter;
    private TextView backTextView = null;
    private TextView emptyView = null;
    private TextView confirmTextView = null;
    private LabelUpdateView labelPresenter;
    /**
     * Working copy of the labels. The adapter callbacks capture this same array, so edits made
     * through them change it in place.
     */
    JSONArray labelArray = new JSONArray();
    //正在编辑的标签， -1表示非编辑
    private int editingIndex = -1;

    private EditText inputEditText = null;

    //用户不断输入内容时，在这里判断内容，设置按钮颜色
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Greys the confirm button when the input is empty, or when five or more labels exist
            // and none is being edited. While a label is being edited (editingIndex not -1), the
            // limit is ignored and any non-empty text turns the button green.
            int labelSize = labelAdapter ==null?0:labelAdapter.getItemCount();
            if(TextUtils.isEmpty(inputEditText.getText())
                    || (labelSize>=5 && editingIndex == -1)){
                confirmTextView.setTextColor(ContextCompat.getColor(confirmTextView.getContext(), ColorRes2.gray_99));
            }else{
                confirmTextView.setTextColor(ContextCompat.getColor(confirmTextView.getContext(),ColorRes2.green_68));
            }
        }
    };

    /**
     * Label string as last loaded from the user record; compared against incoming updates to
     * decide whether to reload.
     */
    String currentLabel;//用来判断当前用户标签是否被修改过
    private void clearInput(){
        inputEditText.setText("");
        inputEditText.clearFocus();
    }

    private void setupListeners(){
        confirmTextView.setOnClickListener(this::onConfirmClicked);
    }


    private void onBackClicked(View v){
        finish();
    }

    private void onSaveClicked(View v){
        saveLabels();
    }

    private void onConfirmClicked(View v){
        getIBaseActivity().closeInput();
        if(!NetworkUtils.isNetWorkAvailable()) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.check_connection));
            return;
        }
        // labelCount is only a flag: 1 when the adapter already holds five or more labels. The
        // limit blocks new labels but not a label being edited.
        int labelCount = labelAdapter!=null && labelAdapter.getItemCount()>=5?1:0;
        if(labelCount != 0 && editingIndex == -1){
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.label_count_over_limit));
            return;
        }else{
            String inputContent = inputEditText.getText().toString().trim();
            if(TextUtils.isEmpty(inputContent)){
                getIBaseActivity().showToast(LocalizedStringUtil.getString(context,StringIds.input_a_visible_char_at_least));
                return;
            }else{
                // An edited label was already removed from the array when it was tapped, so adding
                // it here puts it back at the end rather than at its old position. The text is
                // trimmed, and whitespace-only input is rejected above.
                labelArray.add(inputContent);
                refreshLabelList(labelArray);
                clearInput();
                // Leaving edit mode restores the five-label limit for the next input.
                editingIndex = -1;
            }
        }
    }

    /**
     * For label taps the tag is a LabelInfoBean. Its content moves into the input and is removed
     * from the array by value, so when two labels share the same text, the first match is removed.
     * editingIndex takes the bean's index.
     */
    private void onLabelClicked(JSONArray inputArray, View v){
        if(v.getTag() instanceof LabelInfoBean){
            LabelInfoBean labelInfoBean = (LabelInfoBean) v.getTag();
            inputEditText.setText(labelInfoBean.getContent());
            editingIndex = labelInfoBean.getIndex();
            inputArray.remove(labelInfoBean.getContent());
            refreshLabelList(inputArray);
            inputEditText.requestFocus();
        }
    }

    /**
     * Here the tag is an Integer position; intValue() selects remove(int), so the label is deleted
     * by index rather than by value.
     */
    private void onLabelDeleteClicked(JSONArray inputArray, View v){
        if(v.getTag() instanceof Integer){
            inputArray.remove(((Integer)v.getTag()).intValue());
            refreshLabelList(inputArray);
        }
    }



    /**
     * Without a current user the page closes. Otherwise the array is cleared, refilled from the
     * user record and redrawn, and currentLabel is remembered for later comparison.
     */
    private void loadUserLabels(){
        User user = UserManager.getInstance().getUserMe();
        if(user == null){
            finish();
            return;
        }
        currentLabel = user.getLabel();
        labelArray.clear();
        labelArray.addAll(user.getLabelArray());
        refreshLabelList(labelArray);
    }

    /**
     * An empty array shows the empty view instead of the list. The adapter, its listeners, the
     * item decoration and the layout manager are set up only on the first non-empty call; later
     * calls only pass the new label list to addData.
     */
    private void refreshLabelList(JSONArray inputArray){
        if(inputArray.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            labelRecyclerView.setVisibility(View.GONE);
        }else{
            int len = inputArray.size();
            emptyView.setVisibility(View.GONE);
            labelRecyclerView.setVisibility(View.VISIBLE);
            ArrayList<String> labels = new ArrayList<>(inputArray.size());
            for(int i=0;i<len;i++){
                labels.add(inputArray.getString(i));
            }
            if(labelAdapter == null){
                labelAdapter = new LabelAdapter(this, true);
                labelAdapter.addData(labels);
                labelRecyclerView.setAdapter(labelAdapter);
                // These listeners keep the array passed in on this first call for the adapter's
                // lifetime.
                labelAdapter.setOnItemClickListener(v->onLabelClicked(inputArray,v));
                labelAdapter.setOnDeleteClickListener(v->onLabelDeleteClicked(inputArray,v));
                final RecyclerViewItemDecoration.Builder messageSplitItemDecBuilder = RecyclerViewItemDecoration.Builder.newBuilder();
                messageSplitItemDecBuilder.setColor(ColorRes2.white).
                    setHeight(8).
                    setMarginLeft(getResources().getDimensionPixelSize(DimenRes.label_item_ml)).
                        setMarginRight(getResources().getDimensionPixelSize(DimenRes.label_item_mr));
                final RecyclerViewItemDecoration messageSplitItemDec = new RecyclerViewItemDecoration(this,messageSplitItemDecBuilder.build());
                labelRecyclerView.addItemDecoration(messageSplitItemDec);
                labelRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            }else{
                labelAdapter.addData(labels);
            }
        }
    }

    private void saveLabels(){
        // Sends the full current array; the presenter reports back through handleUpdateSuccess or
        // handleUpdateFailed.
        labelPresenter.updateLabel(labelArray);
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    @Override
    public void handleUpdateSuccess() {
        finish();
    }

    @Override
    public void handleUpdateFailed(Throwable e) {

    }

    /**
     * Views must be found before loadUserLabels, which redraws the list and may finish the page.
     * The presenter is created after the labels are loaded.
     */
    protected void init() {
        EventBusUtils.register(this);
        backTextView = (TextView) findViewById(ViewIds.tv_title_back);
        emptyView = (TextView) findViewById(ViewIds.mTVEmpty);
        labelRecyclerView = (RecyclerView)findViewById(ViewIds.rv_labels);
        backTextView.setOnClickListener(this::onBackClicked);
        inputEditText = (EditText) findViewById(ViewIds.input_txt);
        confirmTextView = (TextView) findViewById(ViewIds.input_cfm_btn);
        Button saveBt = findViewById(ViewIds.btn_Save);
        saveBt.setOnClickListener(this::onSaveClicked);
        loadUserLabels();
        labelPresenter = new UserLabelPresenter(this);
        setupListeners();
        inputEditText.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_label_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus joined in init and dismisses any progress dialog still
        // showing.
        EventBusUtils.unregister(this);
        getIBaseActivity().dismissPGDialog();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlagState userUpdateEvent){
        //更新用户信息
        User changeUser = userUpdateEvent.user;
        if(changeUser == null)
            return;
        // Only updates about the logged-in account matter here.
        if(!AppConfigManager.getInstance().getUsername().equals(changeUser.getName())){
            return;
        }
        boolean needUpdate=true;
        String newLabel = changeUser.getLabel();
        // needUpdate stays true when exactly one of the old and new labels is null. When both are
        // null the method returns without a reload. When both are set, the strings are compared;
        // for example, old "a" and new "a" skip the reload.
        if(!(currentLabel == null && newLabel != null) && !(currentLabel != null && newLabel == null)){
            if(currentLabel == null){
                return;
            }
            needUpdate = !currentLabel.equals(newLabel);
        }

        if(needUpdate){
            loadUserLabels();
        }
    }
}
