/*
 * Builds one large image page for each URL in a view pager. Pages are created and removed on
 * demand.
 */
package ro.lorvinix.app.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import ro.lorvinix.app.views.RenderedLargeImageView;

/**
 * One RenderedLargeImageView page per image URL.
 */
public final class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] images;

    public ImagePagerAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for every page and is never reused. destroyItem drops the view from
        // the container once the pager releases it.
        RenderedLargeImageView page = new RenderedLargeImageView(context);
        page.setOffer(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // page's key.
        return view == page;
    }
}
