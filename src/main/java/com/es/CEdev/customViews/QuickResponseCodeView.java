/*
 * Image view that renders a text string as a QR code bitmap through QrCodeEncoder and displays it.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import qrcode.QrCodeEncoder;

public class QuickResponseCodeView extends AppCompatImageView {
    public static int bitmapSize = 1600;

    public QuickResponseCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showQrCode(String data, Context context, int size) {
        // Builds a text-type encoding of data at the given size and shows the resulting bitmap.
        android.graphics.Bitmap bitmap = new QrCodeEncoder(data, null, "TEXT_TYPE", size).encodeAsBitmap();
        this.setImageBitmap(bitmap);
    }

    public void showQrCodeStyled(String data, Context context, int size, int color, int size2) {
        // Same as showQrCode, but color and size2 are applied to the encoder after construction
        // and before encoding.
        QrCodeEncoder encoder = new QrCodeEncoder(data, null, "TEXT_TYPE", size);
        encoder.setColor(color);
        encoder.setSize(size2);

        android.graphics.Bitmap bitmap = encoder.encodeAsBitmap();
        this.setImageBitmap(bitmap);
    }
}
