/*
 * Lists the current job's photos grouped by category and lets the user add or delete them.
 * onAttach keeps the activity as Callbacks, which it must implement. onCreateView makes sure a
 * last-used category is set, builds the list, and wires the menu, camera, gallery, back and next
 * buttons. A new photo doesn't go into the list directly: the camera path writes the image bytes
 * to a temp file, the gallery path passes a content URI, and both hand off to the photo category
 * screen with a code telling which path was used. Deleting asks for confirmation, then rebuilds
 * the list from the application's stored photos.
 */
package com.quarero.app.fragments.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarero.app.models.GenericModel;
import com.quarero.app.views.installer.components.InstallerAddPhotoCallback;
import com.quarero.app.views.installer.components.adapters.GenericModelAdapter;
import com.quarero.enterprisemobile.AlertDialogOptions;
import com.quarero.enterprisemobile.EnterpriseMobile;
import com.quarero.enterprisemobile.R;
import com.quarero.installer.reports.PhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The job's photos, one section per category. Photos are added from the in-app camera or the
 * gallery, then get their category on InstallerPhotoCategoryFragment; a long press deletes one.
 */
public class InstallerPhotosFragment extends Fragment implements InstallerAddPhotoCallback {

    /*photo from gallery, as InstallerPhotoCategoryFragment reads it*/
    private static final int SELECT_PICTURE = 1;
    /*photo from camera*/
    private static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Passed to the adapter as the number of columns in each row of photos.
     */
    private static final int NUMBER_OF_COLUMNS = 3;

    private Callbacks mCallback;
    /**
     * Set in onCreateView. Every read, delete and permission check on photos goes through it, so
     * the click handlers rely on onCreateView having run first.
     */
    private EnterpriseMobile appState;
    /**
     * Replaced on every refreshPhotos call; the long-click handler reads rows from whichever
     * adapter is current at the time of the click.
     */
    private GenericModelAdapter adapter;
    ListView photosList;

    /**
     * Navigation that the host activity provides. goToPhotoCategoryFragment takes SELECT_PICTURE
     * with a gallery URI, or REQUEST_IMAGE_CAPTURE with a null URI.
     */
    public interface Callbacks {
        void openDrawer();
        void goToCameraFragment(InstallerAddPhotoCallback delegate);
        void goToPhotoCategoryFragment(int pictureMethod, Uri uri);
        void goToSummaryFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        mCallback = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appState = (EnterpriseMobile) getActivity().getApplicationContext();

        // Set only when it is empty, so a category chosen earlier in the session is kept.
        if (appState.getLastCategoryUsed() == null) {
            appState.setLastCategoryUsedAsDefault();
        }

        View view = inflater.inflate(R.layout.installer_photos, container, false);

        photosList = (ListView) view.findViewById(R.id.photosList);
        // The ListView shows this text in place of the rows whenever the adapter reports no items.
        photosList.setEmptyView(view.findViewById(R.id.empty_list_text));
        refreshPhotos();

        ImageView menuImage = (ImageView) view.findViewById(R.id.imagePhotosMenu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openDrawer();
            }
        });

        Button cameraBtn = (Button) view.findViewById(R.id.cameraBtnPhotos);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add buttons check the storage permission first; when the check returns
                // false, the press does nothing more in this fragment.
                if (appState.checkExternalMediaPermissions(getActivity())) {
                    // This fragment itself is the delegate, so the camera screen delivers its
                    // image bytes to addPhotoItem below.
                    mCallback.goToCameraFragment(InstallerPhotosFragment.this);
                }
            }
        });

        Button galleryBtn = (Button) view.findViewById(R.id.galleryBtnPhotos);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appState.checkExternalMediaPermissions(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Started from the fragment, so the picked image comes back to this fragment's
                    // onActivityResult with the SELECT_PICTURE code.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                }
            }
        });

        Button backBtn = (Button) view.findViewById(R.id.backBtnPhotos);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        Button nextBtn = (Button) view.findViewById(R.id.nextBtnPhotos);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.goToSummaryFragment();
            }
        });

        return view;
    }

    /**
     * A new adapter each time, built from the job's photos as they are now.
     */
    private void refreshPhotos() {
        // Each section is a map with a single entry, from a category id string to that category's
        // photos, in the order getPhotoCategories iterates. titles maps the same id strings to the
        // title-cased category names.
        List<Map<String, List<Object>>> sections = new ArrayList<Map<String, List<Object>>>();
        Map<String, String> titles = new HashMap<String, String>();

        for (Map.Entry<UUID, String> category : appState.getPhotoCategories().entrySet()) {
            List<Object> photos = new ArrayList<Object>();
            for (PhotoModel photo : appState.getPhotos(category.getKey())) {
                // Only the category id and the filename are kept for each photo, and the delete
                // handler matches on exactly these two values.
                photos.add(new GenericModel(photo.CategoryID, photo.Filename));
            }

            Map<String, List<Object>> section = new HashMap<String, List<Object>>();
            section.put(category.getKey().toString(), photos);
            sections.add(section);
            titles.put(category.getKey().toString(), EnterpriseMobile.toTitleCase(category.getValue()));
        }

        adapter = new GenericModelAdapter(getActivity(), R.layout.photos_row_item, sections);
        adapter.setData(getActivity(), sections, titles, NUMBER_OF_COLUMNS, null, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each photo view carries its row and column as tags: the row tag selects the
                // adapter item, and the column tag selects the photo within that row.
                Map<String, List<Object>> row = adapter.getItem((Integer) v.getTag(R.id.row));
                // Each row map holds one entry, so values().iterator().next() is that row's photo
                // list. Example: tags row 2 and col 1 pick the second object in row 2's list.
                GenericModel photo = (GenericModel) row.values().iterator().next().get((Integer) v.getTag(R.id.col));
                askToDelete(photo);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        photosList.setAdapter(adapter);
    }

    private void askToDelete(final GenericModel photo) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete this photo?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deletePhoto counts within the category.
                        List<PhotoModel> photos = appState.getPhotos(photo.getCategory());
                        // Deletes the first stored photo with the same filename, by its index in
                        // the category. If no photo matches, nothing is deleted, but the list is
                        // still rebuilt.
                        for (int i = 0; i < photos.size(); i++) {
                            if (photos.get(i).Filename.equals(photo.getFilename())) {
                                appState.deletePhoto(photo.getCategory(), i);
                                break;
                            }
                        }
                        // Rebuilt after the delete, so the removed photo disappears and the rows'
                        // tags match the stored photos again.
                        refreshPhotos();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The camera's JPEG goes to a temp file in the photo folder; the category screen then resizes
     * it into the report.
     */
    @Override
    public void addPhotoItem(byte[] image) {
        // The file is named without a category because none has been chosen yet; the directory
        // comes from verifyTempPathExists.
        File tempFile = new File(appState.verifyTempPathExists(getActivity()), appState.getTempFilenameNoCategory(getActivity()));
        try {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            outputStream.write(image);
            outputStream.close();
        } catch (Exception e) {
            AlertDialogOptions.showInfoDialog(getActivity(), "Error", e.getMessage());
            return;
        }

        // The camera photo reaches the next screen through this static, because the navigation
        // call below carries no URI for the camera case.
        EnterpriseMobile.setTempFile(tempFile);

        // Leaves the camera; the category screen comes back to this list.
        getFragmentManager().popBackStack();
        mCallback.goToPhotoCategoryFragment(REQUEST_IMAGE_CAPTURE, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks, other request codes and results with no URI are all dropped.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            mCallback.goToPhotoCategoryFragment(SELECT_PICTURE, data.getData());
        }
    }
}
