/*
 * Serves a caller-owned list of fragments to a ViewPager through FragmentStatePagerAdapter and
 * lets callers drop a page by index.
 */
package im.ui.view;

import ak.im.utils.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {
    String tag = "TabsAdapter";
    /**
     * Held by reference and returned as-is by getFragmentList, so outside changes show up in the
     * pager.
     */
    private List<Fragment> fragments;

    public FragmentTabsAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragmentList() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Valid indexes are 0 to size - 1; with 3 fragments, index 3 is logged and ignored. Removal
     * does not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void removeItem(int index){
        if(fragments == null)
            Log.w(tag,"tab is null");
        else if(index < 0 || index > fragments.size() -1){
            Log.w(tag,"index is illegal");
        }else {
            fragments.remove(index);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page count as gone on notifyDataSetChanged, so the pager
        // fetches pages from the list again and reflects removals.
        return PagerAdapter.POSITION_NONE;
    }
}
