// Stand-in for the QR-scan library's CaptureActivity: instead of the camera it decodes a picture (the file in
// extra IMAGE_PATH, else one picked from the album) with zxing and returns the text under RESULT.
package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

    public static final String RESULT = "RESULT";
    public static final String IMAGE_PATH = "IMAGE_PATH";
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path != null) {
            finishWith(BitmapFactory.decodeFile(path));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                bitmap = null;
            }
        }
        finishWith(bitmap);
    }

    /** Returns the decoded text with RESULT_OK, or RESULT_CANCELED when there is no picture or no code in it. */
    private void finishWith(Bitmap bitmap) {
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra(RESULT, text));
                finish();
                return;
            } catch (ReaderException e) {
                // no code found in the picture
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
