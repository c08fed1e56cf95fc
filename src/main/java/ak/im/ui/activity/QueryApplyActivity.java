/*
 * Application lookup screen in the presenter style. onCreate builds ApplyInfoPresenterImpl with
 * this screen as its view and starts the query; the presenter then calls back into the view
 * methods. A successful result fills the adapter and shows either the list or the empty message. A
 * failure shows the empty message and the query button, which repeats the query with the same
 * extras.
 */
package ak.im.ui.activity;

import ak.im.R;
import ak.im.adapter.ApplyItemView;
import ak.im.module.ApplyItem;
import ak.im.presenter.ApplyInfoPresenter;
import ak.im.presenter2.ApplyInfoPresenterImpl;
import ak.im.utils.LocalizedStringUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.StringIds;
import app.res.ViewIds;

import im.ui.view.ApplyInfoAdapter;

import java.util.ArrayList;

/**
 * Lists the account applications filed with the phone number and ID number that
 * AccountApplyActivity passes as "phone_key" and "id_key". The query runs when the screen opens;
 * after a failure the query button runs it again.
 */
public class QueryApplyActivity extends SwipeBackActivity implements ApplyItemView {
    private RecyclerView applyList;
    private TextView noResultView;
    private View queryButton;
    private ApplyInfoAdapter adapter;
    private ApplyInfoPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_apply);
        presenter = new ApplyInfoPresenterImpl(this);
        // Nothing in this class calls initView, yet the refresh methods use the fields it sets, so
        // it must have run before any refresh arrives.
        presenter.queryApplyInfo(getPhone(), getID());
    }

    @Override
    public void initView() {
        TextView title = findViewById(ViewIds.tv_title_back);
        title.setText(LocalizedStringUtil.getString(this, StringIds.apply_info_query));
        title.setOnClickListener(v -> finish());
        applyList = findViewById(ViewIds.rv_apply_info);
        applyList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ApplyInfoAdapter(this, new ArrayList<>());
        applyList.setAdapter(adapter);
        noResultView = findViewById(ViewIds.no_result);
        queryButton = findViewById(ViewIds.btn_query);
        queryButton.setOnClickListener(v -> presenter.queryApplyInfo(getPhone(), getID()));
    }

    @Override
    public String getID() {
        String id = getIntent().getStringExtra("id_key");
        // A missing ID becomes an empty string, while a missing phone is passed on as null.
        return id == null ? "" : id;
    }

    @Override
    public String getPhone() {
        return getIntent().getStringExtra("phone_key");
    }

    @Override
    public void refreshUIAfterQuerySuccess(ArrayList<ApplyItem> orgs) {
        adapter.refresh(orgs);
        // Visibility follows the adapter's count after refresh. For example, an empty result shows
        // only the no-result view and hides the query button.
        boolean empty = adapter.getItemCount() == 0;
        applyList.setVisibility(empty ? View.GONE : View.VISIBLE);
        noResultView.setVisibility(empty ? View.VISIBLE : View.GONE);
        hideOperationView();
    }

    @Override
    public void refreshUIAfterQueryFailed() {
        applyList.setVisibility(View.GONE);
        noResultView.setVisibility(View.VISIBLE);
        displayOperationView();
    }

    @Override
    public void displayOperationView() {
        queryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOperationView() {
        queryButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Tells the presenter the screen is ending, before the activity's own teardown runs.
        presenter.destroy();
        super.onDestroy();
    }
}
