/*
 * Launches the camera from the avatar dialog and has it write to a fixed profile.jpg in an
 * AppPhotos folder under the public Pictures directory. The path is stored in the fragment's
 * photoPath before starting, so the fragment can load the file when request code 1 returns.
 */
package ro.lorvinix.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

final class CaptureImageListener implements DialogInterface.OnClickListener {
    final AccountSettingsFragment fragment;

    CaptureImageListener(final AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "AppPhotos");
        // Creates the folder if it is missing, so the camera has somewhere to write.
        photo.mkdirs();

        photo = new File(photo, "profile.jpg");

        this.fragment.photoPath = photo.toString();
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photo));
        this.fragment.startActivityForResult(intent, 1);
    }

}
