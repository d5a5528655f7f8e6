/*
 * Shows each entry of a document-version check response as a list row: the description as the
 * title, and a detail line with the current version and the size. When the offered version number
 * is higher than the current one, the row also gets an AVAILABLE note and a visible download icon.
 * getCount is the only method that accepts a null response or list; getItem and getView index the
 * list directly.
 */
package com.quarero.app.views.installer.components.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.webservices.response.DocumentVersionsCheckResponse;
import com.quarero.enterprisemobile.DocumentVersion;
import com.quarero.enterprisemobile.R;

public class DocumentsAdapter extends BaseAdapter {

	DocumentVersionsCheckResponse documents = new DocumentVersionsCheckResponse();	
	Activity activity;
	
	public DocumentsAdapter(Activity a, DocumentVersionsCheckResponse documents) {
		this.documents = documents;
		this.activity = a;
	}
	
	@Override
	public int getCount() {
		if(documents!=null && documents.DocumentVersions!=null) return documents.DocumentVersions.size();
		else return 0;
	}

	@Override
	public Object getItem(int position) {
		return documents.DocumentVersions.get(position);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DocumentVersion doc = documents.DocumentVersions.get(position);
		// A new row is inflated on each call, and convertView is not reused.
		View doc_view = vi.inflate(R.layout.home_documents_cell, null);
		TextView lblDocName = (TextView)doc_view.findViewById(R.id.title);
		TextView lblDocDetails = (TextView)doc_view.findViewById(R.id.subtext);
		ImageView imgDownloadAvailable = (ImageView)doc_view.findViewById(R.id.imageDownloadAvailable);
		lblDocName.setText(doc.Descr);
		StringBuilder b = new StringBuilder();
		// The size is divided by 1024 and printed with two decimals and digit grouping, so a
		// fileSize of 1536 shows as "1.50 MB".
		double fileSizeMb = doc.fileSize / 1024.0;
		if(doc.CurrentVersionNumber!=null) b.append(String.format("Version %s, ", doc.CurrentVersionNumber));
		b.append(String.format("%,.2f MB", fileSizeMb));		
		// A null or non-numeric version string counts as 0. So a VersionNumber of "3" with a null
		// CurrentVersionNumber gives 3 > 0 and marks the row available, while equal numbers hide
		// the icon.
		int newVersion = tryParseInt(doc.VersionNumber)?Integer.parseInt(doc.VersionNumber):0;
		int currentVersion = tryParseInt(doc.CurrentVersionNumber)?Integer.parseInt(doc.CurrentVersionNumber):0;
		if(newVersion > currentVersion) {
			b.append(String.format(", AVAILABLE: Version %s", doc.VersionNumber));
			imgDownloadAvailable.setVisibility(View.VISIBLE);
		}
		else {
			imgDownloadAvailable.setVisibility(View.INVISIBLE);
		}		
		lblDocDetails.setText(b.toString());
		return doc_view;
	}

	/**
	 * Reports whether Integer.parseInt accepts the value. A null value also gives false, because
	 * parseInt throws NumberFormatException for null.
	 */
	boolean tryParseInt(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
}
