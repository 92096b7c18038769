/*
 * Turns the constructor's text into a Bitmap through zxing's QRCodeWriter: encodeAsBitmap builds a
 * BitMatrix and paints each module in either the dark colour or the background. The two setters
 * must run before encodeAsBitmap, because each call reads the fields as they are then, so a later
 * setter call affects only later bitmaps.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws text as a square QR code bitmap (zxing): dark modules in the chosen colour (black by
 * default) on the chosen background (white by default).
 */
public class QrCodeEncoder {
    private final String data;
    private int size;
    private int color = Color.BLACK;
    private int background = Color.WHITE;

    /** Only text content is encoded; the extras bundle and the type name are accepted as given. */
    public QrCodeEncoder(String data, Bundle extras, String type, int size) {
        this.data = data;
        this.size = size;
    }

    /** The background colour: QuickResponseCodeView.showQrCodeStyled passes white here. */
    public void setColor(int color) {
        this.background = color;
    }

    /**
     * The colour of the dark modules: showQrCodeStyled passes the light- or dark-mode QR colour
     * here (its last argument), not a size.
     */
    public void setSize(int color) {
        this.color = color;
    }

    /** The QR code, or null when the text can't be encoded (empty, or too long for a QR code). */
    public Bitmap encodeAsBitmap() {
        if (data == null || data.isEmpty()) {
            return null;
        }
        BitMatrix matrix;
        try {
            // The requested size is a minimum: zxing returns a larger matrix when the code needs
            // more modules, so the bitmap's dimensions come from the matrix, not from size.
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row: in a 200-pixel-wide matrix, module (3, 2) lands at
                // index 2 * 200 + 3 = 403.
                pixels[y * width + x] = matrix.get(x, y) ? color : background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
