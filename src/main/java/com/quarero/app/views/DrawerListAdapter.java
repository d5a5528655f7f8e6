/*
 * Supplies rows for a list of NavItem entries, drawing each as a single title line from the
 * drawer_item layout. getView reuses a recycled row when it is given one, sets the row's text from
 * the item's title, and greys the text out when the item is disabled. The list passed in is held
 * by reference, so later changes to it show up in getCount and getView.
 */
package com.quarero.app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.app.views.installer.NavItem;
import com.quarero.enterprisemobile.R;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NavItem> mNavItems;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Layout Inflater
            LayoutInflater inflater;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so layout params declared on the row's root
            // are not applied at inflation.
            convertView = inflater.inflate(R.layout.drawer_item, null);
        }

        // Get Layout Views
        TextView titleTv = (TextView) convertView.findViewById(R.id.title);

        // Get Title
        titleTv.setText(mNavItems.get(position).Title());

        if (mNavItems.get(position).IsEnabled() == false)
        {
            titleTv.setTextColor(Color.GRAY);
        }
        else
        {
            // A recycled row may have shown a disabled item.
            titleTv.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
