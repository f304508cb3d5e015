package util;

import androidx.viewpager.widget.PagerAdapter;

import com.astuetz.PagerSlidingTabStrip;

/**
 * A pager adapter whose pages show as icon tabs in the PagerSlidingTabStrip.
 */
public abstract class TabPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
}
