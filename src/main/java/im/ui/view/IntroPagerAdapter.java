/*
 * Pages an intro screen. For each position it takes the pre-built view at the same index, fills
 * its two text lines and background image from the matching IntroItem, and adds the view to the
 * pager. The page count comes from pages, so views must hold at least that many entries. The view
 * itself is returned as the key that isViewFromObject and destroyItem use.
 */
package im.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.res.ViewIds;

import java.util.List;

/**
 * 介绍页面ViewPager使用的PageAdapter
 *
 */
public class IntroPagerAdapter extends PagerAdapter {

	List<View> views;
    List<IntroItem> pages;
    public IntroPagerAdapter(List<View> views, List<IntroItem> pages) {
        this.views = views;
        this.pages = pages;
    }
    
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object here is the view that instantiateItem returned, so it can be removed
		// directly.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		IntroItem introItem = pages.get(position);
        View view = views.get(position);
        TextView one = (TextView) view.findViewById(ViewIds.one);
        TextView two = (TextView) view.findViewById(ViewIds.two);
        ImageView background = (ImageView) view.findViewById(ViewIds.background);
        one.setText(introItem.getTopString());
        two.setText(introItem.getBottomString());
        background.setImageResource(introItem.getSourceId());
        container.addView(view);
        return view;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

}
