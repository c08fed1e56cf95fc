/*
 * Shows an organization tree one level at a time and hands the chosen node back over EventBus.
 * OrgSelectPresenterImpl loads levels, starting with queryOrgs(null), and reports through
 * refreshViewAfterQuerySuccess or refreshViewAfterQueryFailed. Tapping a row with children loads
 * that level; a row without children, or the confirm bar with a checked row, goes to chooseOrg.
 * chooseOrg turns away null and virtual nodes, then posts a ChooseDepartmentEvent when purpose is
 * "choose_department" or else an OrganizationRef of TYPE_DEPARTMENT, and finishes.
 */
package ak.im.ui.activity;

import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.AKeyManager;
import im.ui.view.OrganizationSelectAdapter;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ak.im.event.ChooseDepartmentEvent;
import ak.im.event.OrganizationRef;

import ak.im.presenter.OrgSelectPresenter;

import ak.im.presenter2.OrgSelectPresenterImpl;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.adapter.OrganizationListView;

import java.util.ArrayList;

public class OrganizationSelectActivity extends SwipeBackActivity implements OrganizationListView {
    private TextView backBtn;
    private RecyclerView recyclerView;
    private OrganizationSelectAdapter orgAdapter;
    private View emptyView;
    private OrgSelectPresenter orgPresenter;
    private String TAG = "OrganizationSelectActivity";
    private View ensureLayout;
    private TextView selectedOrgView;
    private String purpose;

    /**
     * Callback for the presenter, which closes this screen through it.
     */
    @Override
    public void finishActivity() {
        this.finish();
    }

    /**
     * The bar shows the department display name of the row that was just checked.
     */
    private void showSelectedOrg(OrganizationBean org) {
        ensureLayout.setVisibility(View.VISIBLE);
        selectedOrgView.setText(org.getmDepartmentDisplayName());
    }

    private void chooseOrg(OrganizationBean org) {
        if (org == null) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.invalid_ip_org));
            return;
        }
        if (org.isVirtual()) {
            getIBaseActivity().showToast(LocalizedStringUtil.getString(context, StringIds.forbidden_choose_org));
            return;
        }
        // Any other purpose, including none, posts an OrganizationRef instead, which the edit
        // screen listens for.
        if ("choose_department".equals(purpose)) {
            ChooseDepartmentEvent orgEvt = new ChooseDepartmentEvent(org);
            EventBusUtils.sendEvent(orgEvt);
        } else {
            OrganizationRef ref = new OrganizationRef(org, null);
            // Set to TYPE_DEPARTMENT because the edit screen ignores refs of any other level.
            ref.level = OrganizationRef.TYPE_DEPARTMENT;
            EventBusUtils.sendEvent(ref);
        }
        finish();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            purpose = intent.getStringExtra("purpose");
        }
        recyclerView = findViewById(ViewIds.organization_recycler_view);
        ensureLayout = findViewById(ViewIds.select_ensure_layout);
        emptyView = findViewById(ViewIds.empty_view);
        selectedOrgView = findViewById(ViewIds.selected_org_txt);
        backBtn = findViewById(ViewIds.back_btn);
        backBtn.setOnClickListener(this::onBackButtonClick);
        findViewById(ViewIds.back_root).setOnClickListener(this::onBackRootClick);
        findViewById(ViewIds.ensure_choose_org).setOnClickListener(this::onEnsureClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orgPresenter = new OrgSelectPresenterImpl(this, this);
        // A null parent asks the presenter for the top level.
        orgPresenter.queryOrgs(null);
        applyTitleTheme();
    }

    private void hideSelectedOrg() {
        ensureLayout.setVisibility(View.GONE);
    }

    /**
     * The two back controls call different presenter methods: handleBack for the button,
     * handleOrgBack for the root view.
     */
    private void onBackButtonClick(View v) {
        orgPresenter.handleBack();
    }

    private void onBackRootClick(View v) {
        orgPresenter.handleOrgBack();
    }

    private void onEnsureClick(View v) {
        // Nothing happens until a level has loaded and a row has been checked.
        if (this.orgAdapter == null) {
            return;
        }
        OrganizationBean selectedOrg = orgAdapter.getSelectedOrg();
        if (selectedOrg == null) {
            return;
        }
        chooseOrg(selectedOrg);
    }

    private void onItemClick(View v) {
        Object o = v.getTag();
        if (o instanceof OrganizationBean) {
            OrganizationBean org = (OrganizationBean) o;
            // A row with child ids opens that level instead of being chosen.
            if (org.getChildIds().size() > 0) {
                orgPresenter.queryOrgs(org);
            } else {
                chooseOrg(org);
            }
        }
    }

    private void onCheckBoxClick(View cbv) {
        Object o = cbv.getTag();
        if (!(o instanceof OrganizationBean)) {
            Log.w(TAG, "o is not org ");
            return;
        }

        // The adapter stores the row position under the checkbox_img tag key next to the bean in
        // the plain tag.
        int position = (Integer) cbv.getTag(ViewIds.checkbox_img);
        // The check state flips: an unchecked row becomes checked and shows the confirm bar, a
        // checked one is unchecked and hides it.
        boolean isSelected = !orgAdapter.isSelected(position);
        orgAdapter.setSelected(position, isSelected);
        if (isSelected) showSelectedOrg((OrganizationBean) o);
        else hideSelectedOrg();
    }

    private void applyTitleTheme() {
        View rl = findViewById(ViewIds.title_layout);
        View backRootView = findViewById(ViewIds.back_root);
        if (AKeyManager.isSecurity()) {
            rl.setBackgroundColor(this.getResources().getColor(ColorRes2.sec_title_unpress));
            backBtn.setBackgroundResource(DrawableRes2.sec_title_selector);
            backRootView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            rl.setBackgroundColor(this.getResources().getColor(ColorRes2.unsec_title_unpress));
            backBtn.setBackgroundResource(DrawableRes2.unsec_title_selector);
            backRootView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.organization_select_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release what it holds before the activity goes away.
        orgPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void refreshViewAfterQueryFailed() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void refreshViewAfterQuerySuccess(ArrayList<OrganizationBean> orgs) {
        getIBaseActivity().dismissPGDialog();
        if (orgs == null) {
            Log.w(TAG, "illegal list");
            return;
        }
        for (OrganizationBean o : orgs) {
            Log.i(TAG, "org name:" + o.getDisplayName() + ",priority:" + o.getmPriority());
        }
        // An empty level shows the empty view and returns early, so the adapter keeps its previous
        // data.
        if (orgs.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter and its listeners are set up once for the first level; later levels only
        // swap its data.
        if (this.orgAdapter == null) {
            orgAdapter = new OrganizationSelectAdapter(orgs, this, 0);
            orgAdapter.setmItemClickListener(this::onItemClick);
            orgAdapter.setCheckBoxListener(this::onCheckBoxClick);
            recyclerView.setAdapter(orgAdapter);
        } else {
            orgAdapter.setData(orgs);
            orgAdapter.notifyDataSetChanged();
        }

    }
}
