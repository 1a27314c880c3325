/*
 * Opens a camera QR scanner through ZXing's IntentIntegrator as soon as the activity is created,
 * and returns the scanned text to its caller. A successful scan finishes with RESULT_OK and an
 * intent holding the text in the "result" extra. A cancelled scan finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.v2;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlenor.webrtc.PresenceActivity;
import com.ixlenor.webrtc.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class QRCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        openQRCodeScanner();
    }

    /**
     * This method is used to open QRCodeScanner
     */
    private void openQRCodeScanner(){
        qrScan = new IntentIntegrator(this);
        // The unlocked orientation lets the scanner rotate with the device; camera 0 is the first
        // camera the device lists.
        qrScan.setOrientationLocked(false);
        qrScan.setPrompt("Scan the QR code to login");
        qrScan.setCameraId(0);
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
    }

    private IntentIntegrator qrScan;
    String scannedText;

    /**
     * This method is used to check the result from QRcode scanner
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes other than the scanner's, so
        // unrelated results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Empty contents mean the user left the scanner without a code, so this activity
            // closes too.
            if (result.getContents() == null) {
                finish();
            } else {
                if (IntentIntegrator.REQUEST_CODE == requestCode) {
                    scannedText = result.getContents();
                    Intent resultIntent = new Intent(QRCodeActivity.this, PresenceActivity.class);
                    resultIntent.putExtra("result", scannedText);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

            }
        }
    }
}
