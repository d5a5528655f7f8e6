/*
 * Shows which job references in the current batch have fewer scanned items than their group
 * expects, and asks whether to close the batch anyway. ScanView starts it for a result. Accept
 * returns RESULT_OK, which ScanView takes as the go-ahead to close the batch. Reject finishes
 * without setting a result, so the caller gets the default canceled code and the batch stays open.
 */
package com.quarero.app.views.barcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.quarero.app.entities.MissingItem;
import com.quarero.app.views.barcodescanner.components.MissingItemsListFragment;
import com.quarero.enterprisemobile.R;

import java.util.ArrayList;

public class MissingItemsView extends FragmentActivity {

    /**
     * ScanView passes this request code to startActivityForResult and checks it in
     * onActivityResult, to tell this screen's result apart from the barcode scanner's.
     */
    public static final int MISSING_ITEMS_ACTIVITY_REQUESTCODE = 1;
    Button acceptButton;
    Button rejectButton;
    Intent intent;
    MissingItemsListFragment missingItemsListFragment;
    ArrayList<MissingItem> missingItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_items_view);

        acceptButton = (Button)findViewById(R.id.accept_batch_button);
        rejectButton = (Button)findViewById(R.id.reject_batch_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Fragment list
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is re-created, the FragmentManager restores the fragment it already
        // holds, so a new one is added only when none is found; this keeps the list from appearing
        // twice.
        missingItemsListFragment = (MissingItemsListFragment)fragmentManager.findFragmentById(R.id.missingItems_list_fragment);
        if(missingItemsListFragment==null){
            missingItemsListFragment = new MissingItemsListFragment();
            fragmentManager.beginTransaction().add(R.id.missingItems_list_fragment, missingItemsListFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        intent = getIntent();
        // ScanView puts the list under the "MissingItems" key, and it is read again on every
        // resume.
        missingItems = (ArrayList<MissingItem>)intent.getSerializableExtra("MissingItems");
    }
}
