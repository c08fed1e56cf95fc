/*
 * Hosts three fragments in a ViewPager through FragmentListPagerAdapter and checks which of them
 * have views as the current page moves. With ViewPager's default offscreen limit of one, page 0
 * and its neighbour are created at first and page 2 is not. After a jump to page 2, page 0 lies
 * more than one page away and loses its view, and the new page receives the user-visible hint.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentListPagerAdapterTest {

    /**
     * Public and static with a no-argument constructor so the fragment manager can instantiate it;
     * it shows the name taken from its arguments.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(getContext());
            tv.setText(getArguments().getString("name"));
            return tv;
        }
    }

    /**
     * The label travels in the arguments Bundle, which is where onCreateView reads it back.
     */
    private static Fragment page(String name) {
        Fragment f = new PageFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        f.setArguments(args);
        return f;
    }

    /** Tabs of fragments in a pager: the shown page and its neighbour get their views, the shown
     *  one is marked visible to the user, and a page left far behind loses its view. */
    @Test
    public void fragmentPagesFollowThePager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id before pages are added, since the fragment manager places fragment
        // views into a container found by id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        List<Fragment> tabs = new ArrayList<>(List.of(page("chats"), page("contacts"), page("me")));
        pager.setAdapter(new FragmentListPagerAdapter(activity.getSupportFragmentManager(), tabs));

        assertEquals("chats", ((TextView) tabs.get(0).getView()).getText().toString());
        assertTrue(tabs.get(0).isResumed() && tabs.get(0).getUserVisibleHint());
        assertNotNull(tabs.get(1).getView());
        assertNull(tabs.get(2).getView());

        pager.setCurrentItem(2);
        assertNull(tabs.get(0).getView());
        assertTrue(tabs.get(2).getUserVisibleHint());
        assertFalse(tabs.get(1).getUserVisibleHint());
        // The page's view is added directly to the pager, not wrapped in another container.
        assertEquals(pager, tabs.get(2).getView().getParent());
    }
}
