package com.galnovan;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovan.uiaction.FPUIActionRunnable;

import java.util.ArrayList;
import java.util.Map;

/**Special view. A pagesLayout view is used to align children views in a pageable container.**/
public class FPPagesLayout extends FrameLayout {

	private ViewPager pager;
	private Context context;
	private FPView manipulator;
	private PagesAdapter adapter;
	private LinearLayout indicatorsLayout;
	private static int selectedColor = 0xffeeeeee;
	private static int inactiveColor = 0xff909090;

	/**Special view. A pagesLayout view is used to align children views in a page.**/
	public FPPagesLayout(Context context) {
		super(context);
		pager = new ViewPager(context);

		this.context = context;
		manipulator = new FPView(this);
		adapter = new PagesAdapter();
		pager.setAdapter(adapter);
		this.addView(pager);

		// Load the dots.
		FPPagesLayout wrapper = (FPPagesLayout)LayoutInflater.from(context).inflate(R.layout.view_pager_item, this, true);
		indicatorsLayout = (LinearLayout)wrapper.findViewById(R.id.viewPagerCountDots);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Do nothing.
			}

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to inactive, then only the dot for the selected page is
				// highlighted. This needs one dot per page, in the same order.
				int childCount = indicatorsLayout.getChildCount();
				for (int i = 0; i < childCount; ++i) {
					CircleView circle = (CircleView)indicatorsLayout.getChildAt(i);
					circle.setTextColor(inactiveColor);
				}
				CircleView circle = (CircleView)indicatorsLayout.getChildAt(position);
				circle.setTextColor(selectedColor);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void setDisplayDots(boolean shouldDisplay) {
		indicatorsLayout.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
	}

	/**Returns the view pager.**/
	public ViewPager getViewPager() {
		return pager;
	}

	/**Returns the view manipulator for the pagesLayout view.**/
	public FPView getManipulator() {
		return manipulator;
	}

	/**Adds the specified view as a new page, together with its indicator dot.**/
	public void addViewInternal(final Object obj) {
		FPUIActionRunnable action = new FPUIActionRunnable(new Runnable() {
			@Override
			public void run() {
				CircleView circle = new CircleView(context);
				indicatorsLayout.addView(circle);
				// The count is checked before the page is added, so only the first page's dot
				// starts out selected.
				if (adapter.getCount() == 0) {
					// Make this selected.
					circle.setTextColor(selectedColor);
				}
				adapter.addView((View)obj);
				adapter.notifyDataSetChanged();
			}
		});
		FPActionHub.Instance().queueAction(action);
	}

	/**Orientation is not supported by this container.**/
	public void setOrientation(Map<?,?> args) {
		// Do nothing.
	}

	/**
	 * Dot indicator shown for each page.
	 */
	private class CircleView extends TextView {

		public CircleView(Context context) {
			super(context);
			setText(Html.fromHtml("&#8226;"));
			setTextSize(30);
			setTextColor(inactiveColor);
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public class PagesAdapter extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();

		public void addView(View v) {
			views.add(v);
		}

		public View getViewAtIndex(int index) {
			return views.get(index);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		public ArrayList getViews() {
			return views;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are their own key objects, which is why instantiateItem returns the view
			// itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pull the view out of our array of views, just in case it
			// has been removed from some other place already, pull it
			// out AGAIN.
			View view = views.get(position);
			// A view can have only one parent, so it is detached from any previous parent before
			// being added to the pager.
			ViewGroup parent = (ViewGroup)(view.getParent());
			if (parent != null)
				parent.removeView(view);

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			View view = views.get(position);
			// Every page must be an FPView, or this cast throws ClassCastException.
			String pageTitle = ((FPView)view).getTitle();
			if (pageTitle == null) {
				pageTitle = "Untitled";
			}
			return pageTitle;
		}
	}
}
