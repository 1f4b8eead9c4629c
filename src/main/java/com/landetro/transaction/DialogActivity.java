/*
 * Shows a dialog with no title bar that displays the text of the "message" extra and has an input
 * field, then returns the answer to the activity that started it for a result. OK returns
 * RESULT_OK with the typed text under "input", and Cancel returns RESULT_CANCELED with no extras.
 */
package com.landetro.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landetro.R;

public class DialogActivity extends Activity {

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);

        TextView tvMens = findViewById(R.id.tvMsg);
        Bundle b = getIntent().getExtras();
        String texto = b.getString("message");
        tvMens.setText(texto);

        Button btOk = findViewById(R.id.btDlgOk);

        btOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The field is read when the button is clicked, so whatever was typed up to then
                // is returned.
                EditText edInput = findViewById(R.id.edInput);
                Intent i = new Intent();
                i.putExtra("input", edInput.getText().toString());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        Button btCancelar = findViewById(R.id.btDlgCancelar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                setResult(Activity.RESULT_CANCELED, i);
                finish();
            }
        });
    }

}
