/*
 * Hosts the enterprise address book: a pager holding an AddressBookFragment and, when no purpose
 * extra is given, a PublicGroupFragment, with two tabs whose icons and the back-text title follow
 * the selected page. onCreate runs init, which binds the views and creates the presenter. The
 * pages are built later, from onResume through switchView, and pagesLoaded makes sure this happens
 * only once. Tab clicks and the pager listener both go through selectPage, which records lastIndex
 * and calls doChange to update the title. The user and group totals shown in the title come in
 * through the public setters.
 */
package ak.im.ui.activity;

import ak.im.adapter.HintDialogView;
import ak.im.flavor.FlavorConfigKt;
import ak.im.presenter.AddressBookPresenter;
import ak.im.presenter2.PrivacySwitchPresenterImpl;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.OrganizationManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.ApprovalView;
import im.ui.view.FragmentTabsAdapter;
import im.ui.view.NonSwipeableViewPager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends SwipeBackActivity implements ApprovalView, HintDialogView {
    private TextView backText = null;
    private ImageView addressBookTabIcon;
    private ImageView publicGroupTabIcon;
    private LinearLayout addressBookTab;
    private LinearLayout publicGroupTab;
    private TextView addressBookTabText;
    private TextView publicGroupTabText;
    private View navigationTabLayout;
    /**
     * Counts shown in brackets after the title of page 0 and page 1. They are appended only when
     * greater than zero.
     */
    private long totalUsers, totalGroups;
    private AKeyDialog hintDialog;
    private AddressBookPresenter presenter;
    /**
     * Last position passed to setTitleByCurentFragment. It stays unchanged in select mode, because
     * that method returns early.
     */
    private int currentIndex;
    /**
     * Starts at -1 so that the first selectPage(0) differs from it and doChange sets the title.
     */
    private int lastIndex = -1;
    private PublicGroupFragment publicGroupFragment;
    private FragmentTabsAdapter pagerAdapter;
    private boolean initialized;
    private NonSwipeableViewPager viewPager;
    /**
     * Once true, it blocks all later retitling, so the select_user title set in initFragments
     * stays.
     */
    private boolean selectMode = false;
    private Fragment currentFragment;
    private String purpose;
    /**
     * Set at the very start of initFragments, so only the first onResume builds the pages.
     */
    private boolean pagesLoaded;
    /**
     * Read from the intent. When true, onPause clears UserManager's selected-user list each time
     * the screen goes to the background.
     */
    private boolean clearSelectedUser;
    /**
     * Reads the intent extras, builds the page list and attaches it to the pager. It needs init to
     * have run first, because it writes to backText and navigationTabLayout.
     */
    private void initFragments() {
        pagesLoaded = true;
        List<Fragment> fragments = new ArrayList<>();
        String group_simplename = null;
        Intent intent = getIntent();
        if(intent!=null) {
            purpose = intent.getStringExtra("purpose");
            clearSelectedUser = intent.getBooleanExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", false);
            group_simplename = intent.getStringExtra("group_simplename");
        }
        // Plain browsing needs no purpose and at least one organization. The else branch also runs
        // when purpose is empty but there are no organizations; if an intent is present, that case
        // switches to select mode too.
        if (TextUtils.isEmpty(purpose) && OrganizationManager.getInstance().getOrganizationSize()>0) {
            currentFragment = new AddressBookFragment();
            ((AddressBookFragment) currentFragment).mode = purpose;
        }else {
            currentFragment = new AddressBookFragment();
            Bundle bundle = new Bundle();
            if (intent != null){
                selectMode = true;
                backText.setText(LocalizedStringUtil.getString(context, StringIds.select_user));
                List<String> forbiddenList = intent.getStringArrayListExtra("forbidden_list");
                bundle.putStringArrayList("forbidden_list",(ArrayList<String>) forbiddenList);
                bundle.putBoolean("radioMode",intent.getBooleanExtra("radioMode",false));
                // -1 is passed on when the caller gives no maximum count.
                bundle.putInt("EXTRA_INT_MAX_COUNT",intent.getIntExtra("EXTRA_INT_MAX_COUNT",-1));
                bundle.putString("hint_prefix",intent.getStringExtra("hint_prefix"));
            }
            currentFragment.setArguments(bundle);
            ((AddressBookFragment) currentFragment).mode = purpose;
            if(intent!=null)
            ((AddressBookFragment) currentFragment).departmentId = intent.getLongExtra("org_id_key", -1);
            ((AddressBookFragment) currentFragment).groupSimpleName = group_simplename;
        }
        fragments.add(currentFragment);
        // The public group page and the tab strip are added only when there is no purpose. In that
        // case the pager holds two pages; otherwise only index 0 exists.
        if (TextUtils.isEmpty(purpose)) {
            publicGroupFragment = new PublicGroupFragment();
            fragments.add(publicGroupFragment);
            navigationTabLayout.setVisibility(View.VISIBLE);
        }
        viewPager = (NonSwipeableViewPager) findViewById(ViewIds.viewpager_layout);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps lastIndex and the title in step when the pager itself reports a page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the address book page. Because lastIndex is still -1, this call sets the title
        // and icons unless the activity is in select mode.
        selectPage(0);
    }

    private void onAddressBookTabClick(View view) {
        selectPage(0);
    }

    private void onPublicGroupTabClick(View view) {
        // Index 1 exists only when the public group page was added.
        selectPage(1);
    }

    /**
     * Binds the views, wires the tab and back clicks, and sets a default title that initFragments
     * or setTitleByCurentFragment can later replace.
     */
    private void init() {
        presenter = new PrivacySwitchPresenterImpl(this);
        navigationTabLayout = findViewById(ViewIds.enterprise_address_book_navigation_tab_layout);
        addressBookTabIcon = (ImageView) findViewById(ViewIds.tab_address_book_tv);
        publicGroupTabIcon = (ImageView) findViewById(ViewIds.tab_public_group_tv);
        addressBookTab = (LinearLayout) findViewById(ViewIds.ll_tab_address_book);
        publicGroupTab = (LinearLayout) findViewById(ViewIds.ll_tab_address_group);
        addressBookTabText = (TextView) findViewById(ViewIds.tv_address_book);
        publicGroupTabText = (TextView) findViewById(ViewIds.tv_address_group);
        addressBookTab.setOnClickListener(this::onAddressBookTabClick);
        publicGroupTab.setOnClickListener(this::onPublicGroupTabClick);
        backText = (TextView) findViewById(ViewIds.tv_title_back);
        backText.setText(LocalizedStringUtil.getString(context, StringIds.enterprise_address_book));
        backText.setOnClickListener(this::onBackClick);
        if(!initialized) {
            initialized = true;
        }
        // On the brit flavor, the tab captions are made visible next to the icons.
        if(FlavorConfigKt.isFlavor("brit")){
            addressBookTabText.setVisibility(View.VISIBLE);
            publicGroupTabText.setVisibility(View.VISIBLE);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Does nothing except log a warning if it is called before initFragments has created the
     * pager.
     */
    private void selectPage(int ui) {
        if (viewPager == null) {
            Log.w("AddressBookActivity", "mlayout is null");
            return;
        }
        viewPager.setCurrentItem(ui);
        // lastIndex is updated only after doChange, so doChange compares against the previous page
        // and retitles only on a real change.
        doChange(lastIndex, ui);
        lastIndex = ui;
    }

    @Override
    public void dimissHintDialog() {
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
    }

    @Override
    public void doChange(int lastIndex, int i) {
        if (lastIndex != i) {
            setTitleByCurentFragment(i);
        }
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public TextView getmBackTxt() {
        return backText;
    }

    public int getmCurrentIndex() {
        return currentIndex;
    }

    public long getmTotalGroups() {
        return totalGroups;
    }

    public long getmTotalUsers() {
        return totalUsers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // requestWindowFeature must come before setContentView. Any exception during setup is
            // logged and the activity closes.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.enterprise_address_book_activity);
            init();
        } catch (Exception e) {
            Log.i("AddressBookActivity", " onCreate");
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only callers that asked for it through the intent extra have the shared selection
        // cleared.
        if (clearSelectedUser)
            UserManager.getInstance().clearSelectedUserList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds the pages. Later resumes only refresh the switch state and
        // dismiss the hint dialog.
        switchView();
    }

    /**
     * Example: on page 0 with totalUsers 12, the title is the address_book string followed by the
     * bracket string formatted with 12. With totalUsers 0, it is just the address_book string.
     * Under the set_department purpose, no base title string is fetched.
     */
    public void setTitleByCurentFragment(int position) {
        if (selectMode)
            return;
        String title = null;
        // Recorded before the switch, so any other position still updates currentIndex but changes
        // neither the title nor the icons.
        currentIndex = position;
        switch (position) {
            case 0://address book
                title = "set_department".equals(purpose)?null:LocalizedStringUtil.getString(context, StringIds.address_book);
                if (totalUsers > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(LocalizedStringUtil.getString(context, StringIds.left_bracket_number_right_bracket, totalUsers));
                    backText.setText(sb.toString());
                } else {
                    backText.setText(title);
                }
                // Icon variant 2 marks the selected tab and variant 1 marks the other one.
                addressBookTabIcon.setImageResource(DrawableRes2.public_user_2);
                publicGroupTabIcon.setImageResource(DrawableRes2.public_group_1);
                break;
            case 1://public group
                title = "set_department".equals(purpose)?null:LocalizedStringUtil.getString(context, StringIds.public_group);
                if (totalGroups > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title);
                    sb.append(LocalizedStringUtil.getString(context, StringIds.left_bracket_number_right_bracket, totalGroups));
                    backText.setText(sb.toString());
                } else {
                    backText.setText(title);
                }
                addressBookTabIcon.setImageResource(DrawableRes2.public_user_1);
                publicGroupTabIcon.setImageResource(DrawableRes2.public_group_2);
                break;
        }
    }

    public void setmCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setmTotalGroups(long totalGroups) {
        this.totalGroups = totalGroups;
    }

    public void setmTotalUsers(long totalUsers) {
        this.totalUsers = totalUsers;
    }

    @Override
    public void showHintDialog() {
        // Creates the dialog on the first call and reuses it afterwards. dimissHintDialog closes
        // it if it exists.
        if (hintDialog == null) {
            hintDialog = new AKeyDialog(this);
        }
    }

    @Override
    public void showToastMessage(String message) {
        getIBaseActivity().showToast(message);
    }

    @Override
    public void switchView() {
        AppConfigManager.getInstance().getPublicSwitch();
        dimissHintDialog();
        if(!pagesLoaded){
            initFragments();
        }
    }
}
