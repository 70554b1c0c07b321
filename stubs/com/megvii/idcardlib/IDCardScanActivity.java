// Stand-in for the Megvii ID-card scan screen (com.megvii.idcardlib.IDCardScanActivity). There is
// no camera engine here: it returns the card image it is given (extra "image") as "idcardImg", and
// for the front side (extra "side" 0) the photo area of the card (right third) as "portraitImg".
package com.megvii.idcardlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] image = getIntent().getByteArrayExtra("image");
        Bitmap card = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (card == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent().putExtra("idcardImg", image);
        if (getIntent().getIntExtra("side", 0) == 0) {
            int w = card.getWidth() / 3;
            Bitmap portrait = Bitmap.createBitmap(card, card.getWidth() - w, 0, w, card.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
            data.putExtra("portraitImg", out.toByteArray());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
