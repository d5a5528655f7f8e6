/*
 * Feeds a list of WorkstationConfiguration entries to an adapter view as one button per entry. All
 * buttons share one click listener supplied by the caller, which learns which entry was pressed
 * from the button's tag.
 */
package com.quarero.app.views.barcodescanner.components.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quarero.app.entities.WorkstationConfiguration;
import com.quarero.enterprisemobile.R;

import java.util.ArrayList;

public class ConfigurationAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<WorkstationConfiguration> workstations;
	View.OnClickListener itemClickListener;
	
	public ConfigurationAdapter(Activity activity, ArrayList<WorkstationConfiguration> workstations, View.OnClickListener itemClickListener)
	{
		super();
		this.activity = activity;
		this.workstations = workstations;
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown, but getItem and getView still need a
		// non-null list.
		if (this.workstations != null){
			return this.workstations.size();
		}
		else 
			return 0;

	}

	@Override
	public Object getItem(int position) {
		return this.workstations.get(position);
	}

	@Override
	public long getItemId(int i)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup group) {
		LayoutInflater inflater =
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		WorkstationConfiguration item = workstations.get(position);
		
		// A fresh cell is inflated on every call, and convertview is not reused.
		View itemView = inflater.inflate(R.layout.barcode_configuration_cell, null);
		final Button button = (Button)itemView.findViewById(R.id.buttonItem);
		button.setText(item.getValue());
		// Storing the entry itself as the tag lets the shared listener cast v.getTag() back to
		// WorkstationConfiguration.
		button.setTag(item);
		button.setOnClickListener(itemClickListener);
		return itemView;
	}

}
