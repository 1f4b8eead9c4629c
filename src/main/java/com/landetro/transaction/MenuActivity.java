/*
 * Shows a titled list menu and returns the user's choice to the activity that started it for a
 * result. The "mensagemVisor" extra becomes the title, and the "message" extra is split on ';'
 * into rows. Tapping a row returns RESULT_OK with the text before the row's first ':' under
 * "input". Cancel returns RESULT_CANCELED with no extras.
 */
package com.landetro.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.landetro.R;

import java.util.StringTokenizer;

public class MenuActivity extends Activity {

    private AdapterView.OnItemClickListener itemMenuClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            Intent i = new Intent();
            // The row view is cast straight to TextView, so the root of the menu_item layout must
            // be a TextView.
            TextView tx = (TextView) v;
            String info = tx.getText().toString();
            StringTokenizer st = new StringTokenizer(info, ":", false);

            // Only the first ':'-separated token is returned: a row "2:Second" yields "2", a row
            // without ':' yields its whole text, and leading ':' characters are skipped.
            i.putExtra("input", st.nextToken());
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);

        TextView tvTitle = findViewById(R.id.tvTitle);
        Bundle b = getIntent().getExtras();
        String title = b.getString("mensagemVisor");

        tvTitle.setText(title);

        ListView listView = findViewById(R.id.lv);
        // The adapter starts empty and is filled below; each add refreshes the list already bound
        // to it.
        ArrayAdapter<String> menuAdapter = new ArrayAdapter<>(this, R.layout.menu_item);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(itemMenuClickListener);

        b = getIntent().getExtras();
        String menu = b.getString("message").toString();
        // Runs of ';' count as one separator, so "1:A;;2:B" gives two rows and no empty one.
        StringTokenizer st = new StringTokenizer(menu, ";", false);
        while (st.hasMoreTokens()) {
            menuAdapter.add(st.nextToken());
        }

        Button btCancelar = findViewById(R.id.btMenuCancelar);

        btCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                setResult(Activity.RESULT_CANCELED, i);
                finish();
            }
        });
    }

}
