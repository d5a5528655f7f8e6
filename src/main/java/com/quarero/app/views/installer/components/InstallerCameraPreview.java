/*
 * A SurfaceView that shows a camera's preview. Surface events and outside callers both go through
 * refreshCamera, which stops the old preview, stores the given camera and starts the preview again
 * on this view's surface once both a camera and a surface exist.
 */
package com.quarero.app.views.installer.components;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the given camera's preview; refreshCamera restarts it, e.g. after a picture or when a
 * camera is opened.
 */
public class InstallerCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder mHolder;
    /**
     * May be null; each refreshCamera call replaces it, even with null.
     */
    private Camera mCamera;

    public InstallerCameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void refreshCamera(Camera camera) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                // the preview was not running
            }
        }
        mCamera = camera;
        // Without a camera or a surface nothing starts; surfaceCreated calls again later with the
        // stored camera.
        if (mCamera == null || mHolder.getSurface() == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d("InstallerCameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change restarts the preview with the same camera so it fits the new
        // surface.
        refreshCamera(mCamera);
    }

    /**
     * Neither the preview nor the camera is stopped or released here; the owner of the camera has
     * to do that.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
