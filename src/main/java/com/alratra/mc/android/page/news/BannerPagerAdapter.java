/*
 * Base pager adapter for a banner of image-and-title pages that can loop endlessly. setViewPager
 * turns looping on. From then on, setItems pads the list with a copy of the last item at the front
 * and a copy of the first item at the end. The pager's page-change listener jumps without
 * animation from a padding page to the real page it mirrors, and getRealPosition maps padded
 * positions back to real indices. Each page is inflated from a shared layout and filled by the
 * subclass's bindView.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratra.mc.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerPagerAdapter<D> extends PagerAdapter {

    /**
     * When looping, this holds the real items plus two padding copies, so getCount is two more
     * than the real count.
     */
    protected List<D> items = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object... args);
    }

    protected boolean looping;

    protected View[] itemViews;
    protected ViewPager viewPager;

    protected Context context;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    protected abstract void bindView(final int position, ImageView imageView, TextView textView);

    /**
     * Maps a padded adapter position to a real index. With 3 real items the list has 5 entries:
     * position 0 gives 2, positions 1 to 3 give 0 to 2, and position 4 gives 0. Without looping
     * the position is returned unchanged.
     */
    public int getRealPosition(int position) {
        if (looping) {
            int pos = position - 1;
            int size = getCount() - 2;
            if (pos < 0) {
                position = size - 1;
            } else if (pos == size) {
                position = 0;
            } else {
                position = pos;
            }
        }
        return position;
    }

    public void setViewPager(ViewPager viewPager) {
        looping = true;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // size is the real item count. With 3 real items, landing on 0 jumps to 3 and
                // landing on 4 jumps to 1, the real pages those copies show.
                int size = items.size() - 2;
                if (looping && size >= 0) {
                    if (position == 0) {
                        BannerPagerAdapter.this.viewPager.setCurrentItem(size, false);
                    } else if (position == size + 1) {
                        BannerPagerAdapter.this.viewPager.setCurrentItem(1, false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Items set before this call were stored unpadded, so setItems runs again now that looping
        // is true.
        if (!items.isEmpty()) {
            // copy first: setItems clears the backing list before refilling it
            setItems(new ArrayList<>(items));
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, which setItems depends on
        // after replacing the list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // setItems sizes itemViews to the list, so it has to run before the pager requests pages.
        View view = itemViews[position];
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.common_banner_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.common_banner_item_image_iv);
            TextView textView = (TextView) view.findViewById(R.id.common_banner_item_title_tv);
            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the padded adapter position, not the real index.
                        listener.onItemClick(v, position);
                    }
                });
            }
            bindView(position, imageView, textView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItems(List<D> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // With [A,B,C] the two adds give [A,B,C,A] and then [C,A,B,C,A]; at that moment size()-2
        // points at the last real item.
        if (looping && !this.items.isEmpty()) {
            this.items.add(this.items.get(0));
            this.items.add(0, this.items.get(this.items.size() - 2));
        }
        itemViews = new ViewGroup[this.items.size()];
        notifyDataSetChanged();
        if (looping && !this.items.isEmpty() && viewPager != null) {
            // Position 1 is the first real item, past the leading copy.
            viewPager.setCurrentItem(1);
        }
    }

}
