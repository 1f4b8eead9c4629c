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
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T open(Class<T> type, String message) {
        Intent intent = new Intent().putExtra("message", message).putExtra("mensagemVisor", "Forma de pagamento");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertResult(Activity activity, int code, String input) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(true, activity.isFinishing());
        assertEquals(code, shadow.getResultCode());
        assertEquals(input, shadow.getResultIntent().getStringExtra("input"));
    }

    @Test
    public void menuListsItemsAndReturnsTheCodeOfTheClickedOne() {
        MenuActivity menu = open(MenuActivity.class, "1:A vista;;2:Parcelado");
        assertEquals("Forma de pagamento", ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = menu.findViewById(R.id.lv);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertResult(menu, Activity.RESULT_OK, "2");

        MenuActivity cancelled = open(MenuActivity.class, "1:A vista");
        cancelled.findViewById(R.id.btMenuCancelar).performClick();
        assertResult(cancelled, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void simNaoAnswersZeroForYesAndOneForNo() {
        SimNaoActivity yes = open(SimNaoActivity.class, "Confirma?");
        assertEquals("Confirma?", ((TextView) yes.findViewById(R.id.tvSimNaoMsg)).getText().toString());
        yes.findViewById(R.id.btSNSim).performClick();
        assertResult(yes, Activity.RESULT_OK, "0");

        SimNaoActivity no = open(SimNaoActivity.class, "Confirma?");
        no.findViewById(R.id.btSNNao).performClick();
        assertResult(no, Activity.RESULT_OK, "1");

        SimNaoActivity cancelled = open(SimNaoActivity.class, "Confirma?");
        cancelled.findViewById(R.id.btSNCancelar).performClick();
        assertResult(cancelled, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void dialogReturnsTheTypedText() {
        DialogActivity dialog = open(DialogActivity.class, "Digite o valor");
        assertEquals("Digite o valor", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edInput)).setText("12,50");
        dialog.findViewById(R.id.btDlgOk).performClick();
        assertResult(dialog, Activity.RESULT_OK, "12,50");

        DialogActivity empty = open(DialogActivity.class, "Digite o valor");
        empty.findViewById(R.id.btDlgOk).performClick();
        assertResult(empty, Activity.RESULT_OK, "");

        DialogActivity cancelled = open(DialogActivity.class, "Digite o valor");
        cancelled.findViewById(R.id.btDlgCancelar).performClick();
        assertResult(cancelled, Activity.RESULT_CANCELED, null);
    }
}
