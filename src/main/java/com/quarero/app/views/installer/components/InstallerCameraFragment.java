/*
 * Shows a live camera preview with a capture button and passes each captured picture to the
 * delegate. onCreateView builds the preview and buttons and stores the context. onResume runs
 * after it, checks for a camera, opens one if none is held and gives it to the preview. onPause
 * releases the camera so the next resume opens it again. A capture click calls takePicture, and
 * its callback hands the camera back to the preview and forwards the image bytes.
 */
package com.quarero.app.views.installer.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarero.enterprisemobile.R;

public class InstallerCameraFragment extends Fragment { 
    public static final String ARG_PAGE = "page";
    /**
     * The host must set this before a picture is taken, because the picture callback calls it
     * without a null check.
     */
    public InstallerAddPhotoCallback delegate;
    
    private Camera mCamera;
    private InstallerCameraPreview mPreview;
    private Camera.PictureCallback mPicture;
    private LinearLayout cameraPreview;
    private Button capture, switchCamera;
    private Context myContext;
    private boolean cameraFront = false;
    
    private Camera.PictureCallback getPictureCallback() {
        return new Camera.PictureCallback() {
 
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
            	// Android stops the preview once a picture is taken, so the camera is handed to
            	// the preview again before the bytes are passed on.
            	mPreview.refreshCamera(mCamera);        
            	delegate.addPhotoItem(data);			 
            }
        };
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Without a camera there is nothing to open or capture: only the warning shows.
        if(!hasCamera(myContext)){
            Toast toast = Toast.makeText(myContext, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
            toast.show();
            capture.setEnabled(false);
            return;
        }
        // The null check stops a resume that had no pause before it from opening the camera a
        // second time. Releasing in onPause sets the field back to null.
        if (mCamera == null) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            mPicture = getPictureCallback();
            mPreview.refreshCamera(mCamera);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // release the camera while paused
        releaseCamera();
    }
    
    private boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data"); 
        photo.extractAlpha();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.installer_preview, container, false);
        
        myContext = getActivity();
		
        cameraPreview = (LinearLayout)rootView.findViewById(R.id.camera_preview);
        // mCamera is normally null here because onResume opens the camera after the view exists.
        // The preview receives the camera later through refreshCamera.
        mPreview = new InstallerCameraPreview(myContext, mCamera);
        cameraPreview.addView(mPreview);
 
        capture = (Button)rootView.findViewById(R.id.button_capture);
        capture.setOnClickListener(captureListener);
 
        switchCamera = (Button)rootView.findViewById(R.id.button_ChangeCamera);
        switchCamera.setOnClickListener(switchCameraListener);
        
        return rootView;
    }
    
    View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
 
    View.OnClickListener captureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picture goes to the third callback, which Camera fills with JPEG data. The
            // shutter and raw callbacks are passed as null.
            mCamera.takePicture(null, null, mPicture);
        }
    };
    
    private void releaseCamera(){
        // release camera
        if (mCamera != null){
            mCamera.release();
            mCamera = null;
        }
    }
}
