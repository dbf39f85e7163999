/*
 * Lets the user review saved customer addresses, rendering each as a row with its name, city name
 * and address text, using a view holder so recycled rows skip the findViewById lookups. getCount,
 * getItem and getView all read the items field rather than the superclass's storage, so restart
 * can swap in a new list and refresh the rows without rebuilding the adapter.
 */
package com.torremex.www.altahoneh.adresses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.altahoneh.R;
import com.torremex.www.altahoneh.items.AddressItems;

import java.util.List;

public class CustomerAddressesAdapter extends ArrayAdapter<AddressItems.Address> {

    private Context context;
    private List<AddressItems.Address> items;

    public CustomerAddressesAdapter(Context context, int textViewResourceId, List<AddressItems.Address> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list the overrides read from; ArrayAdapter's own add or remove still act on the
     * list given to the constructor.
     */
    public void restart(List<AddressItems.Address> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddressItems.Address getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an address when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;

        // A new row is inflated only when there is no recycled view; attachToRoot is false because
        // the ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.addresses_items, parent, false);

            holder = new viewHolder();
            holder.AddressLabel = (TextView) convertView.findViewById(R.id.AddressLabel);
            holder.CityLabel = (TextView) convertView.findViewById(R.id.CityLabel);
            holder.AddressDescriptionLabel = (TextView) convertView.findViewById(R.id.AddressDescriptionLabel);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, because a recycled row still shows the previous
        // address's text.
        holder.AddressLabel.setText(items.get(position).getName());
        holder.CityLabel.setText(items.get(position).getCityName());
        holder.AddressDescriptionLabel.setText(items.get(position).getAddress());

        return convertView;
    }

    private class viewHolder {
        TextView AddressLabel, CityLabel, AddressDescriptionLabel;
    }
}
