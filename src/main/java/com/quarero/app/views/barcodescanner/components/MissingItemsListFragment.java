/*
 * Shows a list of missing-item counts handed in by the hosting activity's intent, one text row per
 * entry. onCreate reads the list from the "MissingItems" extra and gives it to the nested adapter,
 * and the adapter's getView formats each row.
 */
package com.quarero.app.views.barcodescanner.components;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarero.app.entities.MissingItem;

import java.util.ArrayList;

public class MissingItemsListFragment extends ListFragment {

	ArrayList<MissingItem> missingItems;
	MissingItemsAdapter adapter;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The extra must hold an ArrayList of MissingItem, and the unchecked cast is why the
		// warning is suppressed above.
		this.missingItems = (ArrayList<MissingItem>)getActivity().getIntent().getSerializableExtra("MissingItems");
		this.adapter = new MissingItemsAdapter(missingItems);
	
		setListAdapter(this.adapter);	
	}

	class MissingItemsAdapter extends ArrayAdapter<MissingItem>
	{
		ArrayList<MissingItem> missingItems;
		 
		public MissingItemsAdapter(ArrayList<MissingItem> missingItems)
		{
		    super(getActivity(), android.R.layout.simple_list_item_1, missingItems);
		    this.missingItems = missingItems;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent)
		{
		    // Rows are recycled, so a new simple_list_item_1 view is inflated only when the list
		    // offers none. The root of that layout is a TextView, and the cast below relies on
		    // this.
		    if (convertview == null)
		    {
		       convertview = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
		    }

		    TextView rowTextView = (TextView)convertview;
		    
		    MissingItem item = missingItems.get(position);
		    
		    // For example, reference "A12" with count 3 reads "Job #: A12 is missing 3 items."
		    String text = "Job #: " + item.getReference() + " is missing " + item.getMissingCount() + " items.";
		    
		    rowTextView.setText(text);
		
		    return convertview;
		}
		
	}
}
