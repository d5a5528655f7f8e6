/*
 * Shows one entry of the shared ScanList.ScanItems list, picked by an index passed in the fragment
 * arguments. newInstance stores the index, and onCreate looks up the entry. onCreateView then
 * writes its barcode, parcel and reference text into two TextViews.
 */
package com.quarero.app.views.barcodescanner.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.app.webservices.response.ScanResponse;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.ScanList;

public class ScanDetailFragment extends Fragment {

	private static final String EXTRA_SCAN_ITEM_INDEX = "barcodescanner.SCAN_INDEX";
	
	private ScanResponse scanItem;
	private int scanItemIndex;
	
	
	public static ScanDetailFragment newInstance(int scanItemIndex)
	{
		Bundle args = new Bundle();
	    // The int is autoboxed to an Integer and stored as Serializable. onCreate reads it back
	    // through toString and parseInt, so index 3 goes out as 3, reads back as "3" and parses to
	    // 3.
	    args.putSerializable(EXTRA_SCAN_ITEM_INDEX, scanItemIndex);
	
	    ScanDetailFragment fragment = new ScanDetailFragment();
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.scanItemIndex = Integer.parseInt(getArguments().getSerializable(EXTRA_SCAN_ITEM_INDEX).toString());
		
		// With an empty shared list, scanItem stays null and onCreateView leaves both TextViews as
		// the layout defines them. A non-empty list needs the index to be in range.
		if (ScanList.ScanItems.size() > 0)
		{
		    this.scanItem = ScanList.ScanItems.get(scanItemIndex);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.scan_detail_fragment, parent, false);
		
        TextView barcodeAndParcelNumberTextView = (TextView)v.findViewById(R.id.barcode_and_parcel_number_text_view);
        TextView referenceTextView = (TextView)v.findViewById(R.id.reference_text_view);
        
        if (scanItem != null)
        {
	        // For example, Message1 "OK" with parcel 2 and group count 5 gives "OK 2 of 5".
	        String barcodeAndParcelNumber = scanItem.Message1 + " " + scanItem.ParcelNumber + " of " + scanItem.GroupCount;
	        String reference = scanItem.getReference() + " " + scanItem.getMessage2();
	
	        barcodeAndParcelNumberTextView.setText(barcodeAndParcelNumber);
	        referenceTextView.setText(reference);
        }
		return v;
    }
	
	public void updateUi(){
		
	}
}
