package com.quarero.app.views.installer.components.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.app.models.GenericModel;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each section (one key of one map) takes a header position followed by rows of numberOfCols
 * items. With 3 columns and sections A (7 items) and B (2 items), A has header 0 and rows 1-3, B
 * has header 4 and row 5, and the count is 6.
 */
public class GenericModelAdapter extends ArrayAdapter<Map<String, List<Object>>> {
	LayoutInflater layoutInflater;
	View.OnClickListener itemClickListener;
	View.OnLongClickListener itemLongClickListener;
	List<Map<String, List<Object>>> items = new ArrayList<Map<String, List<Object>>>();
	int numberOfCols;
	List<String> headerPositions = new ArrayList<String>();
	Map<String, String> sectionHeaderTitles;
	Map<String, String> itemTypePositionsMap = new LinkedHashMap<String, String>();
	Map<String, Integer> offsetForItemTypeMap = new LinkedHashMap<String, Integer>();

	public GenericModelAdapter(Context context, int resource,
			List<Map<String, List<Object>>> sections) {
		super(context, resource, sections);
	}
	
	/**
	 * Must be called before the adapter is shown; layoutInflater and numberOfCols are only set
	 * here.
	 */
	public void setData(Context context, 
			List<Map<String, List<Object>>> items, 
			Map<String,String> sectionHeaderTitles,
			int numberOfColumns, 
			View.OnClickListener itemClickListener,
			View.OnLongClickListener itemLongClickListener) {
		this.items = items;
		this.numberOfCols = numberOfColumns;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemClickListener = itemClickListener;
		this.itemLongClickListener = itemLongClickListener;
		this.sectionHeaderTitles = sectionHeaderTitles;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if it's position is a header position or not
		if(isHeaderPosition(position)) {
			View headerView;
			headerView = layoutInflater.inflate(
					R.layout.photos_grid_header_view, null);
			TextView headerText = (TextView)headerView
					.findViewById(R.id.headerText);
			headerText.setText(getHeaderForSection(getItemTypeAtPosition(position)));
			return headerView;
		}
		else {
			LinearLayout itemListRow;
			itemListRow = (LinearLayout) layoutInflater.inflate(
					R.layout.photos_row_item, null);
			Map<String, List<Object>> itemList = getItem(position);
			List<Object> items = itemList.get(getItemTypeAtPosition(position));
			// For each column in this row
			for (int i = 0; i < numberOfCols; i++) {
				FrameLayout photoContainer = (FrameLayout) layoutInflater.inflate(
						R.layout.photos_grid_item, itemListRow, false);
				
				// Cells past the row's last item stay in the row, but invisible and without
				// listeners, so a partial row keeps numberOfCols cells.
				if(i<items.size()) {					
					GenericModel item = (GenericModel)items.get(i);
					// Add image loaded from file to rowContainer
					ImageView imgPhotoView = null; 
					if (photoContainer != null) {
						imgPhotoView = (ImageView) photoContainer.findViewWithTag("image");
						Bitmap photo = EnterpriseMobile.loadBitmapFromFile(item.getFilename());
						imgPhotoView.setImageBitmap(photo);						
						// The row position and column index let the listeners find the item:
						// column i of getItem(row).
						photoContainer.setTag(R.id.row, position);
						photoContainer.setTag(R.id.col, i);
						photoContainer.setOnClickListener(itemClickListener);
						photoContainer.setOnLongClickListener(itemLongClickListener);
					}					
				}
				else {
					if (photoContainer != null) {
						photoContainer.setVisibility(View.INVISIBLE);
						photoContainer.setOnClickListener(null);
						photoContainer.setOnLongClickListener(null);
					}
				}
				// Add photoContainer to rowContainer
				itemListRow.addView(photoContainer);
			}
			return itemListRow;
		}						
	}

	/**
	 * This also fills headerPositions and both position maps, so it must run before getView or
	 * getItem resolve positions. numberOfCols must be above 0 or the modulo throws. An empty list
	 * takes no positions.
	 */
	@Override
	public int getCount() {
		int start = 0;
		int end = 0;
		int totalItems = 0;
		// Worked out anew from the items on every call, so no position is kept twice or left stale.
		headerPositions.clear();
		itemTypePositionsMap.clear();
		offsetForItemTypeMap.clear();
		for(Map<String,List<Object>> map: items) {
			for(String key: map.keySet()) {
				List<Object> list = map.get(key);
				// Determine if we have a full row
				if(list.size() % numberOfCols == 0) {
					totalItems = list.size() / numberOfCols;			
				}
				// Add an extra row in case we have something that don't fill an entire row.
				else {
					totalItems = list.size() / numberOfCols + 1;
				}
				// If we have at least one row
				if(totalItems>0) {
					// Add a start position and an end position here.
					headerPositions.add(String.valueOf(start)); // Add an extra position for showing a header
					offsetForItemTypeMap.put(key, start); // for later calculating item position in list
					end = start + totalItems;
					// The range is inclusive and covers the header too, e.g. "0,3" for A; the next
					// section starts at end + 1.
					itemTypePositionsMap.put(key, start + "," + end);
					start = start + totalItems + 1;	
				}
				else {
					start = start + totalItems;
				}
			}			
		}
		return start;
	}

	@Override
	public Map<String, List<Object>> getItem(int position) {
		try {			
			if (!isHeaderPosition(position)) {
				String itemType = getItemTypeAtPosition(position);

				List<Object> items = null;
				// If several maps hold the same key, the first one is used.
				for(Map<String,List<Object>> map: this.items) {
					if(map.containsKey(itemType)) {
						items = map.get(itemType);
						break;
					}
				}
				
				if (items != null) {
					int offsetInList = getOffsetForItemType(itemType);
					int offsetInAdapter = offsetInList + 1;
					// Row index within the section times the column count, e.g. position 3 in A
					// gives (3 - 1) * 3 = 6, and toIndex is capped at 7.
					int fromIndex = (position - offsetInAdapter) * numberOfCols;
					int toIndex;
					if (numberOfCols + fromIndex < items.size()) {
						toIndex = numberOfCols + fromIndex;
					} else {
						toIndex = items.size();
					}
					Map<String, List<Object>> itemsMap = new HashMap<String, List<Object>>();
					List<Object> actualItems = items.subList(fromIndex, toIndex);
					itemsMap.put(itemType, actualItems);
					return itemsMap;
				} else {
					return null;
				}
			} else {
				return null;	
			}	
		}
		catch(Exception ex) {
			// Any failure, including an unknown type, returns null instead of throwing.
			return null;
		}
	}
	
	/*
	 * Returns the photo type at the requested position
	 */
	public String getItemTypeAtPosition(int position) {
		int start = 0;
		int end = 0;
		String type = "Unknown";
			
		// Ranges are checked in section order; a position outside all of them gives "Unknown".
		for(String itemType: itemTypePositionsMap.keySet()) {
			String positionsString = itemTypePositionsMap.get(itemType);
			String[] spl = positionsString.split(",");
			start = Integer.valueOf(spl[0]);
			end = Integer.valueOf(spl[1]);
			if(position>=start && position <=end) {
				type = itemType;
				break;
			}
		}
		return type;			
	}
	
	/*
	 * Offset of item type in list of photos where header is located
	 */
	public int getOffsetForItemType(String itemType) {
		// Unboxing throws NullPointerException for a type that was never counted.
		return offsetForItemTypeMap.get(itemType);
	}
	
	/*
	 * Determines if this position is a header position
	 * @int position Position in adapter
	 */
	public boolean isHeaderPosition(int position) {		
		return headerPositions.contains(String.valueOf(position));
	}
	
	private String getHeaderForSection(String tag) {
		// Without a title map the raw key is shown; with one, a key missing from it yields null.
		if(sectionHeaderTitles!=null)
			return sectionHeaderTitles.get(tag);
		else 
			return tag;
	}
	
}
