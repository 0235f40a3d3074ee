/*
 * Lets the user edit the profile of the User passed in the fragment arguments under "EXTRA_USER",
 * and upload a new avatar. onCreate reads that user, onViewCreated binds and fills the widgets,
 * and both the Save button and a newly picked picture go through saveProfile, which sends a map of
 * "user[...]" fields through UpdateUserRequest. A non-null user in the reply replaces the stored
 * application user and finishes the host activity with RESULT_OK; a null reply shows an error
 * dialog. A chooser dialog starts a content picker or the camera, and onActivityResult turns the
 * returned Uri into a file path whose image bytes become the "user[new_avatar]" field.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.requests.UpdateUserRequest;
import com.dorbevan.manager.UserManager;
import com.dorbevan.model.User;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class ProfileEditFragment extends Fragment {

    /**
     * Always true, so the camera result is always read back from TEMP_DIR; were it false, imageUri
     * would stay null and the camera branch would only show the error toast.
     */
    private static final boolean useUniversalCameraWorkaround = true;

    /**
     * One fixed path, used both as the camera's EXTRA_OUTPUT and as the file read back in
     * onActivityResult, so each new photo overwrites the last.
     */
    private static final String TEMP_DIR = Environment.getExternalStorageDirectory() + "/tmp";

    private AQuery aq;
    private User mUser;
    private View mainView;

    private ImageView userImage;
    private TextView userName;
    private EditText form_city;
    private EditText form_neightborhood;
    private EditText form_state;
    private Spinner form_country;
    private EditText form_bio;
    private ArrayAdapter<CharSequence> countryAdapter;

    /**
     * Created in initUI, shown by saveProfile, and dismissed by the save callback or by onPause.
     */
    private ProgressDialog savingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(getActivity());
        // The user may be null, in which case onViewCreated leaves the form empty.
        mUser = (User) getArguments().getSerializable("EXTRA_USER");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because initUI finds every widget through it, so initUI can only run after this.
        mainView = inflater.inflate(R.layout.profile_edit_view, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before populateProfile, which writes into the widgets and uses countryAdapter.
        initUI();
        if (mUser != null) {
            populateProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // tracking
        if(mUser != null){
            ((DorbevanApp) ((DorbevanApp) getActivity().getApplication())).getTracker().onProfileEditScreen(mUser.id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the dialog if the screen is left while a save is still in progress.
        if (savingDialog != null) {
            savingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picker and camera results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE_GALLERY) {
                savePicture(data.getData());
            } else if (requestCode == SELECT_PICTURE_CAMERA) {
                Uri imageUri = null;
                if (useUniversalCameraWorkaround) {
                    // The camera wrote the photo to TEMP_DIR; add it to the media store to get a content Uri
                    File fi = new File(TEMP_DIR);
                    String path;
                    try {
                        path = fi.getAbsolutePath();
                        // insertImage copies the file at path into the media store and returns its
                        // content URL as a string, or null if that fails.
                        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), path, null, null);
                        imageUri = Uri.parse(url);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
                // Either caught exception leaves imageUri null, which leads to the toast.
                if (imageUri != null) {
                    savePicture(imageUri);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_saving_image, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void initUI() {
        userName = (TextView) mainView.findViewById(R.id.user_name);
        userImage = (ImageView) mainView.findViewById(R.id.user_image);

        form_city = (EditText) mainView.findViewById(R.id.profile_form_city);
        form_neightborhood = (EditText) mainView.findViewById(R.id.profile_form_neighborhood);
        form_state = (EditText) mainView.findViewById(R.id.profile_form_state);
        form_country = (Spinner) mainView.findViewById(R.id.profile_form_country);
        form_bio = (EditText) mainView.findViewById(R.id.profile_form_bio);

        View saveBtn = mainView.findViewById(R.id.save_btn);
        View cancelBtn = mainView.findViewById(R.id.cancel_btn);
        View changePicBtn = mainView.findViewById(R.id.change_picture_btn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> formData = collectData();
                saveProfile(formData);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
                getActivity().finish();
            }
        });

        changePicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPictureDialog();
            }
        });

        // Built once per view and reused by every save.
        savingDialog = new ProgressDialog(getActivity());
        savingDialog.setMessage(getActivity().getResources().getString(R.string.saving));

        // Entries come from R.array.countries; populateProfile selects by exact text, so a stored
        // country must equal an entry to be shown.
        countryAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.countries,  android.R.layout.simple_spinner_item);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form_country.setAdapter(countryAdapter);


    }

    private void populateProfile() {

        // Loads the 100-pixel-square avatar with AQuery, using memory and file caches and a
        // fade-in.
        aq.id(userImage).image(mUser.avatar_urls.sq100, true, true, 0, 0, null, AQuery.FADE_IN);
        userName.setText(mUser.login);

        form_city.setText(mUser.city);
        form_neightborhood.setText(mUser.neighborhood);
        form_state.setText(mUser.state);
        form_country.setSelection(countryAdapter.getPosition(mUser.country));

        // The bio arrives as HTML and is shown as styled text; collectData reads it back with
        // toString(), so the markup is not sent back.
        if(mUser.bio_html != null) {
            form_bio.setText(Html.fromHtml(mUser.bio_html));
        }

    }

    /**
     * Each value is the field's current text, so an emptied field sends an empty string rather
     * than being left out.
     */
    private Map<String, Object> collectData() {
        Map<String, Object> formData = new HashMap<String, Object>();
        formData.put("user[city]", form_city.getText().toString());
        formData.put("user[neighborhood]", form_neightborhood.getText().toString());
        formData.put("user[state]", form_state.getText().toString());
        // The spinner text is sent as is, so the server gets the countries array entry verbatim.
        // A country that matches no entry leaves nothing selected; it is then sent back unchanged.
        formData.put("user[country]", form_country.getSelectedItem() != null ? form_country.getSelectedItem().toString() : mUser.country);
        formData.put("user[bio]", form_bio.getText().toString());
        return formData;
    }

    /**
     * Shared by the Save button and avatar upload; an avatar upload sends only "user[new_avatar]",
     * not the text fields.
     */
    private void saveProfile(Map<String, Object> data) {
        savingDialog.show();
        UpdateUserRequest request = new UpdateUserRequest(getActivity());
        request.updateUser(mUser, data, new AjaxCallback<User>() {
            @Override
            public void callback(String url, User u, AjaxStatus status) {

                if(savingDialog != null) {
                    savingDialog.dismiss();
                }

                // A null user counts as failure, whatever the status says.
                if (u != null) {
                    // The stored application user is replaced with the server's reply before the
                    // screen closes.
                    UserManager userManager = new UserManager(getActivity().getApplicationContext());
                    userManager.updateApplicationUser(u);
                    // After an avatar upload this also closes the screen, so text edits not yet
                    // saved are not sent.
                    returnAndReloadProfile();
                } else {
                    new ErrorDialogBuilder(getActivity()).create().show();
                }

            }
        });
    }

    private void returnAndReloadProfile() {
        // RESULT_OK tells the starting activity that the profile was saved.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    /**
     * Positions follow R.array.picture_chooser: 0 starts the content picker, 1 the camera, and any
     * other position does nothing.
     */
    private void getPictureDialog() {

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        final Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to TEMP_DIR, which onActivityResult then adds to the media
        // store.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_DIR)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.change_picture).setItems(R.array.picture_chooser, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {
                    case 0:
                        startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.select_a_picture)), SELECT_PICTURE_GALLERY);
                        break;
                    case 1:
                        startActivityForResult(Intent.createChooser(cameraIntent, getResources().getString(R.string.take_a_photo)), SELECT_PICTURE_CAMERA);
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Returns the media store's DATA column for the Uri, or null when the query returns no cursor;
     * an empty cursor or missing column makes it throw, which savePicture catches.
     */
    private String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String s = null;

        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                s = cursor.getString(column_index);
            } finally {
                // Closed in finally so the cursor is released even when reading the column throws.
                cursor.close();
            }
        }

        return s;
    }

    /**
     * Prefers the path from the media store and falls back to the Uri's own path component.
     */
    private void savePicture(Uri selectedImageUri) {
        try {

            String filePath = null;

            String fileManagerPath = selectedImageUri.getPath();

            String mediaGalleryPath = getPath(selectedImageUri);

            if (mediaGalleryPath != null) {
                filePath = mediaGalleryPath;
            } else if (fileManagerPath != null) {
                filePath = fileManagerPath;
            } else {
                // Only reached when both lookups fail; filePath stays null, so no request is sent.
                Toast.makeText(getActivity().getApplicationContext(), R.string.error_saving_image, Toast.LENGTH_LONG).show();
            }

            if (filePath != null) {
                byte[] byteArray = ImageUtil.getBitmapBytes(filePath);
                Map<String, Object> formData = new HashMap<String, Object>();
                // The bytes returned by ImageUtil.getBitmapBytes for the file are the only field
                // in this request.
                formData.put("user[new_avatar]", byteArray);
                saveProfile(formData);
            }

        } catch (Exception e) {
            // Any exception from the path lookup, the image read or starting the request shows
            // this same toast.
            Toast.makeText(getActivity().getApplicationContext(), R.string.error_saving_image, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request codes matched in onActivityResult; the two must differ so the results can be told
     * apart.
     */
    private static final int SELECT_PICTURE_GALLERY = 1;
    private static final int SELECT_PICTURE_CAMERA  = 2;

}
