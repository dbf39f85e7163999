// Stand-in for com.duolingo.open.rtlviewpager.RtlViewPager (Duolingo's rtl-viewpager library),
// which no registry serves: only the members the app and SmartTabLayout call.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose pages run right to left when the app's layout direction is RTL (decided when
 * the adapter is set). Callers keep using their own positions: page 0 is then the rightmost one,
 * and setCurrentItem, getCurrentItem, getAdapter and page-change callbacks all speak in the
 * adapter's positions.
 */
public class RtlViewPager extends ViewPager {

    private boolean reversed = false;
    private final Map<OnPageChangeListener, ReversingListener> listeners = new HashMap<>();

    /**
     * Only this constructor exists here. The library also has a Context-only one.
     */
    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // The direction is read from the app configuration once, when the adapter is set. The
        // library follows the view's own layout direction and updates when it changes.
        reversed = adapter != null
                && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        super.setAdapter(reversed ? new ReversingAdapter(adapter) : adapter);
        if (reversed) {
            setCurrentItem(0, false);
        }
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof ReversingAdapter ? ((ReversingAdapter) adapter).delegate : adapter;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(reverse(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(reverse(item), smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return reverse(super.getCurrentItem());
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = new ReversingListener(listener);
        listeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = listeners.remove(listener);
        if (reversing != null) {
            super.removeOnPageChangeListener(reversing);
        }
    }

    // Maps an adapter position to a pager position and back (the mapping is its own inverse).
    private int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        return reversed && adapter != null ? adapter.getCount() - 1 - position : position;
    }

    /**
     * Shows the delegate's pages in reverse order.
     */
    private class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter delegate;

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            // the app notifies the delegate it handed over; pass that on
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    ReversingAdapter.this.notifyDataSetChanged();
                }
            });
        }

        private int flip(int position) {
            return delegate.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return delegate.instantiateItem(container, flip(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = delegate.getItemPosition(object);
            return position >= 0 ? flip(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(flip(position));
        }

        @Override
        public float getPageWidth(int position) {
            return delegate.getPageWidth(flip(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return delegate.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            delegate.restoreState(state, loader);
        }
    }

    /**
     * Reports pager positions to the listener as adapter positions.
     */
    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (reversed && positionOffset > 0) {
                // between pager pages p and p+1 is between adapter pages reverse(p + 1) and reverse(p)
                listener.onPageScrolled(reverse(position + 1), 1 - positionOffset, getWidth() - positionOffsetPixels);
            } else {
                listener.onPageScrolled(reverse(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(reverse(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
