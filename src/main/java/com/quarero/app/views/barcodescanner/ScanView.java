/*
 * Runs one batch scanning session. A barcode comes either from an external scanner app through
 * IntentIntegrator or from a typed-in BarcodeAlertFragment dialog. It is checked against the
 * shared static ScanList.ScanItems and, if new, sent by ScanAPITask together with the last known
 * location. Server results come back through the callback methods and drive the list and detail
 * fragments. The current barcode and the selected row index are shared through static
 * ConfigurationSelection state. Closing first works out the missing items for each job reference;
 * if there are any, MissingItemsView must return RESULT_OK before CloseGroupAPITask is created.
 * The location client lives on the application object and is stopped before every close, cancel or
 * exit.
 */
package com.quarero.app.views.barcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarero.app.entities.MissingItem;
import com.quarero.app.entities.WorkstationConfiguration;
import com.quarero.app.fragments.barcode.BarcodeAlertFragment;
import com.quarero.app.views.HomeActivity;
import com.quarero.app.views.LoadingView;
import com.quarero.app.views.barcodescanner.components.ScanDetailFragment;
import com.quarero.app.views.barcodescanner.components.ScanItem;
import com.quarero.app.views.barcodescanner.components.ScanListFragment;
import com.quarero.app.webservices.CloseGroupAPICallback;
import com.quarero.app.webservices.CloseGroupAPITask;
import com.quarero.app.webservices.RemoveScanItemAPICallback;
import com.quarero.app.webservices.RemoveScanItemAPITask;
import com.quarero.app.webservices.ScanAPICallback;
import com.quarero.app.webservices.ScanAPITask;
import com.quarero.app.webservices.response.CloseGroupResponse;
import com.quarero.app.webservices.response.ScanResponse;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.ConfigurationSelection;
import com.quarero.enterprisemobile.Constants;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.Helper;
import com.quarero.enterprisemobile.R;
import com.quarero.enterprisemobile.ScanList;

import java.util.ArrayList;

public class ScanView extends FragmentActivity implements ScanListFragment.Callbacks, ScanAPICallback, CloseGroupAPICallback, RemoveScanItemAPICallback, BarcodeAlertFragment.AlertDialogListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Read once from ConfigurationSelection in onCreate; only their values are shown as header
     * text.
     */
    WorkstationConfiguration locationConfiguration;
    WorkstationConfiguration actionConfiguration;
    WorkstationConfiguration subLocationConfiguration;
    TextView location;
    TextView subLocation;
    TextView action;
    Button scanButton;
    Button enterBcButton;
    Button completeBatchButton;
    Button cancelBatchButton;
    Button removeItemButton;
    ScanListFragment scanListFragment;
    ScanDetailFragment scanDetailFragment;
    /**
     * Kept as a field because the enter-barcode listener needs it to show its dialog.
     */
    private FragmentManager fragmentManager;
    /**
     * These tasks receive this activity as their callback, so their outcomes arrive in the
     * matching onXFinished or onErrorX method.
     */
    ScanAPITask taskScan;
    CloseGroupAPITask taskCloseGroup;
    RemoveScanItemAPITask taskRemoveScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_view);

        // The location client is built only when Play services report SUCCESS. Otherwise the
        // application may hold no client, and displayLocation then returns null.
        if(checkPlayServices()){
            buildGoogleApiClient();
        }

        locationConfiguration = ConfigurationSelection.getLocation();
        subLocationConfiguration =  ConfigurationSelection.getSubLocation();
        actionConfiguration =  ConfigurationSelection.getAction();
        location = (TextView)findViewById(R.id.scan_location);
        subLocation = (TextView)findViewById(R.id.scan_sublocation);
        action = (TextView)findViewById(R.id.scan_action);

        scanButton = (Button)findViewById(R.id.scan_button);
        enterBcButton = (Button)findViewById(R.id.enter_bc_button);
        completeBatchButton = (Button)findViewById(R.id.complete_batch_button);
        cancelBatchButton = (Button)findViewById(R.id.cancel_batch_button);
        removeItemButton = (Button)findViewById(R.id.remove_item_batch_button);

        // The location, sub-location and action selections must already be set before this
        // activity starts; a null selection fails here.
        location.setText(locationConfiguration.getValue());
        subLocation.setText(subLocationConfiguration.getValue());
        action.setText(actionConfiguration.getValue());

        scanButton.setOnClickListener(new ScanButtonOnClickedListener());
        enterBcButton.setOnClickListener(new EnterBcButtonOnClickedListener());
        completeBatchButton.setOnClickListener(new CompleteBatchOnClickListener());
        cancelBatchButton.setOnClickListener(new CancelBatchOnClickListener());
        removeItemButton.setOnClickListener(new RemoveItemOnClickListener());

        // With no scanned items, the master/detail area is hidden and the placeholder is shown.
        // updateUI and onRemoveScanItemFinished switch the same two views back and forth.
        if(ScanList.ScanItems.size()==0)
        {
            findViewById(R.id.master_detail).setVisibility(View.INVISIBLE);
            findViewById(R.id.no_scanned_items).setVisibility(View.VISIBLE);
        }

        //Fragment list
        fragmentManager = getSupportFragmentManager();
        // The same fragment reuse as in the detail block below: a fragment restored after
        // re-creation is kept and not added a second time.
        scanListFragment = (ScanListFragment)fragmentManager.findFragmentById(R.id.scan_list_fragment);
        if(scanListFragment==null){
            scanListFragment = new ScanListFragment();
            fragmentManager.beginTransaction().add(R.id.scan_list_fragment, scanListFragment).commit();
        }

        //Fragment detail
        scanDetailFragment = (ScanDetailFragment)fragmentManager.findFragmentById(R.id.scan_detail_fragment);
        if(scanDetailFragment==null){
            // The detail view starts on index 0 until a row is selected.
            scanDetailFragment = ScanDetailFragment.newInstance(0);
            fragmentManager.beginTransaction().add(R.id.scan_detail_fragment, scanDetailFragment).commit();
        }
    }

    @Override
    public void onBarcodeAlertPositiveClick(BarcodeAlertFragment dialog, String barcodeNumber) {

        // The typed text fills both ScanItem fields. The item is used only to check for an empty
        // number, the same check the camera path makes.
        ScanItem item = new ScanItem(barcodeNumber, barcodeNumber);

        // Stored before the checks; the scan request sends it.
        ConfigurationSelection.setCurrentBarcode(barcodeNumber);
        // A null or empty entry shows "Bad Scan". A barcode already in ScanList.ScanItems shows an
        // info dialog, and no request is sent.
        if(item.getNumber()!=null && !item.getNumber().isEmpty()){
            if(!isItemAlreadyScanned(barcodeNumber)) {
                // displayLocation may return null, for example without Play services or without a
                // location fix, and the scan is still sent.
                taskScan = new ScanAPITask(getBaseContext(), this, ConfigurationSelection.getCurrentBarcode(), true, displayLocation());
            } else {
                showInfo("Item has already been scanned");
            }
        }else {

            //Show scan badly scanned error message
            showInfo("Bad Scan, try again.");
        }
    }

    @Override
    public void onBarcodeAlertNegativeClick(BarcodeAlertFragment dialog) {

    }



    @Override
    public void onBackPressed() {

        // An empty batch lets the user leave normally once GPS is stopped. Otherwise a dialog that
        // cannot be dismissed by tapping outside offers only closing or staying. Its "Close batch"
        // button follows the same missing-items path as tryCloseBatch.
        if(ScanList.ScanItems.size()==0){
            stopGPSLocation();
            super.onBackPressed();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The batch needs to be closed")
                    .setCancelable(false)
                    .setPositiveButton("Close batch", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            ArrayList<MissingItem> missingItems = getMissingItems();
                            if (missingItems.size() > 0) {
                                Intent intent = new Intent(ScanView.this, MissingItemsView.class);
                                intent.putExtra("MissingItems", missingItems);
                                startActivityForResult(intent, MissingItemsView.MISSING_ITEMS_ACTIVITY_REQUESTCODE);
                                dialog.cancel();
                            } else {
                                dialog.cancel();
                                Helper.showSplash(ScanView.this, LoadingView.class);
                                stopGPSLocation();
                                taskCloseGroup = new CloseGroupAPITask(ScanView.this, ScanView.this, false);
                            }
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The index stored here is the one removeSelectedItem later reads to choose the barcode to
     * delete. The old detail fragment is removed and the new one added in a single transaction, so
     * the container never holds two.
     */
    @Override
    public void onScanItemSelected(int scanItemIndex) {

        //Set the selected barcode
        ConfigurationSelection.setSelectedScanItemIndex(scanItemIndex);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ScanDetailFragment newDetails = ScanDetailFragment.newInstance(scanItemIndex);

        if (scanDetailFragment != null) {
            transaction.remove(scanDetailFragment);
        }

        scanDetailFragment = newDetails;

        transaction.add(R.id.scan_detail_fragment, scanDetailFragment);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //If it comes from the missing items activity
        if(requestCode==MissingItemsView.MISSING_ITEMS_ACTIVITY_REQUESTCODE){
            if(resultCode==RESULT_OK) {
                closeBatch();
            }
        }else {
            //Get the result we had from barcode scanning
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            // When the scanner app is backed out of, no intent comes back, and this branch shows
            // the "No scan data received" toast.
            if (intent != null && requestCode == IntentIntegrator.REQUEST_CODE) {
                ScanItem item = new ScanItem(scanningResult.getFormatName(), scanningResult.getContents());

                // The barcode is stored before validation, so even a bad scan replaces the current
                // barcode.
                ConfigurationSelection.setCurrentBarcode(scanningResult.getContents());
                if (item.getNumber() != null && !item.getNumber().isEmpty()) {
                    if(!isItemAlreadyScanned(scanningResult.getContents())) {
                        taskScan = new ScanAPITask(getBaseContext(), this, ConfigurationSelection.getCurrentBarcode(), true, displayLocation());
                    } else {
                        showInfo("Item has already been scanned");
                    }
                } else {
                    showInfo("Bad Scan, try again.");
                }
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "No scan data received", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Linear search with exact string equality against the barcodes already in the batch; the case
     * of letters matters.
     */
    private boolean isItemAlreadyScanned(String currentBarcode) {

        for(ScanResponse item:ScanList.ScanItems){
            if(item.Barcode.equals(currentBarcode)){
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the response to the list fragment and makes sure the list is visible, which matters for
     * the first item of a batch.
     */
    private void updateUI(ScanResponse scanResponse) {

        scanListFragment.addItem(scanResponse);
        findViewById(R.id.master_detail).setVisibility(View.VISIBLE);
        findViewById(R.id.no_scanned_items).setVisibility(View.INVISIBLE);
    }

    /**
     * Used after "Yes" on the complete-batch dialog. With items missing, closing waits for
     * MissingItemsView's result. Otherwise the splash is shown, GPS is stopped and the close
     * request starts at once.
     */
    private void tryCloseBatch(){

        if(ScanList.ScanItems.size()==0) {
            Toast toast = Toast.makeText(getApplicationContext(), "No scanned items.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else{

            ArrayList<MissingItem> missingItems = getMissingItems();
            if(missingItems.size()>0) {
                Intent intent = new Intent(this, MissingItemsView.class);
                intent.putExtra("MissingItems", missingItems);
                startActivityForResult(intent, MissingItemsView.MISSING_ITEMS_ACTIVITY_REQUESTCODE);
            }else{
                Helper.showSplash(this, LoadingView.class);
                stopGPSLocation();
                taskCloseGroup = new CloseGroupAPITask(this, this, false);
            }
        }
    }

    /**
     * Passes true as the last argument, while the close paths pass false. The response is told
     * apart later by getAffected() == -1.
     */
    private void cancelBatch() {

        Helper.showSplash(this, LoadingView.class);
        stopGPSLocation();
        taskCloseGroup = new CloseGroupAPITask(this, this, true);
    }

    /**
     * The server is told to remove the barcode of the selected row, the one the list removes.
     */
    private void removeSelectedItem() {

        // The selected index comes from onScanItemSelected; the row itself is only removed from
        // the list in onRemoveScanItemFinished, after the server answers.
        taskRemoveScan = new RemoveScanItemAPITask(this, this, ScanList.ScanItems.get(ConfigurationSelection.getSelectedScanItemIndex()).Barcode);
    }

    /**
     * Reached only after MissingItemsView returns RESULT_OK, so it skips the missing-items check.
     */
    private void closeBatch(){
        Helper.showSplash(this, LoadingView.class);
        stopGPSLocation();
        taskCloseGroup = new CloseGroupAPITask(this, this, false);
    }

    private class ScanButtonOnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // initiateScan hands off to a scanner app, and the result returns to onActivityResult
            // under IntentIntegrator.REQUEST_CODE.
            IntentIntegrator scanIntegrator = new IntentIntegrator(ScanView.this);
            scanIntegrator.initiateScan();
        }
    }

    private class EnterBcButtonOnClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The typed barcode comes back through onBarcodeAlertPositiveClick.
            BarcodeAlertFragment bcAlertFragment = new BarcodeAlertFragment();
            bcAlertFragment.show(fragmentManager, "");
        }
    }

    private class CompleteBatchOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // An empty batch shows a toast and has nothing to close. Otherwise the user must
            // confirm before tryCloseBatch runs.
            if(ScanList.ScanItems.size()==0) {
                Toast toast = Toast.makeText(getApplicationContext(), "No scanned items.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanView.this);
                builder.setMessage("Do you want to close the batch?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                //call method to close batch confirmation page.
                                tryCloseBatch();
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private class CancelBatchOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // With nothing scanned, no server call is made and the app goes straight back to the
            // home screen. With items, a confirmation sends the cancel request.
            if(ScanList.ScanItems.size()>0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanView.this);
                builder.setMessage("Do you want to cancel the batch?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                cancelBatch();
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                returnToBeginBatchScreen();
            }
        }
    }

    private class RemoveItemOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Confirmation guards removal, and the request goes to the server before the list
            // changes.
            if(ScanList.ScanItems.size()==0) {
                Toast toast = Toast.makeText(getApplicationContext(), "No scanned items.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ScanView.this);
                builder.setMessage("Do you want to remove the selected item?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                removeSelectedItem();
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onScanFinished(ScanResponse scanResponse) {
        Helper.hideSplash();

        // A null response counts as a failed request. The error codes are checked in order. Wrong
        // state and wrong input state ask before adding the item. Removed, and not-maintenance
        // with Success false, only show Message1. Any other response is added, including one with
        // Success false and a different code.
        if(scanResponse==null){
            Helper.showConnectionErrorMessage(getApplicationContext(), "Error scanning barcode, try again.");
        }else {

            if(scanResponse.ErrorCode==Constants.SCAN_ERROR_CODE_WRONG_STATE){
                showWrongState(scanResponse);
            }else if(scanResponse.ErrorCode==Constants.SCAN_ERROR_CODE_WRONG_INPUT_STATE){
                showWrongInputState(scanResponse);
            }else if(scanResponse.ErrorCode==Constants.SCAN_ERROR_CODE_REMOVED){
                Toast toast = Toast.makeText(getApplicationContext(), scanResponse.Message1, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else if(!scanResponse.Success && scanResponse.ErrorCode==Constants.SCAN_ERROR_CODE_NOT_MAINTENANCE){
                Toast toast = Toast.makeText(getApplicationContext(), scanResponse.Message1, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                updateUI(scanResponse);
            }
        }
    }

    @Override
    public void onErrorScan(VolleyError error) {
        AlertDialogOptions.showInfoDialog(this, "Connection Error", "Error verifying barcode, please try again or contact Acme IT Support.");
    }

    private void showInfo(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * "Yes" adds the response directly, with no further server check. "No" discards it.
     */
    private void showWrongInputState(final ScanResponse scanResponse) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This item is going to the wrong State.\nAre you sure you want to take it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        updateUI(scanResponse);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void showWrongState(final ScanResponse scanResponse) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This item is going to the wrong State.\nAre you sure you want to take it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        updateUI(scanResponse);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * An affected count of -1 is reported as a cancellation, and any other value as a successful
     * close. In both cases "Ok" leads back to the home screen and resets the batch.
     */
    @Override
    public void onCloseGroupRequestFinished(CloseGroupResponse closeGroupResponse) {
        Helper.hideSplash();
        if (closeGroupResponse == null) {
            Helper.showConnectionErrorMessage(getApplicationContext(), Constants.CONNECTION_ERROR_MSG);
        } else{
            String message = "";
            if(closeGroupResponse.getAffected() == -1)
                message += "The batch has been cancelled";
            else message = "The batch was successfully closed.";

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            returnToBeginBatchScreen();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onErrorCloseGroup(VolleyError error) {
        Helper.hideSplash();
        AlertDialogOptions.showInfoDialog(this, "Connection Error", "Error closing batch, please try again or contact Acme IT Support.");
    }

    /**
     * The home activity starts in a cleared task, so this screen cannot be returned to with Back.
     * Replacing the static list matters, because ScanList.ScanItems would otherwise carry the old
     * items into the next batch.
     */
    public void returnToBeginBatchScreen(){
        stopGPSLocation();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ScanList.ScanItems = new ArrayList<ScanResponse>();
        finish();
    }

    @Override
    public void onRemoveScanItemFinished(ScanResponse scanResponse) {
        Helper.hideSplash();
        // A null response only shows an error message; the row stays, as the server may keep it.
        if(scanResponse==null){
            Helper.showConnectionErrorMessage(getApplicationContext(), Constants.CONNECTION_ERROR_MSG);
            return;
        }
        // The list fragment removes its selected row, the same row whose barcode was sent in
        // removeSelectedItem. Then the empty-batch check runs again.
        scanListFragment.removeSelectedItem();

        if(ScanList.ScanItems.size()==0)
        {
            findViewById(R.id.master_detail).setVisibility(View.INVISIBLE);
            findViewById(R.id.no_scanned_items).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorRemoveScan(VolleyError error) {
        Helper.hideSplash();
        AlertDialogOptions.showInfoDialog(this, "Connection Error", "Error remove item from batch, please try again or contact Acme IT Support.");
    }

    /**
     * For each job reference, the GroupCount of its first scanned item minus the number of items
     * scanned with that reference gives the missing count. For example, a GroupCount of 5 with 3
     * scanned gives MissingItem(ref, 2). A result of zero or less is left out. get(0) cannot fail,
     * because every reference comes from an existing item.
     */
    private ArrayList<MissingItem> getMissingItems(){

        ArrayList<MissingItem> missingItems = new ArrayList<MissingItem>();
        ArrayList<String> jobRefs = getJobRefs();
        ArrayList<ScanResponse> jobItems;

        for(String jobRef: jobRefs){
            jobItems = getJobItemsForReference(jobRef);
            int missingCount = jobItems.get(0).GroupCount - jobItems.size();

            if(missingCount>0){
                missingItems.add(new MissingItem(jobRef, missingCount));
            }
        }

        return missingItems;
    }

    private ArrayList<ScanResponse> getJobItemsForReference(String reference) {

        ArrayList<ScanResponse> jobItems = new ArrayList<ScanResponse>();

        for(ScanResponse item:ScanList.ScanItems){

            // TextUtils.equals treats two nulls as equal, so items without a reference form one
            // group, matching getJobRefs.
            if(TextUtils.equals(item.Reference, reference)) {
                jobItems.add(item);
            }
        }

        return jobItems;
    }

    /**
     * Distinct references in first-seen order; a null reference is kept once, because
     * ArrayList.contains matches null.
     */
    private ArrayList<String> getJobRefs() {
        ArrayList<String> jobRefs = new ArrayList<String>();

        for(ScanResponse item:ScanList.ScanItems){

            if(!jobRefs.contains(item.Reference)){
                jobRefs.add(item.Reference);
            }
        }
        return jobRefs;
    }

    //Check Google services availability
    public boolean checkPlayServices() {
        // Any status other than SUCCESS, including one the user could resolve, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public void stopGPSLocation() {
        EnterpriseMobile application = (EnterpriseMobile)getApplicationContext();
        application.stopGoogleApi();
    }

    public void buildGoogleApiClient() {
        EnterpriseMobile application = (EnterpriseMobile)getApplicationContext();
        // This activity registers for the connection callbacks, and the client is stored on the
        // application so that stopGPSLocation can stop it from any exit path.
        application.setGoogleApiClient(new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build());
        application.connectToGoogleApi();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("ScanView", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The returned location is not used here; scans call displayLocation again when they are
        // sent.
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // On suspension, a reconnect is requested through the application, which holds the client.
        EnterpriseMobile application = (EnterpriseMobile)getApplicationContext();
        application.connectToGoogleApi();
    }


    /**
     * Get location detail
     * */
    public Location displayLocation() {
        EnterpriseMobile application = (EnterpriseMobile)getApplicationContext();
        if (application.getGoogleApiClient() != null) {
            // getLastLocation gives the most recent cached fix, which may be null before any fix
            // is known; in that case the method returns null.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(application.getGoogleApiClient());
            if (currentLocation != null) {
                return currentLocation;
            }
        }
        return null;
    }

}
