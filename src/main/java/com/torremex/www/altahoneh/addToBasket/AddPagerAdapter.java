/*
 * Supplies one AddItemsToBasketWithOptions fragment per product in a ProductsItems list. Each
 * fragment is built from the product's name, id and image URL, and the product name is also the
 * page title.
 */
package com.torremex.www.altahoneh.addToBasket;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.altahoneh.items.ProductsItems;

public class AddPagerAdapter extends FragmentStatePagerAdapter {
    private ProductsItems items;

    public AddPagerAdapter(FragmentManager fragmentManager, Context context, ProductsItems items) {
        // With this behavior only the visible page's fragment is resumed; off-screen pages stay
        // merely started.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.getProductItems().size();
    }

    @Override
    public Fragment getItem(int position) {
        return AddItemsToBasketWithOptions.newInstance(items.getProductItems().get(position).getName(),
                items.getProductItems().get(position).getId(),
                items.getProductItems().get(position).getImageUrl());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.getProductItems().get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager discard and rebuild every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
