/*
 * Lets the user choose a category for a photo that was just picked from the gallery or taken with
 * the camera, then processes and stores that photo. pictureMethod and selectedImageUri come from
 * saved state in onCreateView and from the arguments in onStart, where the arguments win. The OK
 * button and onBackPressed both call saveCategoryToPhoto. That method shows the loading indicator,
 * turns the chosen category name into a UUID held as the last category used, and after a 100 ms
 * delay resizes the photo. A gallery photo is written to a temp file and added under that
 * category; a camera photo is resized in place by resizeTempPhoto. Both branches end by hiding the
 * indicator and popping the back stack.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class InstallerPhotoCategoryFragment extends Fragment {

    // the fragment initialization parameters
    public static final String ARG_URI = "uri";
    /**
     * The stored value is SELECT_PICTURE (1) or REQUEST_IMAGE_CAPTURE (0).
     */
    public static final String ARG_METHOD = "pictureMethod";
    /*photo from gallery*/
    private static final int SELECT_PICTURE = 1;
    /*photo from camera*/
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    Spinner spinnerCategory;
    Button okayBtn;
    Uri selectedImageUri;
    /**
     * An int field defaults to 0, which equals REQUEST_IMAGE_CAPTURE, so without arguments the
     * camera branch runs.
     */
    int pictureMethod;
    private EnterpriseMobile appState;
    private Callbacks mCallback;
    private Boolean IsStatusUpdateEnabled = false;

    /**
     * Callback mCallback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * saveCategoryToPhoto calls show first and calls hide on both its category-error exit and
         * at the end of the delayed work.
         */
        void showLoadingGif();
        void hideLoadingGif();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the fragment is recreated, restore the saved method and uri if any
        if (savedInstanceState != null) {
            pictureMethod = savedInstanceState.getInt(ARG_METHOD);
            String uri = savedInstanceState.getString(ARG_URI);
            if (uri != null) {
                selectedImageUri = Uri.parse(uri);
            }

        }

        appState = (EnterpriseMobile) getActivity().getApplicationContext();

		
		/*
         * Inflate the layout for this fragment
		 */

        View view = inflater.inflate(R.layout.installer_photo_source,
                container, false);
        setupControls(view);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // During startup, check if arguments are passed to the fragment.
        Bundle args = getArguments();
        if (args != null) {
            // Read on every onStart, so the arguments replace any values restored from saved
            // state.
            pictureMethod = args.getInt(ARG_METHOD);
            String uri = args.getString(ARG_URI);
            if (uri != null) {
                selectedImageUri = Uri.parse(uri);
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the mCallback interface
        try {
            // Instantiate the Callbacks so we can send events to the host
            mCallback = (Callbacks) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }


    public void setupControls(View view) {

        appState = (EnterpriseMobile) getActivity().getApplicationContext();

        spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategorySource);
        okayBtn = (Button) view.findViewById(R.id.okayBtnPhotoSource);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCategoryToPhoto();
            }
        });

        // The spinner shows category names from app state; saveCategoryToPhoto maps the selected
        // name back to its UUID.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                appState.getPhotoCategoriesArray());
        spinnerCategory.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }


    /**
     * Fragment has no back-press hook, so this runs only if the host activity calls it, and then
     * it saves just as OK does.
     */
    public void onBackPressed() {
        saveCategoryToPhoto();
    }

    private void saveCategoryToPhoto() {

        mCallback.showLoadingGif();


        UUID uuid = null;
        /*get the category from the spinner*/
        try {
            // An empty spinner returns a null selection, and the resulting exception goes to the
            // catch below.
            String category = spinnerCategory.getSelectedItem().toString();
            uuid = appState.getPhotoCategoryUUID(category);
            appState.setLastCategoryUsed(uuid);
        } catch (Exception e) {
            AlertDialogOptions.showInfoDialog(getActivity(), "Category error ", e.getMessage());
            // The photo is not saved under another category; the user can choose again.
            mCallback.hideLoadingGif();
            return;
        }


        // The Handler posts to the current thread's looper, so the resize later runs on the same
        // thread; the 100 ms delay gives the loading indicator a chance to appear first.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // Reads the UUID stored by setLastCategoryUsed above rather than the local
                // variable from the outer scope.
                UUID uuid = appState.getLastCategoryUsed();

                // A gallery choice without a URI does nothing here and falls through to hide and
                // pop.
                if (pictureMethod == SELECT_PICTURE) {

                    if (selectedImageUri != null) {
                        ParcelFileDescriptor parcelFileDescriptor = null;
                        try {
                            parcelFileDescriptor =
                                    getActivity().getContentResolver().openFileDescriptor(selectedImageUri, "r");
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                            // The temp file name is derived from the category UUID; resizePhoto
                            // writes that name, and the existence check then confirms output
                            // before the photo is recorded.
                            String photoFilename = appState.getTempFilename(getActivity(), uuid);
                            File mediaStorageDir = appState.verifyTempPathExists(getActivity());
                            File mediaFile = new File(mediaStorageDir, photoFilename);
                            appState.resizePhoto(getActivity(), fileDescriptor, photoFilename);
                            if (mediaFile.exists()) {
                                //save the photo model
                                appState.addPhoto(mediaFile.getAbsolutePath(), uuid);
                            } else {
                                AlertDialogOptions.showInfoDialog(getActivity(), "Error", "photo doesn't exist");
                            }
                        } catch (FileNotFoundException e) {
                            AlertDialogOptions.showInfoDialog(getActivity(), "Error", String.format("File not found: %s", e.getMessage()));
                        } catch (Exception e) {
                            AlertDialogOptions.showInfoDialog(getActivity(), "Error", e.getMessage());
                        } finally {
                            // Closing in finally releases the descriptor after success or any
                            // error; a failure to close is ignored.
                            try {
                                if (parcelFileDescriptor != null)
                                    parcelFileDescriptor.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else if (pictureMethod == REQUEST_IMAGE_CAPTURE) {
                    try {
                        // The captured image is already in temp storage, so only the resize with
                        // the category UUID is needed.
                        appState.resizeTempPhoto(uuid);
                    } catch (Exception e) {
                        AlertDialogOptions.showInfoDialog(getActivity(), "Error", e.getMessage());
                    }

                }

                // The indicator is hidden before popping, so it is cleared even when popBackStack
                // throws and the error is swallowed.
                mCallback.hideLoadingGif();
                try {
                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                    //catch the state error here
                }

            }
        }, 100);

    }

}
