/*
 * Shows an article list in a pager that holds one ArticleListFragment, with a back title that
 * closes the screen. onCreate sets the layout and calls init. init first goes through any
 * fragments the fragment manager already holds, then builds the pager. The activity closes itself
 * when an EmptyFlowMarker event arrives on the main thread and channels are no longer supported.
 */
package ak.im.ui.activity;

import ak.im.event.EmptyFlowMarker;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import app.fragment.ArticleListFragment;
import app.res.LayoutRes2;
import app.res.ViewIds;
import im.ui.view.FragmentTabsAdapter;
import im.ui.view.NonSwipeableViewPager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleListActivity extends SwipeBackActivity {
    TextView titleBackText;
    RelativeLayout mainHead;
    RecyclerView voteOpList;
    NonSwipeableViewPager viewPager;
    FragmentTabsAdapter pagerAdapter;

    private void onBackClick(View view) {
        finish();
    }

    private void init() {
        titleBackText = (TextView) findViewById(ViewIds.tv_title_back);
        titleBackText.setOnClickListener(this::onBackClick);
        voteOpList = (RecyclerView) findViewById(ViewIds.rv_vote_op_list);
        mainHead = (RelativeLayout) findViewById(ViewIds.main_head);
        // handle fragments left over from a previous instance
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Goes through the fragments the fragment manager already holds, logging each one and
        // opening a removal transaction for it.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                Log.w("ArticleListActivity", "we will remove old fragment:" + fragment);
                getSupportFragmentManager().beginTransaction().remove(fragment);
            }
            Log.i("ArticleListActivity", "this for check whether fragment count is 0");
        } else
            Log.w("ArticleListActivity", "there is nothing old fragment");

        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        mFragmentList.add(new ArticleListFragment());
        viewPager = (NonSwipeableViewPager) findViewById(ViewIds.viewpager_layout);
        // Keeps every page alive off screen. With the single fragment, the limit is 1.
        viewPager.setOffscreenPageLimit(mFragmentList.size());
        // Swiping is turned off, so pages change only from code.
        viewPager.setSwipe(false);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutRes2.activity_article_list_layout);
            ArticleListActivity.this.init();
        } catch (Exception e) {
            // A setup failure is only printed here, and the activity stays open.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker m) {
        // Closing happens only when the channel support check fails. Otherwise the event is
        // ignored.
        if (!AppConfigManager.isSupportChannel()) {
            Log.w("ArticleListActivity", "not support channel any more so finish activity");
            finish();
        }
    }
}
