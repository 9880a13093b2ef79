/*
 * Shows the Bitmap passed as the launching intent's "bitmap" parcelable extra in the iv_qrcode
 * image view; the bitmap is neither scaled nor checked, and a missing extra gives a null bitmap.
 */
package com.dradanex.views.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.dradanex.R;

public class QRCodeDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_detail);

        Intent intent = getIntent();
        Bitmap bitmap = intent.getParcelableExtra("bitmap");

        ImageView ivQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        ivQRCode.setImageBitmap(bitmap);
    }
}
