/*
 * Opens MenuActivity, SimNaoActivity and DialogActivity through Robolectric with a "message" extra
 * and a "mensagemVisor" title extra. The test then presses a button or a list item and checks the
 * result code and "input" extra each screen finishes with. A confirmed choice or typed text comes
 * back as RESULT_OK with "input". Cancelling comes back as RESULT_CANCELED with no "input" at all.
 */
package com.landetro.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T open(Class<T> type, String message) {
        Intent intent = new Intent().putExtra("message", message).putExtra("mensagemVisor", "Forma de pagamento");
        // setup() runs create, start and resume, so the views exist before findViewById is called.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button (none for -1) and checks the result the screen finishes with. */
    private static void assertResult(Activity activity, int button, int code, String input) {
        if (button != -1)
            activity.findViewById(button).performClick();
        // The screen must already have called finish(); the result code and intent are only read
        // after that.
        assertEquals(true, activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        // A cancelled screen sets no "input" extra, so the callers pass null for those cases.
        assertEquals(input, shadowOf(activity).getResultIntent().getStringExtra("input"));
    }

    @Test
    public void menuListsItemsAndReturnsTheCodeOfTheClickedOne() {
        // The empty entry between ";;" yields no item, so the list holds two entries, not three.
        MenuActivity menu = open(MenuActivity.class, "1:A vista;;2:Parcelado");
        assertEquals("Forma de pagamento", text(menu, R.id.tvTitle));
        ListView list = menu.findViewById(R.id.lv);
        // Makes the shadow build the adapter's rows, so getCount and performItemClick work without
        // a layout pass.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // Position 1 is "2:Parcelado", and the screen answers with the code before the colon, "2",
        // not the label.
        shadowOf(list).performItemClick(1);
        assertResult(menu, -1, Activity.RESULT_OK, "2");
        assertResult(open(MenuActivity.class, "1:A vista"), R.id.btMenuCancelar, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void simNaoAnswersZeroForYesAndOneForNo() {
        SimNaoActivity yes = open(SimNaoActivity.class, "Confirma?");
        assertEquals("Confirma?", text(yes, R.id.tvSimNaoMsg));
        assertResult(yes, R.id.btSNSim, Activity.RESULT_OK, "0");
        // An empty message still gives a working screen; "Nao" answers RESULT_OK with "1", not a
        // cancel.
        assertResult(open(SimNaoActivity.class, ""), R.id.btSNNao, Activity.RESULT_OK, "1");
        assertResult(open(SimNaoActivity.class, ""), R.id.btSNCancelar, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void dialogReturnsTheTypedText() {
        DialogActivity dialog = open(DialogActivity.class, "Digite o valor");
        assertEquals("Digite o valor", text(dialog, R.id.tvMsg));
        ((EditText) dialog.findViewById(R.id.edInput)).setText("12,50");
        assertResult(dialog, R.id.btDlgOk, Activity.RESULT_OK, "12,50");
        assertResult(open(DialogActivity.class, ""), R.id.btDlgCancelar, Activity.RESULT_CANCELED, null);
    }
}
