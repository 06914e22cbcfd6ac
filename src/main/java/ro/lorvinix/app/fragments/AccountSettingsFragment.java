/*
 * Runs the account settings screen. It wires each menu row to navigation, external intents, logout
 * or Facebook account linking, and refreshes the cached profile from the server when the view is
 * built. Tapping the avatar starts an image flow with request codes 2 for the gallery and 1 for
 * the camera. The image is copied to a cache file and sent to a crop activity (request code 3),
 * and the cropped bitmap is uploaded. Every API result returns through onApiCallComplete or
 * onApiCallFailed and is dispatched by request type. The field photoPath is shared with
 * CaptureImageListener and kept across recreation through the instance state.
 */
package ro.lorvinix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.SettingsActivity;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.request.PhotoUploadRequest;
import ro.lorvinix.app.net.request.AccountInfoRequest;
import ro.lorvinix.app.net.request.LinkFacebookRequest;
import ro.lorvinix.app.net.request.LogoutRequest;
import ro.lorvinix.app.net.response.PhotoResponse;
import ro.lorvinix.app.net.response.ProfileResponse;
import ro.lorvinix.app.views.WhiteDialogBuilder;

public class AccountSettingsFragment extends Fragment implements View.OnClickListener, ApiCallListener, ApiFailureListener {
    /**
     * Read permissions that must all be granted before the session token is sent for linking;
     * SessionCallback requests them when any is missing.
     */
    private final static List<String> permissions = Arrays.asList("email", "user_birthday");
    private ImageView avatarView;
    private UiLifecycleHelper lifecycleHelper;
    private SessionCallback sessionCallback;
    /**
     * Set once logout succeeds; onStop, onDestroy and onSaveInstanceState then skip the helper,
     * because the logout branch has already stopped and destroyed it.
     */
    private boolean loggedOut = false;
    /**
     * Kept so findOwnView can search it when the activity's hierarchy does not contain the id.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores photoPath so a camera capture started before the fragment was recreated can
        // still be loaded when request code 1 returns.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);

        sessionCallback = new SessionCallback();
        // The helper ties the Facebook session to this fragment's lifecycle and routes its state
        // changes to sessionCallback.
        lifecycleHelper = new UiLifecycleHelper(super.getActivity(), sessionCallback);
        lifecycleHelper.onCreate(savedInstanceState);

        avatarView = (ImageView)findOwnView(R.id.profileIcon);

        // Every listed row uses this fragment as its listener, so onClick below switches on the
        // view id.
        for(final int id: new int[] { R.id.changePIN, R.id.faq, R.id.linkFacebook, R.id.changeLogin, R.id.configPushNotifications, R.id.rateApp, R.id.contact }) {
            findOwnView(id).setOnClickListener(this);
        }

        // Only the cached flag is checked here; the refresh sent below updates the flag but does
        // not hide the row.
        if (LorviNix.instance.profile.linkedWithFacebook) {
            findOwnView(R.id.linkFacebook).setVisibility(View.GONE);
        }

        // check if photo is updated / other info
        LorviNix.instance.networkClient().send(new AccountInfoRequest(), this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changePIN:
                ((SettingsActivity) super.getActivity()).pushFragment(PinSettingsFragment.class);
                break;
            case R.id.configPushNotifications:
                ((SettingsActivity) super.getActivity()).pushFragment(NotificationSettingsFragment.class);
                break;
            case R.id.linkFacebook:
                // Reuses the active session and only builds and registers a new one when none
                // exists.
                Session session = Session.getActiveSession();
                if (session == null) {
                    session = new Session.Builder(super.getActivity()).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
                    Session.setActiveSession(session);
                }

                // A session that is not open is opened with login UI allowed, and its state
                // arrives in sessionCallback. An already open session goes straight to the
                // callback, so linking proceeds without a prompt.
                if (!session.isOpened()) {
                    Session.openActiveSession(super.getActivity(), this, true, sessionCallback);
                } else {
                    sessionCallback.call(session, session.getState(), null);
                }
                break;
            case R.id.faq:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example")));
                break;
            case R.id.rateApp:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ro.lorvinix.app"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.contact:
                // The mailto URI has an empty recipient, so the user fills in the address; the
                // chooser lists the apps that handle SENDTO.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_account_send_mail_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.settings_account_send_mail_text));
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, LorviNix.instance.getString(R.string.send_email)));
                break;
            case R.id.changeLogin:
                // The success result is handled in onApiCallComplete, which tears down the session
                // helper, logs out and finishes the activity.
                LorviNix.instance.networkClient().send(new LogoutRequest(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiCallComplete(final ApiRequest request, final boolean fromThread) {
        // Only main-looper calls that returned status 200 are handled. Everything else is dropped
        // silently.
        if (fromThread || request.statusCode != 200) {
            return;
        }

        // Each branch matches the type of the request that was sent, since this fragment is the
        // listener for all of them.
        if (request.request instanceof PhotoUploadRequest) {
            final PhotoResponse apiResult = (PhotoResponse)request.apiResult;
            if (apiResult != null && apiResult.photo != null) {
                // The current time is appended as a ts query, so the photo URL changes on every
                // upload. For example, ts=123 turns "p.png" into "p.png?ts=123", and
                // lastPhotoUpdate keeps 123 so that later refreshes rebuild the same URL.
                final long timestamp = System.currentTimeMillis();
                LorviNix.instance.profile.photo = apiResult.photo + "?ts=" + timestamp;
                LorviNix.instance.profile.lastPhotoUpdate = timestamp;
                LorviNix.instance.saveProfile();
            }
            // Runs even when the response carries no photo, so the header then shows whatever
            // profile.photo already holds.
            updateHeaderIcon();
        } else if (request.request instanceof AccountInfoRequest) {
            final ProfileResponse apiResult = (ProfileResponse)request.apiResult;
            // Reuses the stored lastPhotoUpdate as the ts value, so the URL matches the one built
            // after the last upload.
            LorviNix.instance.profile.photo = apiResult.photo == null ? null : apiResult.photo + "?ts=" + LorviNix.instance.profile.lastPhotoUpdate;
            LorviNix.instance.profile.notifications = apiResult.ppd;
            LorviNix.instance.profile.notificationQuietHours = apiResult.quietHours;
            LorviNix.instance.profile.lorvinixPoints = apiResult.lorvinixPoints;
            // fbMerged is an integer flag; only the value 1 counts as linked.
            LorviNix.instance.profile.linkedWithFacebook = apiResult.fbMerged == 1;
            LorviNix.instance.profile.developerTools = apiResult.developerTools;
            LorviNix.instance.profile.pinSet = apiResult.pinSet;
            LorviNix.instance.profile.askPin = apiResult.askPin;
            LorviNix.instance.profile.payment = apiResult.payment;
            LorviNix.instance.profile.phone = apiResult.phone;
            // The profile is written once, after every field has been copied.
            LorviNix.instance.saveProfile();
        } else if (request.request instanceof LogoutRequest) {
            // Set before the helper is stopped and destroyed here, so the later lifecycle
            // callbacks do not call it a second time.
            this.loggedOut = true;
            lifecycleHelper.onStop();
            // The helper saves into a throwaway bundle, so whatever it writes is discarded.
            lifecycleHelper.onSaveInstanceState(new Bundle());
            lifecycleHelper.onDestroy();
            // The toast and the finish are handed to logout as a Runnable instead of running here,
            // and getActivity is read only when it runs.
            LorviNix.instance.logout(new Runnable(){

                @Override
                public void run() {
                    Toast.makeText(
                            getActivity(),
                            R.string.settings_account_logged_out,
                            Toast.LENGTH_LONG)
                            .show();
                    ((SettingsActivity) getActivity()).finish();
                }

            });
        } else if (request.request instanceof LinkFacebookRequest) {
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    findOwnView(R.id.linkFacebook).setVisibility(View.GONE);
                }

            };
            // Hiding the row goes through runOnUiThread, while the profile flag and the toast are
            // handled directly.
            getActivity().runOnUiThread(runnable);
            LorviNix.instance.profile.linkedWithFacebook = true;
            LorviNix.instance.saveProfile();
            Toast.makeText(super.getActivity(), R.string.settings_account_fbconnected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onApiCallFailed(final ApiRequest request, final boolean fromThread) {
        // Only calls on the main looper are handled, and only a failed Facebook link shows an
        // error toast. Every failure returns false.
        if (!fromThread) {
            if (request.request instanceof LinkFacebookRequest) {
                Toast.makeText(super.getActivity(), R.string.settings_account_fberror, Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        if (!this.loggedOut) {
            lifecycleHelper.onStop();
        }

        // While stopped, avatar taps go to a no-op listener; onStart installs the dialog listener
        // again.
        avatarView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // do nothing on stop
            }});

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The avatar opens a dialog whose positive button picks from the library (request 2) and
        // whose negative button opens the camera (request 1).
        avatarView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final WhiteDialogBuilder helpBuilder = new WhiteDialogBuilder((SettingsActivity) getActivity());
                helpBuilder.setTitle(R.string.select_img_src);
                helpBuilder.setMessage(R.string.img_selection_message);
                helpBuilder.setPositiveButton(R.string.library, new PickImageListener(AccountSettingsFragment.this));
                helpBuilder.setNegativeButton(R.string.camera, new CaptureImageListener(AccountSettingsFragment.this));
                helpBuilder.show();
            }});
    }

    @Override
    public void onDestroy() {
        if (!this.loggedOut) {
            lifecycleHelper.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateHeaderIcon();

        // First name A and last name B give "A B". Only last name B gives " B" with a leading
        // space. When neither is set, the settings_account string is used.
        String headerTitle = "";
        if (LorviNix.instance.profile.firstName != null || LorviNix.instance.profile.lastName != null) {
            if (LorviNix.instance.profile.firstName != null) {
                headerTitle += LorviNix.instance.profile.firstName;
            }

            if (LorviNix.instance.profile.lastName != null) {
                headerTitle += " " + LorviNix.instance.profile.lastName;
            }
        } else {
            headerTitle += LorviNix.instance.getString(R.string.settings_account);
        }

        ((SettingsActivity) super.getActivity()).setHeaderTitle(headerTitle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is saved even when null, and onCreate reads it back under the same key.
        outState.putString("photoPath", photoPath);
        // The null check covers a save before onCreateView has created the helper.
        if (!this.loggedOut && lifecycleHelper != null) {
            lifecycleHelper.onSaveInstanceState(outState);
        }
    }

    private void updateHeaderIcon() {
        // A null, empty or whitespace-only photo URL counts as no photo, so the placeholder
        // drawable is shown.
        if (LorviNix.instance.profile.photo == null || LorviNix.instance.profile.photo.trim().compareTo("") == 0) {
            ((SettingsActivity) super.getActivity()).setHeaderIcon(R.drawable.profile_placeholder);
        } else {
            ((SettingsActivity) super.getActivity()).setHeaderIcon(LorviNix.instance.profile.photo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login and permission results go only to the helper and never reach the image
        // handling below.
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            lifecycleHelper.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Any result other than OK, such as a cancelled pick, capture or crop, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) { // pick from gallery
                final Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    try {
                        // Asks the media provider for the DATA column, the file path behind the
                        // content URI.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        String picturePath = null;
                        if (cursor != null) {
                            try {
                                // If reading the row throws, picturePath stays null and the cursor
                                // is still closed.
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                picturePath = cursor.getString(columnIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                cursor.close();
                            }
                        }
                        // Without a usable path, the image is read straight from the content URI
                        // instead, through the same copy-and-crop step.
                        if (picturePath == null || picturePath.trim().compareTo("") == 0) {
                            final Uri uri = data.getData();
                            try {
                                final InputStream is = getActivity().getContentResolver().openInputStream(uri);
                                saveAndCropStream(is);

                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            loadImageFile(picturePath);
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (requestCode == 1) { // camera

                // The camera wrote to photoPath, which CaptureImageListener set before launching
                // and onCreate restores after recreation.
                loadImageFile(photoPath);

            } else if (requestCode == 3) { // return from the cropping
                // The crop activity returns its output path under the same "image-path" key that
                // was used to pass the input.
                final String newImagePath = data.getStringExtra("image-path");
                if (newImagePath != null) {

                    final Bitmap bitmap1 = BitmapFactory.decodeFile(newImagePath);
                    // The upload result returns to onApiCallComplete or onApiCallFailed, because
                    // this fragment is passed as both listeners.
                    LorviNix.instance.networkClient().send(new PhotoUploadRequest(bitmap1), this, this);

                    // The cropped file is deleted right after decoding, once the bitmap is already
                    // in memory.
                    new File(newImagePath).delete();
                }
            }
        }
    }

    private void loadImageFile(String path) {
        try {
            // Any error, such as a missing file, is only printed, and no crop is started.
            FileInputStream fis = new FileInputStream(new File(path));
            saveAndCropStream(fis);

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of the current image file. It is set by CaptureImageListener and saveAndCropStream,
     * saved in instance state, and package-private so CaptureImageListener can write it.
     */
    String photoPath;

    private void saveAndCropStream(InputStream inputStream) {
        // Every chosen image is copied to the same cache file name, overwriting the previous copy.
        File myDir = new File(getActivity().getCacheDir().getAbsolutePath() + "/pphoto.png");

        FileOutputStream os;
        try {
            os = new FileOutputStream(myDir);
            IOUtils.copy(inputStream, os);
            // Copy errors are only printed, and the crop below is still started with whatever the
            // file holds.
            os.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // From here photoPath points at the cache copy instead of the camera file.
        photoPath = myDir.getAbsolutePath();
        final String newImagePath = myDir.getAbsolutePath();

        // Requests a scaled square crop (aspect 1:1) of 262 by 262 pixels; the result comes back
        // with request code 3.
        final Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", newImagePath);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 262);
        intent.putExtra("outputY", 262);

        startActivityForResult(intent, 3);
    }

    private View findOwnView(final int id) {
        // The activity's hierarchy is searched first and rootView second, so lookups in
        // onCreateView still work before the view is attached.
        View v = getActivity().findViewById(id);
        if (v == null) {
            v = rootView.findViewById(id);
        }
        return v;
    }

    final class SessionCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // When the session opens, linking starts only if every permission is granted;
            // otherwise the missing ones are requested, and the grant comes back as
            // OPENED_TOKEN_UPDATED.
            if (state == SessionState.OPENED) {
                if (session.getPermissions().containsAll(permissions)) {
                    LorviNix.instance.networkClient().send(new LinkFacebookRequest(session.getAccessToken()), AccountSettingsFragment.this, AccountSettingsFragment.this);
                } else {
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(AccountSettingsFragment.this, permissions));
                }
            } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
                // After a token update, linking starts only if every permission is present;
                // otherwise nothing is requested again.
                if (session.getPermissions().containsAll(permissions)) {
                    LorviNix.instance.networkClient().send(new LinkFacebookRequest(session.getAccessToken()), AccountSettingsFragment.this, AccountSettingsFragment.this);
                }
            }
        }

    }
}
