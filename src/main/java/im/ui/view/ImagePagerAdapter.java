/*
 * ViewPager adapter over a fixed list of ready-made ImageViews, one per page. instantiateItem adds
 * the page's view to the container and returns that same view as the page key. This is why
 * isViewFromObject compares by identity and destroyItem can remove a page by position.
 */
package im.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> pages;
	
	public ImagePagerAdapter(ArrayList<ImageView> pages) {
		this.pages = pages;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
