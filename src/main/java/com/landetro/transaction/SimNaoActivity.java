/*
 * Shows the text of the "message" extra with the btSNSim, btSNNao and btSNCancelar buttons, and
 * returns the choice to the activity that started it for a result. btSNSim and btSNNao both finish
 * with RESULT_OK and differ only in the "input" extra, "0" and "1" respectively. btSNCancelar
 * finishes with RESULT_CANCELED and no extras.
 */
package com.landetro.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landetro.R;

public class SimNaoActivity extends Activity {

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sim_nao);

        TextView tvMens = findViewById(R.id.tvSimNaoMsg);
        // The starting intent must carry extras, because getExtras returns null otherwise and
        // getString would then throw.
        Bundle b = getIntent().getExtras();
        String texto = b.getString("message");
        tvMens.setText(texto);

        Button btSim = findViewById(R.id.btSNSim);

        btSim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("input", "0");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        Button btNao = findViewById(R.id.btSNNao);

        btNao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                // Because both answers use RESULT_OK, a caller has to read "input" to tell them
                // apart.
                i.putExtra("input", "1");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        });

        Button btCancelar = findViewById(R.id.btSNCancelar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                setResult(Activity.RESULT_CANCELED, i);
                finish();
            }
        });
    }
}
