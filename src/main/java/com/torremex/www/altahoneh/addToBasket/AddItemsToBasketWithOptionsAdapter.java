/*
 * Backs an expandable list of a product's option groups, with each group a ProductItemOptions and
 * its children that group's OptionItems, both read straight from the list taken in the
 * constructor. getGroupView shows the group label in bold. getChildView shows each option's name
 * and its price with the currency name. It also shows either a checkbox or a radio button,
 * depending on the group's option type, and checks it to match the option's selected flag. Child
 * rows are recycled through a ChildViewHolder stored as the view's tag.
 */
package com.torremex.www.altahoneh.addToBasket;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.AddToBasketNetworkItems;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AddItemsToBasketWithOptionsAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Option groups in display order; group and child positions index directly into this list and
     * each group's OptionItems list.
     */
    private List<AddToBasketNetworkItems.ProductItemOptions> _listDataHeader;
    /**
     * Appended after every non-zero price shown in a child row.
     */
    private String currencyName;

    public AddItemsToBasketWithOptionsAdapter(Context context, AddToBasketNetworkItems items, String currencyName) {
        super();
        this.context = context;
        this.currencyName = currencyName;
        this._listDataHeader = items.getProductItemOptions();

        AddToBasketNetworkItems tempItem = new AddToBasketNetworkItems();

        AddToBasketNetworkItems.OptionItems optionCopy = tempItem.new OptionItems();
        List<AddToBasketNetworkItems.OptionItems> data;
        for (int i = 0; i < items.getProductItemOptions().size(); i++) {
            for (int j = 0; j < items.getProductItemOptions().get(i).getOptionItems().size(); j++) {
                optionCopy.setProductOptionItemId(items.getProductItemOptions().get(i).getOptionItems().get(j).getProductOptionItemId());
                optionCopy.setName(items.getProductItemOptions().get(i).getOptionItems().get(j).getName());
                optionCopy.setPrice(items.getProductItemOptions().get(i).getOptionItems().get(j).getPrice());
                optionCopy.setIsSelected(items.getProductItemOptions().get(i).getOptionItems().get(j).getIsSelected());
            }
            data = new ArrayList<>();
            data.add(optionCopy);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Positions are not range-checked here; the list view only asks for indices below
        // getGroupCount and getChildrenCount.
        return this._listDataHeader.get(groupPosition)
                .getOptionItems().get(childPosititon);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataHeader.get(groupPosition)
                .getOptionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: an id does not follow
        // its item if the lists change.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Both casts hold because getChild and getGroup return the option and group objects taken
        // from _listDataHeader.
        final AddToBasketNetworkItems.OptionItems optionItem = (AddToBasketNetworkItems.OptionItems) getChild(groupPosition, childPosition);
        final AddToBasketNetworkItems.ProductItemOptions groupItem = (AddToBasketNetworkItems.ProductItemOptions) getGroup(groupPosition);
        ChildViewHolder holder;

        // A fresh row is inflated and its four views are looked up once; recycled rows reuse the
        // holder kept in the tag instead of searching again.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.checkbox_layout, parent, false);
                holder = new ChildViewHolder();
                holder.checkTitle = convertView.findViewById(R.id.checkTitle);
                holder.checkPrice = convertView.findViewById(R.id.checkPrice);
                holder.checkBox = convertView.findViewById(R.id.checkBox);
                holder.radioButton = convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = null;
            }
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.checkTitle.setText(optionItem.getName());
            // INVISIBLE rather than GONE keeps the price's space in the row, so the layout stays
            // the same whether or not a price shows.
            if (optionItem.getPrice() == 0)
                holder.checkPrice.setVisibility(View.INVISIBLE);
            else {
                holder.checkPrice.setVisibility(View.VISIBLE);
                // Always exactly two decimals in the device's default locale, then the currency
                // name; a price of 12.5 becomes "12.50" followed by currencyName, and 12 becomes
                // "12.00".
                NumberFormat myFormat = NumberFormat.getInstance();
                myFormat.setMaximumFractionDigits(2);
                myFormat.setMinimumFractionDigits(2);
                String output = myFormat.format(optionItem.getPrice());
                holder.checkPrice.setText(String.format("%s %s", output, currencyName));
            }
            // Taking focus away from the inner controls lets row clicks reach the expandable list
            // instead of being consumed by the checkbox or radio button.
            holder.checkBox.setFocusable(false);
            holder.radioButton.setFocusable(false);
            // Type 1 groups show a checkbox and type 2 groups a radio button; any other type
            // leaves both controls as the layout or the recycled row left them. For types 1 and 2
            // the checked state is always set from getIsSelected, because a recycled row may still
            // carry a previous option's state.
            if (groupItem.getOptionType() == 1) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.GONE);
                if (optionItem.getIsSelected()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else if (groupItem.getOptionType() == 2) {
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                if (optionItem.getIsSelected()) {
                    holder.radioButton.setChecked(true);
                } else {
                    holder.radioButton.setChecked(false);
                }
            }
        }
        return convertView;
    }

    private class ChildViewHolder {
        TextView checkTitle;
        TextView checkPrice;
        AppCompatCheckBox checkBox;
        AppCompatRadioButton radioButton;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group row carries only its label, which is set in bold from getOptionLable each time
        // the row is bound.
        final AddToBasketNetworkItems.ProductItemOptions optionGroup = (AddToBasketNetworkItems.ProductItemOptions) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (infalInflater != null) {
                convertView = infalInflater.inflate(R.layout.list_group, null);
            }
        }
        if (convertView != null) {
            TextView lblListHeader = convertView
                    .findViewById(R.id.textView2);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(optionGroup.getOptionLable());
        }
        return convertView;
    }
}
