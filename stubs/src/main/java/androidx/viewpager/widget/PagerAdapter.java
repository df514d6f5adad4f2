// Stand-in for androidx.viewpager PagerAdapter (outside library): the pages that ViewPager shows.
package androidx.viewpager.widget;

import android.view.View;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
