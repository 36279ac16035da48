// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android Image Cropper, not
// served): asks the system picker for an image (ACTION_GET_CONTENT, image/*) and finishes with
// RESULT_OK and the picked Uri, uncropped, under CropImage.CROP_IMAGE_EXTRA_RESULT; a cancelled
// pick finishes with RESULT_CANCELED. Must be declared in the manifest.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_CHOOSER_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Intent result = new Intent();
                result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, data.getData());
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
