/*
 * Lists documents stored on the device and hands every action on them to the hosting activity.
 * After inflation, setupControls fills the list from Helper.readListOfDocuments. Each start of the
 * fragment asks the activity to check document versions with the flag true, while the update
 * button asks with false. Tapping a row asks the activity to open that document. A long press
 * offers deletion behind a confirmation dialog, after which the list is reloaded. The adapter
 * field is shared by all the listeners and is replaced on each reload.
 */
package com.quarero.app.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.app.views.installer.components.adapters.DocumentsAdapter;
import com.quarero.enterprisemobile.DocumentVersion;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;

public class DocumentsFragment extends Fragment {
	
	private Callbacks mCallback;
	EnterpriseMobile appState;
	ImageView menuImage;
	Button buttonCheckForUpdates;
	private DocumentsAdapter adapter;
	ListView documentList;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    final Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.home_documents, container, false);
		
		setupControls(mView);
		
		return mView;
		
	}
	
	
	public void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so coming back to this screen triggers the
		// check again.
		mCallback.checkForDocumentVersions(true);
    }

	// Container Activity must implement this interface
    public interface Callbacks {
    	public void openDrawer();
    	public void checkForDocumentVersions(boolean toSilentlyRetrieveDocuments);
    	public void checkToOpenDocument(DocumentVersion doc, int position);
    	public void deleteDocumentFromDevice(DocumentVersion doc);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
  
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    private void setupControls(View view) {
    	
    	appState = (EnterpriseMobile)getActivity().getApplicationContext();
    	
    	menuImage = (ImageView) view.findViewById(R.id.imageMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mCallback.openDrawer();
            }
        });
        
        buttonCheckForUpdates = (Button)view.findViewById(R.id.buttonCheckForUpdates);
        documentList = (ListView)view.findViewById(R.id.documentList);
        
        // The listeners below read the adapter field when they fire, not this instance. After
        // refreshDocuments swaps in a new adapter, clicks and deletes resolve positions against
        // the fresh list.
        adapter = new DocumentsAdapter(getActivity(), Helper.readListOfDocuments(getActivity(), true));
		documentList.setAdapter(adapter);
		
		TextView emptyView = (TextView)view.findViewById(R.id.empty_list_text);
		// While the adapter reports no items, the ListView hides itself and shows this text
		// instead.
		documentList.setEmptyView(emptyView);
		
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The activity receives both the document and its index in the list as currently
				// loaded.
				mCallback.checkToOpenDocument((DocumentVersion)adapter.getItem(position), position);
		}
		
	});		
		documentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
		        AskOption(position).show();
		        
		        // Returning true consumes the long press, so the ordinary item click does not also
		        // fire and open the document.
		        return true;
			} 

		}); 
		
		buttonCheckForUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mCallback.checkForDocumentVersions(false);
            }
        });
	}
    
    /**
     * Rebuilds the list from storage by creating a new adapter rather than changing the old one.
     * documentList is assigned only in setupControls, so this must not run before the view has
     * been created.
     */
    public void refreshDocuments() {
    	 adapter = new DocumentsAdapter(getActivity(), Helper.readListOfDocuments(getActivity(), true));
			documentList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
    }
    
    //delete from device option
    private AlertDialog AskOption(final int position)
    {
        // The position is captured when the long press happens but is looked up only when Yes is
        // pressed.
        AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
        .setTitle("Delete from device")
        .setMessage("Are you sure you want to delete this document from your device?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The document is fetched before refreshDocuments replaces the adapter. In the
            	// other order, the position would index the reloaded list instead.
            	DocumentVersion document = (DocumentVersion)adapter.getItem(position);
            	mCallback.deleteDocumentFromDevice(document);
            	refreshDocuments();
            	dialog.dismiss();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create();
        
        return myQuittingDialogBox;
    }
    
}
