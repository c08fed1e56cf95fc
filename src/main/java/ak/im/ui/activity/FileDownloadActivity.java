/*
 * Screen with two DownloadFragment pages, created with type 0 and type 1, shown in a view pager
 * with its own tab bar. init builds the pager and the tab listeners, then opens the page named by
 * the DEFAULT_FRAGMENT extra. Tab clicks and pager page changes both go through selectPage, which
 * moves the pager and restyles the tabs through doChange and setTab. The title bar style follows
 * AKeyManager.isSecurity; it is reapplied on resume and whenever the key status broadcast arrives
 * while the screen is started. The more button asks for confirmation, then deletes all download
 * records off the main thread and clears the second page.
 */
package ak.im.ui.activity;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.DownloadFileManager;
import im.ui.view.ApprovalView;
import im.ui.view.FragmentTabsAdapter;
import im.ui.view.NonSwipeableViewPager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.AppConstants;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

/**
 * 文件下载
 */
public class FileDownloadActivity extends SwipeBackActivity implements ApprovalView {

    private TextView mTitleBack;
    private ImageView moreButton;


    /**
     * Registered in onStart and unregistered in onStop, so key status broadcasts restyle the title
     * only while the screen is started.
     */
    private BroadcastReceiver mRefreshTitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleStyle();
        }
    };
    private View mTitle;

    FragmentTabsAdapter pagerAdapter;
    private NonSwipeableViewPager viewPager;
    TextView tab1Text;
    View tab1Indicator;
    TextView tab2Text;
    View tab2Indicator;
    DownloadFragment downloadFragment;
    /**
     * Page 1. Its list is the one cleared after a confirmed delete of all records.
     */
    DownloadFragment recordFragment;
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Last page passed to selectPage. doChange compares against it, so tabs are restyled only when
     * the page really changes. It starts at 0, so an initial DEFAULT_FRAGMENT of 0 runs
     * doChange(0, 0) and leaves the tab views in their layout state.
     */
    int currentPage = 0;
    int currentTab = 0;

    private void init(){
        // Defaults to 0, the type 0 page, when the extra is absent.
        int fragmentFlag = getIntent().getIntExtra("DEFAULT_FRAGMENT", 0);

        mTitleBack = findViewById(ViewIds.tv_title_back);
        moreButton = findViewById(ViewIds.iv_other_op);
        moreButton.setOnClickListener(v -> onMoreClick(v));
        mTitle = findViewById(ViewIds.main_head);
        mTitleBack.setOnClickListener(v -> onBackClick(v));
        viewPager = findViewById(ViewIds.viewpager_layout);
        downloadFragment = new DownloadFragment();
        downloadFragment.setType(0);
        recordFragment = new DownloadFragment();
        recordFragment.setType(1);
        fragments.add(downloadFragment);
        fragments.add(recordFragment);
        viewPager = findViewById(ViewIds.viewpager_layout);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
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
        tab1Text = findViewById(ViewIds.tv_tab1);
        tab1Indicator = findViewById(ViewIds.v_tab1_indicator);
        tab2Text = findViewById(ViewIds.tv_tab2);
        tab2Indicator = findViewById(ViewIds.v_tab2_indicator);
        findViewById(ViewIds.ll_tab1).setOnClickListener(v -> onTab1Click(v));
        findViewById(ViewIds.ll_tab2).setOnClickListener(v -> onTab2Click(v));
        // Runs last because selectPage needs the pager, and setTab needs the tab views and the
        // more button found above.
        selectPage(fragmentFlag);
    }

    private void onMoreClick(View v){
        showDeleteDialog();
    }

    private void onBackClick(View v){
        finish();
    }

    private void onTab1Click(View v){
        selectPage(0);
    }

    private void onTab2Click(View v){
        selectPage(1);
    }


    /**
     * Runs as the confirm action of the alert from showDeleteDialog. It closes the dialog before
     * the delete starts.
     */
    private void onDeleteConfirmed(View v){
        getIBaseActivity().dismissAlertDialog();
        // The delete runs on an io thread and the record list is cleared on the main thread. Any
        // emitted value clears it, because the Boolean is not inspected. Errors go to
        // ResultObserver's own onError.
        DownloadFileManager.getInstance().deleteDownloadRecordWithRX(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        recordFragment.clearDownloadRecord();

                    }
                });
    }

    private void refreshTitleStyle() {
        if (AKeyManager.isSecurity()) {
            mTitle.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            mTitleBack.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            mTitle.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            mTitleBack.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreButton.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * The null guard covers calls made before init has found the pager. For example, on page 0 a
     * tab2 click calls doChange(0, 1), which runs setTab(1), and then stores 1 as currentPage.
     */
    private void selectPage(int position) {
        if (viewPager == null) {
            Log.w("FileDownloadActivity", "mlayout is null");
            return;
        }
        viewPager.setCurrentItem(position);
        doChange(currentPage, position);
        currentPage=position;
    }

    private void showDeleteDialog(){
        getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringIds.delete_all_download_records), this::onDeleteConfirmed);
    }

    @Override
    public void doChange(int currentPos, int aimPos) {
        if (currentPos!=aimPos){
            setTab(aimPos);
        }
    }

    /**
     * The no-title feature is requested before super.onCreate and setContentView, because window
     * features must be requested before content is added. Any exception during setup is printed
     * and not rethrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_file_download_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed on every resume because the receiver is unregistered while stopped, so a status
        // change made in that time is picked up here.
        refreshTitleStyle();
    }


    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter refreshTitleIntentFilter = new IntentFilter();
        refreshTitleIntentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, mRefreshTitleReceiver, refreshTitleIntentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mRefreshTitleReceiver);
        super.onStop();
    }

    /**
     * Colors the selected tab's text and shows only its indicator. The more button is made visible
     * on both tabs. A position other than 0 or 1 only updates currentTab.
     */
    public void setTab(int pos)
    {
        currentTab = pos;
        switch (pos)
        {
            case 0:

                AkeyChatUtils.setTextColor(tab1Text, ColorRes2.download_tab_selected);
                AkeyChatUtils.setTextColor(tab2Text, ColorRes2.download_tab_unselect);

                tab1Indicator.setVisibility(View.VISIBLE);
                tab2Indicator.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                AkeyChatUtils.setTextColor(tab1Text, ColorRes2.download_tab_unselect);
                AkeyChatUtils.setTextColor(tab2Text, ColorRes2.download_tab_selected);

                tab1Indicator.setVisibility(View.INVISIBLE);
                tab2Indicator.setVisibility(View.VISIBLE);

                moreButton.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }
}
