/*
 * Opens the system picker for images in the internal media store from the avatar dialog; the
 * fragment handles the chosen URI under request code 2.
 */
package ro.lorvinix.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

final class PickImageListener implements DialogInterface.OnClickListener {
    final AccountSettingsFragment fragment;

    PickImageListener(final AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        this.fragment.startActivityForResult(photoPickerIntent, 2);
    }

}
