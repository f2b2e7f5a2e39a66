/*
 * Lets the user write a text, optionally attach a picture from the gallery or camera, and post
 * both to the URL given in the starting intent. onCreate settles the URL and the camera output
 * file, then wires the editor, attachment and submit listeners. Submitting starts a
 * MessagePostageAsyncTask whose callback replaces the progress dialog with a success or failure
 * dialog. Every dialog goes through the managed showDialog and onCreateDialog pair, and the
 * errorCode field carries a failure's code from the callback to onCreateDialog. The URL and the
 * chosen attachment path survive recreation through the saved instance state.
 */
package com.cyvotia.app520845.messagepostage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvotia.app520845.IOperationCallback;
import com.cyvotia.app520845.R;
import com.cyvotia.app520845.SystemManager;
import com.cyvotia.app520845.UiExtra;
import com.cyvotia.app520845.activity.BaseActivity;
import com.cyvotia.app520845.storage.StorageApiWrapper;
import com.cyvotia.app520845.util.ConnectionUtils;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * A presentation layer activity which provides UI for Message Postage feature: an editor for a message text,
 * a button to attach a picture to it, a submission button and a couple of message dialogs. The URL to submit
 * a message to is passed in the starting intent.
 */
public class MessagePostageActivity extends BaseActivity {

    /**
     * Dialog ids and activity request codes live in separate spaces; only the dialog ids must
     * differ from each other.
     */
    private static final int PROGRESS_DIALOG_ID = 3;
    private static final int ATTACHMENT_DIALOG_ID = 2;
    private static final int CAMERA_PICTURE_REQUEST_CODE = 0;
    private static final String CAMERA_PICTURE_FILE_NAME = "camera_picture.jpg";
    private static final int GALLERY_PICTURE_REQUEST_CODE = 1;
    private static final String ATTACHMENT_PICTURE_FILE_PATH_KEY = "attachment_picture_file_path";
    private static final int SUCCESS_OUTCOME_DIALOG_ID = 4;
    private static final int FAILURE_OUTCOME_DIALOG_ID = 5;
    private String url;
    /**
     * Read once in onCreate. When true, each submission replaces the task's default client with
     * one that accepts any SSL certificate.
     */
    private boolean allowUntrustedSslCertificates;
    private EditText textEditor;
    private Button attachmentButton;
    private ImageView attachmentPicturePresenceIndicator;
    private Button submissionButton;
    /**
     * A fixed path reused for every photo, so a new photo overwrites the previous one.
     */
    private File cameraPictureFile;
    /**
     * Null means nothing is attached. It is set by onActivityResult, cleared after a successful
     * post, and restored from saved state.
     */
    private File attachmentPictureFile;
    /**
     * Written by the failure callback before showDialog so that onCreateDialog reads this
     * failure's code.
     */
    private int errorCode;

    static {
        // Runs once when the class loads, before any onCreate asks StorageApiWrapper whether
        // getExternalFilesDir is available.
        StorageApiWrapper.prepare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start must carry the URL extra. A recreated screen takes the URL and any
        // attachment path from the saved bundle instead.
        if (savedInstanceState == null) {
            Intent receivedIntent = getIntent();
            if (!receivedIntent.hasExtra(UiExtra.URL)) {
                throw new InvalidParameterException();
            }
            url = receivedIntent.getStringExtra(UiExtra.URL);
        } else {
            url = savedInstanceState.getString(UiExtra.URL);
            String attachmentPictureFilePath = savedInstanceState.getString(ATTACHMENT_PICTURE_FILE_PATH_KEY);
            if (attachmentPictureFilePath != null) {
                attachmentPictureFile = new File(attachmentPictureFilePath);
            }
        }
        if (url == null || url.trim().length() == 0) {
            throw new InvalidParameterException(); // by now URL should have been properly set
        }
        allowUntrustedSslCertificates =
                SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();
        
        // The fallback builds the external-storage path by hand. For package p it gives <external
        // storage>/Android/data/p/files/camera_picture.jpg, with no Pictures subfolder.
        if(StorageApiWrapper.GetIsGetExternalFilesDirMethodAvailable()) {
        cameraPictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), CAMERA_PICTURE_FILE_NAME);        
        }
        else
        	cameraPictureFile = new File(new File(Environment.getExternalStorageDirectory(), String.format("/Android/data/%s/files/", this.getPackageName())), CAMERA_PICTURE_FILE_NAME);

        setContentView(R.layout.message_postage_activity);
        textEditor = (EditText) findViewById(R.id.message_postage_activity_text_editor);
        attachmentButton = (Button) findViewById(R.id.message_postage_activity_attachment_button);
        attachmentPicturePresenceIndicator =
                (ImageView) findViewById(R.id.message_postage_activity_attachment_indicator);
        submissionButton = (Button) findViewById(R.id.message_postage_activity_submission_button);
        textEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            // Blank or whitespace-only text disables the submit button, so the task constructor,
            // which rejects a blank message, is not reached from here.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text == null || text.trim().length() == 0) {
                    submissionButton.setEnabled(false);
                } else {
                    submissionButton.setEnabled(true);
                }
            }
        });
        attachmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(ATTACHMENT_DIALOG_ID);
            }
        });
        submissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback runs from the task's onPostExecute, on the UI thread, so it can
                // touch dialogs and views directly.
                IOperationCallback callback = new IOperationCallback() {

                    @Override
                    public void onOperationSucceeded() {
                        // hide prorgess dialog
                        removeDialog(PROGRESS_DIALOG_ID);
                        showDialog(SUCCESS_OUTCOME_DIALOG_ID);
                        // Clearing the text also disables the submit button through the text
                        // watcher.
                        textEditor.setText("");
                        attachmentPictureFile = null;
                        attachmentPicturePresenceIndicator.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOperationFailed(int errorCode) {
                        MessagePostageActivity.this.errorCode = errorCode;

                        // hide prorgess dialog
                        removeDialog(PROGRESS_DIALOG_ID);
                        // made anew so that it shows this failure's message, not an earlier one's
                        removeDialog(FAILURE_OUTCOME_DIALOG_ID);
                        showDialog(FAILURE_OUTCOME_DIALOG_ID);
                    }
                };
                // The progress dialog is not cancelable, so the user stays blocked until one of
                // the callback methods removes it.
                showDialog(PROGRESS_DIALOG_ID); // start modal progress dialog until the async operation has finished
                String message = textEditor.getText().toString();
                MessagePostageAsyncTask task =
                        new MessagePostageAsyncTask(url, message, attachmentPictureFile, callback);
                if (allowUntrustedSslCertificates) {
                    task.setClient(ConnectionUtils.createHttpClientThatAcceptsAnySslCertificate());
                }
                task.execute();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(UiExtra.URL, url);
        if (attachmentPictureFile != null) {
            outState.putString(ATTACHMENT_PICTURE_FILE_PATH_KEY, attachmentPictureFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        // Android calls this only the first time an id is shown and reuses that dialog until
        // removeDialog. The success text is fixed, so reusing its dialog is harmless.
        switch (id) {
            case PROGRESS_DIALOG_ID: {
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(getString(R.string.message_postage_activity_progress_dialog_notification));
                progressDlg.setCancelable(false);
                progressDlg.setIndeterminate(true);
                dlg = progressDlg;
                break;
            }
            case SUCCESS_OUTCOME_DIALOG_ID: {
                dlg = getOutcomeDialog(getString(R.string.message_postage_activity_success_notification));
                break;
            }
            case FAILURE_OUTCOME_DIALOG_ID: {
                dlg = getOutcomeDialog(convertToNotification(errorCode));
                break;
            }
            case ATTACHMENT_DIALOG_ID:
                dlg = getAttachmentDialog();
                break;
            default:
                dlg = null;
                break;
        }
        return dlg;
    }

    /**
     * Maps the task's error codes to user messages; any unlisted code, including 0, gets the
     * general error text.
     */
    private String convertToNotification(int errorCode) {
        String notification;
        switch (errorCode) {
            case MessagePostageAsyncTask.SERVER_ERROR_CODE: {
                notification = getString(R.string.message_postage_activity_server_error_notification);
                break;
            }
            case MessagePostageAsyncTask.SECURE_CONNECTION_ERROR_CODE: {
                notification =
                        getString(R.string.message_postage_activity_secure_connection_error_notification);
                break;
            }
            case MessagePostageAsyncTask.NETWORK_ERROR_CODE: {
                notification =
                        getString(R.string.message_postage_activity_network_error_notification);
                break;
            }
            case MessagePostageAsyncTask.ATTACHMENT_PICTURE_ERROR_CODE: {
                notification =
                        getString(R.string.message_postage_activity_attachment_picture_absense_error_notification);
                break;
            }
            default: {
                notification = getString(R.string.message_postage_activity_general_error_notification);
            }
        }
        return notification;
    }

    private AlertDialog getAttachmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String galleryItemName = getString(R.string.message_postage_activity_attachment_dialog_gallery_item_name);
        final String cameraItemName = getString(R.string.message_postage_activity_attachment_dialog_camera_item_name);
        final CharSequence[] items = {galleryItemName, cameraItemName};
        builder.setCancelable(true).setTitle(getString(R.string.message_postage_activity_attachment_dialog_title))
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choices are told apart by label, so any item other than the gallery one
                        // starts the camera.
                        if (items[which].equals(galleryItemName)) {
                            getPictureFromGallery();
                        } else {
                            takePhoto();
                        }
                    }
                });
        return builder.create();
    }

    private AlertDialog getOutcomeDialog(String notification) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setMessage(notification).setNeutralButton(
                getString(R.string.outcome_dialog_single_button_caption),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to cameraPictureFile, so the
        // result intent's data is not read for photos.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPictureFile));
        startActivityForResult(intent, CAMERA_PICTURE_REQUEST_CODE);
    }

    private void getPictureFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, GALLERY_PICTURE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves any earlier attachment in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICTURE_REQUEST_CODE: {
                    attachmentPictureFile = cameraPictureFile;
                    break;
                }
                case GALLERY_PICTURE_REQUEST_CODE: {
                    Uri galleryPictureUri = data.getData();
                    String galleryPictureFilePath = getGalleryPictureFilePath(galleryPictureUri);
                    if (galleryPictureFilePath == null) {
                        return; // no file behind the picture (e.g. a cloud provider's): nothing to attach
                    }
                    attachmentPictureFile = new File(galleryPictureFilePath);
                    break;
                }
            }
            // Shown for both sources; the early return on a null gallery path skips it.
            attachmentPicturePresenceIndicator.setVisibility(View.VISIBLE);
        }
    }

    private String getGalleryPictureFilePath(Uri galleryPictureUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads the DATA column, which holds the picture's file path; a null value there becomes
        // the null return that the caller checks.
        Cursor galleryCursor = managedQuery(galleryPictureUri, projection, null, null, null);
        galleryCursor.moveToFirst();
        int filePathColumnIndex = galleryCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        return galleryCursor.getString(filePathColumnIndex);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onDestroy() {
        // Only the camera file is deleted; pictures picked from the gallery are left in place.
        if (isFinishing()) { // a screen remade (e.g. on rotation) still attaches the photo
            cameraPictureFile.delete();
        }
        super.onDestroy();
    }
}
