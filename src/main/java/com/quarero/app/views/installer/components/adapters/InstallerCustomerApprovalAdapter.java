/*
 * Lists either report questions or maintenance items on a customer approval screen, chosen by the
 * type given to the constructor. TYPE_NO and TYPE_YES read the same questions list and differ only
 * in the icon, a red cross or a green tick. TYPE_MI reads the maintenance items and hides the
 * icon. For a null list or an unknown type, getCount returns 0 and getItem returns null, so no
 * rows are shown.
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

import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.MaintenanceItemModel;
import com.quarero.installer.reports.ReportQuestionModel;

import java.util.ArrayList;

public class InstallerCustomerApprovalAdapter extends BaseAdapter {

	ArrayList<ReportQuestionModel> questions = new ArrayList<ReportQuestionModel>();
	ArrayList<MaintenanceItemModel> maintItems = new ArrayList<MaintenanceItemModel>();
	Activity activity;
	public static final int TYPE_NO = 0;
	public static final int TYPE_YES = 1;
	public static final int TYPE_MI = 2;
	/**
	 * Set only in the constructor, this value picks both the backing list and the row styling in
	 * every method.
	 */
	int chosenType;
	
	public InstallerCustomerApprovalAdapter(Activity a, ArrayList<ReportQuestionModel> questions, 
			ArrayList<MaintenanceItemModel> maintItems, int type) {		
		this.activity = a;
		this.questions = questions;
		this.maintItems = maintItems;
		this.chosenType = type;
	}
	
	@Override
	public int getCount() {
		switch(chosenType) {
		case TYPE_NO:
		case TYPE_YES:
			if(questions!=null) return questions.size();
			else return 0;		
		case TYPE_MI:
			if(maintItems!=null) return maintItems.size();
			else return 0;
		default:
			return 0;
		}
	}

	@Override
	public Object getItem(int index) {
		switch(chosenType) {
		case TYPE_NO:
		case TYPE_YES:
			if(questions!=null) return questions.get(index);
			else return null;		
		case TYPE_MI:
			if(maintItems!=null) return maintItems.get(index);
			else return null;
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View approvalView = vi.inflate(R.layout.installer_customer_approval_cell, null);
		ImageView imgIcon = (ImageView)approvalView.findViewById(R.id.image);
		ReportQuestionModel qn = null;
		MaintenanceItemModel maint = null;
		TextView lblTitle = (TextView)approvalView.findViewById(R.id.text);		
		// Each call inflates a new cell, so any property a case leaves unset keeps its layout
		// default.
		switch(chosenType) {
		case TYPE_NO:
			qn = questions.get(position);
			// Rows are numbered from 1, so position 0 reads "1. " followed by the question text.
			lblTitle.setText(String.format("%d. %s", position+1, qn.Question));
			// The visibility is not set here, so the icon shows as the freshly inflated layout
			// defines it.
			imgIcon.setBackgroundResource(R.drawable.red_cross);
			break;
		case TYPE_YES:
			qn = questions.get(position);
			lblTitle.setText(String.format("%d. %s", position+1, qn.Question));
			imgIcon.setVisibility(View.VISIBLE);
			imgIcon.setBackgroundResource(R.drawable.green_tick);
			break;
		case TYPE_MI:
			maint = maintItems.get(position);
			// Each item takes two lines: position 0 shows "1. Detail: …" and then "Reason: …"
			// below it.
			lblTitle.setText(String.format("%d. Detail: %s\nReason: %s", position+1,
					maint.ItemDetail,
					maint.Reason));
			// INVISIBLE hides the icon but keeps its layout space.
			imgIcon.setVisibility(View.INVISIBLE);
			break;
		}
		return approvalView;
	}

}
