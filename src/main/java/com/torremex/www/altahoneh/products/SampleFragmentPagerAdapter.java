/*
 * Supplies one tab per category: categories with sub-categories get a SubFragment and the rest get
 * a ProductsFragment built from the category id and name, and the name is also the tab title.
 */
package com.torremex.www.altahoneh.products;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.altahoneh.items.CategoriesItems;

public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private CategoriesItems items;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, CategoriesItems items) {
        super(fm);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads the category list directly, so a null list here would fail.
        return items.getCategoryModel().size();
    }

    @Override
    public Fragment getItem(int position) {
        if (items.getCategoryModel().get(position).getHasSubCategory())
            return SubFragment.newInstance(items.getCategoryModel().get(position).getId());
        else
            return ProductsFragment.newInstance(items.getCategoryModel().get(position).getId(), items.getCategoryModel().get(position).getName());
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return items.getCategoryModel().get(position).getName();
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so its
     * fragments are rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
