/*
 * Lists the entries of the shared static ScanList.ScanItems list in single-choice mode and reports
 * the chosen row index to the host activity through Callbacks. addItem appends an entry and
 * selects it. removeSelectedItem deletes the row whose index ConfigurationSelection holds and then
 * reports a selection again. Both change the static list first and then notify the adapter so the
 * ListView redraws. callbacks is set only between onAttach and onDetach, so clicks and both
 * methods need the fragment attached.
 */
package com.quarero.app.views.barcodescanner.components;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.webservices.response.ScanResponse;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.ScanList;

import java.util.ArrayList;

public class ScanListFragment extends ListFragment {
	
	private ScanListAdapter adapter;
	private ArrayList<ScanResponse> scanItems;
	private Callbacks callbacks;
	
	/**
	 * The host activity implements this. onAttach casts the activity to this type, so a host
	 * without it fails with ClassCastException.
	 */
	public interface Callbacks
	{
		void onScanItemSelected(int scanItemIndex);
	}
	
	private class ScanListAdapter extends ArrayAdapter<ScanResponse>
	{
		ArrayList<ScanResponse> items;
		 
		public ScanListAdapter(ArrayList<ScanResponse> items)
		{
		    super(getActivity(), android.R.layout.simple_list_item_1, items);
		    this.items = items;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent)
		{
		    // If we weren't given a view, inflate one
			if (convertview == null)
			{
			    convertview = getActivity().getLayoutInflater().inflate(R.layout.scan_item, null);
			}
			
			// Reads the static list directly, which is the same list given to the adapter's
			// constructor in onCreate.
			ScanResponse item = ScanList.ScanItems.get(position);
			
			String itemText;
			
			// Successful scans show reference and barcode, for example "R1 [123]", while failed
			// ones show only Message1.
			if (item.Success)
			{
				 itemText = item.Reference + " [" + item.Barcode + "]";
			}	
			else
			{
				 itemText = item.Message1;
			}
			
			TextView scanItemTextView = (TextView)convertview.findViewById(R.id.scan_item_textview);
			scanItemTextView.setText(itemText);
			
			
			
			
			return convertview;
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.scanItems = new ArrayList<ScanResponse>();
		this.adapter = new ScanListAdapter(ScanList.ScanItems);
		
		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflator, parent, savedInstanceState);
		
		ListView listView = (ListView)view.findViewById(android.R.id.list);
		
		// Single choice lets setItemChecked in addItem and removeSelectedItem highlight exactly
		// one row.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.callbacks = (Callbacks)activity;
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		
		this.callbacks = null;
	}
	
	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		super.onListItemClick(list, view, position, id);
		
		this.callbacks.onScanItemSelected(position);
	}
	
	public void addItem(ScanResponse item)
	{
		ScanList.ScanItems.add(item);
		
		adapter.notifyDataSetChanged();
		
		this.getListView().setItemChecked(ScanList.ScanItems.size() - 1, true);
		
		// indexOf returns the first position whose element equals item. That is the appended one
		// unless an equal entry sits earlier.
		this.callbacks.onScanItemSelected(ScanList.ScanItems.indexOf(item));
	}
	
	public void removeSelectedItem()
	{
		int selectedScanItemIndex = ConfigurationSelection.getSelectedScanItemIndex();
		
		// This is computed before removal because the size shrinks afterwards.
		boolean removedItemIsLast = selectedScanItemIndex == ScanList.ScanItems.size() - 1;
		
		ScanList.ScanItems.remove(selectedScanItemIndex);
		
		((ScanListAdapter)getListAdapter()).notifyDataSetChanged();
		
		// Only removing the last row moves the selection back one. With 4 items and index 3
		// selected, index 2 becomes selected. Removing a middle row keeps the index, which then
		// points at the row that followed.
		if (removedItemIsLast)
		{
			 ListView listView = this.getListView();
			 
			 listView.setItemChecked(selectedScanItemIndex - 1, true);
			 ConfigurationSelection.setSelectedScanItemIndex(selectedScanItemIndex - 1);
		}
		
		// TODO: this execute the callbacks for both cases when you remove the last and element and one in the middle of the list, 
		//       it seems to work fine, but we should look into making them differ their behaviors based on condition 
		
		this.callbacks.onScanItemSelected(ConfigurationSelection.getSelectedScanItemIndex());
	}
}
