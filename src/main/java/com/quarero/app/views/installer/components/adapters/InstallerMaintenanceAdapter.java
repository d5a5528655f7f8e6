/*
 * Lists maintenance items, each shown as a newly inflated row with its detail and its reason in
 * two text views. The list is used as given and must not be null, because getCount calls size() on
 * it directly.
 */
package com.quarero.app.views.installer.components.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.MaintenanceItemModel;

import java.util.ArrayList;

public class InstallerMaintenanceAdapter extends BaseAdapter {

	ArrayList<MaintenanceItemModel> maintenances = new ArrayList<MaintenanceItemModel>();
	Activity activity;
	
	public InstallerMaintenanceAdapter(Activity a, ArrayList<MaintenanceItemModel> maintenances) {
		this.maintenances = maintenances;
		this.activity = a;
	}
	
	@Override
	public int getCount() {
		return maintenances.size();
	}

	@Override
	public Object getItem(int index) {
		return maintenances.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The position comes from the list view and stays below getCount, so get(position) is in
		// range.
		MaintenanceItemModel m = maintenances.get(position);
		// Each call inflates a new cell without reusing convertView, so both text views always
		// start from the layout defaults.
		View v = vi.inflate(R.layout.installer_maintenance_cell, null);
		TextView lblDetails = (TextView)v.findViewById(R.id.details);
		TextView lblReason = (TextView)v.findViewById(R.id.reason);
		lblDetails.setText(m.ItemDetail);
		lblReason.setText(m.Reason);
		return v;
	}

}
