/*
 * Ties a barcode view to the activity lifecycle. onCreate asks for the camera permission if needed
 * and arms the first decode through scanNext. onResume and onPause start and stop the camera.
 * onScanned either leaves for the summary or shows a dialog whose button arms the next decode.
 */
package com.elvevo.presentation.qrscan

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.elvevo.presentation.paymentsummary.PaymentSummaryActivity
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.selveno.presentation.R
import org.koin.android.ext.android.inject
import payments.QrCodeValidator

/**
 * Scans a payment QR code and opens its payment summary; a code that is not a payment code is
 * reported and scanning starts again.
 */
class ScannerQrPaymentActivity : AppCompatActivity() {

    companion object {
        /**
         * Links the request made in onCreate to its answer in onRequestPermissionsResult; only an
         * answer with this code can close the screen.
         */
        private const val CAMERA_REQUEST_CODE = 300
    }

    /**
     * A lazy Koin lookup, resolved on its first use, which is the first decoded code.
     */
    private val qrCodeValidator: QrCodeValidator by inject()
    private lateinit var scannerView: DecoratedBarcodeView

    /**
     * decodeSingle delivers one result and then stops decoding, so every branch must either leave
     * the screen or call scanNext again; because the dialog cannot be cancelled, its button is the
     * only way on.
     */
    private val onScanned = BarcodeCallback { result ->
        val qrCode = result.text
        if (qrCode != null && qrCodeValidator.isValid(qrCode)) {
            startActivity(PaymentSummaryActivity.createIntent(this, qrCode))
            // Finishing here means Back from the summary does not return to the scanner.
            finish()
        } else {
            MaterialDialog(this).show {
                message(R.string.scan_qr_payment_invalid_code)
                positiveButton(R.string.fragment_scan_qr_payment_error_dialog_button_text) { scanNext() }
                cancelable(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner_qr_payment)
        scannerView = findViewById(R.id.qr_payment_scanner)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Scanning is armed below without waiting for the answer; a denial is handled in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
        scanNext()
    }

    override fun onResume() {
        super.onResume()
        scannerView.resume()
    }

    override fun onPause() {
        super.onPause()
        scannerView.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as when the request is interrupted, gives null from firstOrNull
        // and so also closes the screen.
        if (requestCode == CAMERA_REQUEST_CODE &&
            grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED
        ) {
            finish()
        }
    }

    private fun scanNext() {
        scannerView.decodeSingle(onScanned)
    }
}
