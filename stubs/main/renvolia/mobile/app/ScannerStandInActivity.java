// Stand-in for the external barcode scanner app, which this machine lacks: it has no camera, so it answers the com.google.zxing.client.android.SCAN intent with the code the user types.
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScannerStandInActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        code.setHint("Code");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        // Back leaves the result RESULT_CANCELED, as a cancelled scan.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent("com.google.zxing.client.android.SCAN");
                result.putExtra("SCAN_RESULT", code.getText().toString());
                // The typed text stands for a scanned QR code.
                result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
