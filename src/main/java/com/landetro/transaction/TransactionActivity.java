/*
 * Runs one card payment session through the CliSiTefI interactive API and reports its outcome to
 * Transaction. startTransaction stores the session inputs in static fields and calls executaTrn,
 * which opens the session and, when the start returns 10000, hands it to a worker thread. The
 * worker loops on continuaFuncaoSiTefInterativo, posts each next command to hndComando and blocks
 * until RotinaColeta, RotinaResultado, the dialog result or the PIN timer clears espera and
 * notifies on the worker thread's monitor. After the command loop and the finalization loop, fim
 * chooses between the pending-count, success and failure reports.
 */
package com.landetro.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.icu.text.DecimalFormatSymbols;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import br.com.jaldazo.sitef.android.CliSiTefI;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.landetro.objects.Devolution;

import java.util.Date;
import java.util.Locale;

/**
 * One instance is the current session, held in instance. Most session state is static, so a new
 * instance shares the activity, worker, flags and pending fiscal data with the one before it.
 */
public class TransactionActivity {
    /**
     * tipoCampo codes that RotinaResultado matches; CONFIRMACAO is also the message code that
     * hnTimer acts on.
     */
    private static final int CAMPO_COMPROVANTE_CLIENTE = 121;
    private static final int CAMPO_COMPROVANTE_ESTAB = 122;
    private static final int NSU_HOST_AUTORIZADOR = 134;
    private static final int SIX_FIRTS_POSITION = 136;
    private static final int N_CARD_CREDIT = 512;
    private static final int NAME_CARD = 1003;
    private static final int DATA_HORA = 105;
    private static final int ERRO_INST_CERTIFICATION_GSURF = 4091;
    private static final int ERRO_COMUNICATION_GSURF = 4092;
    private static final int CUPOM_FISCAL = 160;
    private static final int N_ID_CUPOM_PAGAMENTO = 161;
    private static final int P_DATA_FISCAL = 163;
    private static final int P_HORA_FISCAL = 164;
    private static final int QTD_PENDENTE = 210;
    private static final int COD_FUNCAO = 211;
    private static final int VALOR_TRANSACAO_OR = 1319;
    private static final int CONFIRMACAO = 1;

    private static String TAG = "TRANSACTION";

    /**
     * Result fields stored by RotinaResultado and passed to successTransaction by fim; they are
     * not reset when a new session starts on the same instance.
     */
    private long nsu_host, data_trans;
    private String comprovante_cliente, name_card;
    private int number_card;

    /**
     * Count reported to resultTransaction for modalidade 130; it is reset to "0" at each start and
     * replaced by the QTD_PENDENTE field.
     */
    private static String qtdPendente = "0";

    /**
     * Fiscal coupon, date and time received as result fields; the modalidade 130 finalization
     * sends them instead of this session's own values. Being static, they outlive the instance.
     */
    private static String PENDENTE_CUPOMFISCAL = "";
    private static String PENDENTE_DATAFISCAL = "";
    private static String PENDENTE_HORAFISCAL = "";

    /**
     * Set by the worker and read by fim to choose between success and failure.
     */
    public boolean resultado = false;
    private static Activity activity;
    private static Context context;

    /**
     * The running worker, or null. Its own monitor is the lock for the espera handshake, and a
     * worker reports through fim only while it is still the value held here.
     */
    private static Thread processoI;
    /**
     * True from the moment a command is posted until the handler that serves it clears it; the
     * worker waits while it stays true.
     */
    private static boolean espera = true;
    /**
     * Cleared by cancelaProcesso so that both worker loops stop after the current step.
     */
    private static boolean rodando;
    private static String valor;
    private static int modalidade;
    private static String cupomFiscal;
    private static String mensagemVisor;
    private static boolean aguardando_senha;

    /**
     * Current session: the shared handlers call into it, and the activity-result listener ignores
     * every other instance.
     */
    private static TransactionActivity instance;
    private Devolution devolution;
    /**
     * Menu step counter for modalidade 200, set to 1 at each start.
     */
    private int stage;
    private int currentApiVersion;
    private static CliSiTefI clisitef;

    /**
     * Keeps the activity in a static field for all instances and registers the listener that
     * answers dialog results.
     */
    public TransactionActivity(Activity mActivity, ReactApplicationContext mReactContext) {
        activity = mActivity;
        mReactContext.addActivityEventListener(mActivityEventListener);
    }

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     */
    private class RequestCode {
        private static final int VALOR = 0;
        private static final int COLETA = 1;
    }

    // Fires when the wait for the PIN / card times out and aborts the current SiTef step.
    private Handler hnTimer = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only a CONFIRMACAO message acts, and only while a PIN or card prompt is showing;
            // messages that arrive after the flag clears do nothing.
            if (aguardando_senha) {
                if (msg.what == CONFIRMACAO) {
                    Log.d(TAG, "ENCERRA OPERAÇÃO");
                    aguardando_senha = false;
                    // Same handshake as the command handlers: clear espera and wake the worker
                    // waiting on the thread's own monitor. Done before the cancel, which can end
                    // the worker and clear processoI.
                    synchronized (processoI) {
                        espera = false;
                        processoI.notifyAll();
                    }
                    clisitef.continuaFuncaoSiTefInterativo("", -1);
                }
            }
        }
    };

    /**
     * Records the session inputs and binds the shared CliSiTefI to hndMessage before any session
     * call is made. A call while a worker is still set only logs, and the running session keeps
     * going.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void startTransaction(int type, String value, String coupon, Devolution mDevolution) {
        Log.d("TRANSACTION", "Start transaction");
        instance = this;
        devolution = mDevolution;
        valor = value;
        modalidade = type;
        cupomFiscal = coupon;

        clisitef = CliSiTefI.getInstance();
        clisitef.setMessageHandler(hndMessage);

        qtdPendente = "0";
        stage = 1;

        // fim reads this when the session cannot start or when the command loop ends with a code
        // other than 0.
        resultado = false;

        if (processoI == null) {
            executaTrn(type, value, coupon, "");
        } else {
            Log.d("TRANSACTION", "Processo não é nulo");
        }
    }

    /**
     * Every status change ends a running PIN timer, and only the two exact prompts below start a
     * new one. For example, "AGUARDE A SENHA" starts the timer and a following "" stops it.
     */
    private void setStatus(String status) {
        if(aguardando_senha) {
            aguardando_senha = false;
            TimerClistef.stopTimer();
        }

        if(status.equals("AGUARDE A SENHA") || status.equals("Insira ou passe o cartao na leitora")) {
            aguardando_senha = true;
            TimerClistef.executeTimer(hnTimer);
        }

        Transaction.changeStatus(status);
    }

    /**
     * Shows the code the worker's command loop ended with; for example, -2 becomes the status
     * "Erro: -2".
     */
    private Handler hndErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            instance.setStatus("Erro: " + msg.what);
        }
    };

    private void alert(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the current worker. Clearing rodando ends both of its loops, and the wake-up below
     * breaks a wait in esperaFimColeta; join makes the caller wait until that worker has exited.
     */
    public void cancelaProcesso() {
        if (processoI != null) {
            rodando = false;
            // The stopped worker leaves the report to the session that replaces it, and ends
            // before that session starts.
            Thread anterior = processoI;
            // Cleared before the wake-up so the worker finds processoI != this and skips fim.
            processoI = null;

            synchronized (anterior) {
                espera = false;
                anterior.notifyAll();
            }
            try {
                anterior.join();
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller; in that case the worker may still be
                // running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Opens a session stamped with the current date and time and, on 10000, runs it on a new
     * worker thread. On any other start result, fim reports at once with resultado as it stands.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void executaTrn(
            final int tipoModalidade,
            final String valor,
            final String cupomFiscal,
            final String dadosAdicionais) {

        Log.d("TRANSACTION", "Executa transaction");
        final String dataFiscal;
        final String horaFiscal;

        mensagemVisor = "";
        // Clears the status left by any earlier session, which also stops a running PIN timer.
        setStatus("");

        // A worker is present here only on re-entry, as on the VALOR result path; the old session
        // is stopped and joined before the new one starts.
        cancelaProcesso();

        Date dataAtual = Calendar.getInstance().getTime();

        // Eight digits for year, month and day and six for hour, minute and second, both taken
        // from one Date so that they match.
        SimpleDateFormat formatoDaData = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatoDaHora = new SimpleDateFormat("HHmmss");

        dataFiscal = formatoDaData.format(dataAtual);
        horaFiscal = formatoDaHora.format(dataAtual);

        int result = clisitef.iniciaFuncaoSiTefInterativo(
                tipoModalidade, valor, cupomFiscal, dataFiscal, horaFiscal, "Operador1", dadosAdicionais);

        // 10000 is the code that every loop here reads as another command waiting to be served.
        if (result == 10000) {
            processoI = new Thread() {
                // Blocks this thread until the UI side has handled the current command.
                private void esperaFimColeta() throws InterruptedException {
                    synchronized (this) {
                        // The loop covers a release that lands before wait(): espera is already
                        // false, so the wait is skipped. It also covers spurious wake-ups. Here
                        // this is the worker thread, the same object the handlers lock as
                        // processoI.
                        while (espera) {
                            wait();
                        }
                    }
                }

                // Runs the command loop and then, on a 0 result, the finalization, which can post
                // commands of its own through the same handshake.
                public void run() {
                    try {
                        // Set here because cancelaProcesso cleared it to stop the previous worker.
                        rodando = true;

                        int sitefIniciaResult;
                        int sitefContinuaResult;

                        do {
                            sitefContinuaResult = clisitef.continuaFuncaoSiTefInterativo();

                            if (sitefContinuaResult == 10000) {
                                int prox = clisitef.getProximoComando();
                                // Set before posting: if it were set after, the handler could
                                // clear it first, and the worker would then wait with nothing left
                                // to release it.
                                espera = true;

                                hndComando.sendEmptyMessage(prox);
                                esperaFimColeta();
                            }
                        } while (rodando && sitefContinuaResult == 10000);

                        // Only 0 from the command loop leads to finalization; any other code,
                        // including a 10000 left by a cancel, goes to hndErro.
                        if (sitefContinuaResult == 0) {
                            resultado = true;
                            Log.d(TAG, "finalizaTransacaoSiTefInterativoEx");
                            // Modalidade 130 finalizes with 0 and the fiscal data received as
                            // result fields; the others finalize with 1 and the coupon, date and
                            // time this session opened with.
                            if (TransactionActivity.modalidade == 130)
                                sitefIniciaResult = clisitef.finalizaTransacaoSiTefInterativoEx(0, PENDENTE_CUPOMFISCAL, PENDENTE_DATAFISCAL, PENDENTE_HORAFISCAL, "");
                            else
                                sitefIniciaResult = clisitef.finalizaTransacaoSiTefInterativoEx(1, cupomFiscal, dataFiscal, horaFiscal, "");

                            // Runs only while finalization asks for commands; a first result other
                            // than 10000 skips it.
                            while (rodando && sitefIniciaResult == 10000) {
                                sitefIniciaResult = clisitef.continuaFuncaoSiTefInterativo();

                                if (sitefIniciaResult == 10000) {
                                    int prox = clisitef.getProximoComando();
                                    espera = true;

                                    hndComando.sendEmptyMessage(prox);
                                    esperaFimColeta();
                                }
                            }
                            // The sale stands only when its finalization ends with 0.
                            resultado = sitefIniciaResult == 0;
                        } else {
                            // resultado stays false, so fim reports failure unless modalidade is
                            // 130.
                            hndErro.sendEmptyMessage(sitefContinuaResult);
                        }
                    } catch (Exception e) {
                        // Exceptions, InterruptedException included, are only printed; the report
                        // below still follows.
                        System.err.println("ExecutaTrn: " + e.getMessage());
                    }

                    // Cleared before fim() so a new startTransaction is accepted from the
                    // callback. A worker that cancelaProcesso stopped leaves the report to the
                    // session that replaced it.
                    if (processoI == this) {
                        processoI = null;
                        fim();
                    }
                }

            };

            processoI.start();
        } else {
            fim();
        }
    }

    /**
     * Sends one report. Modalidade 130 always gets the pending count whatever resultado says;
     * other sessions get success with the stored result fields, or failure. It is called by the
     * worker, by executaTrn on a failed start, and from the VALOR branch of the result listener.
     */
    private void fim() {
        Log.d("TRANSACTION", "Resultado: " + resultado);
        if (TransactionActivity.modalidade == 130) {
            Transaction.resultTransaction(qtdPendente);
        } else if (resultado) {
            Transaction.successTransaction(nsu_host, data_trans, number_card, name_card, comprovante_cliente);
        } else {
            Transaction.faliedTransaction();
        }
    }

    /**
     * Runs on the looper of the thread that built this instance, since Handler() takes the current
     * thread's looper; the worker stays blocked until a routine called from here releases it.
     * Command 0 means a result field; any other command is collected by RotinaColeta.
     */
    private Handler hndComando = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setTitle("");
                }
            });

            if (msg.what == 0) {
                instance.RotinaResultado(clisitef.getTipoCampo());
            } else {
                instance.RotinaColeta(msg.what);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void RotinaColeta(int comando) {
        int tipoCampo = clisitef.getTipoCampo();
        Log.d(TAG, "COMANDO: " + comando);
        Log.d(TAG, "TIPO CAMPO: " + tipoCampo);
        Log.d(TAG, clisitef.getBuffer());

        switch (comando) {
            // Commands 1 to 3 show the buffer as status, which may start the PIN timer.
            case 1:  case 2: case 3:
                setStatus(clisitef.getBuffer());
                break;
            case 4:
                mensagemVisor = clisitef.getBuffer();
                break;
            case 11: case 12: case 13: case 14: case 16:
                mensagemVisor = "";
                setStatus("");
                break;
            case 15:
                mensagemVisor = clisitef.getBuffer();
                break;
            // Commands 19 and 20 are answered with "0" and no user input.
            case 19: case 20:
                clisitef.setBuffer("0");
                break;
            // Menu choice: modalidades 0, 2 and 3 pick option 1. For 200, the first menu gets the
            // devolution payment type and the second gets option 1; later menus, and other
            // modalidades, leave the buffer unchanged.
            case 21:
                if (TransactionActivity.modalidade == 0 || TransactionActivity.modalidade == 2 || TransactionActivity.modalidade == 3) {
                    clisitef.setBuffer("1");
                } else if (TransactionActivity.modalidade == 200) {
                    if (stage == 1) {
                        clisitef.setBuffer(devolution.getType_payment());
                        stage += 1;
                    } else if (stage == 2) {
                        clisitef.setBuffer("1");
                    }
                }
                // Releases the worker and returns, so the common release after the switch does not
                // run.
                synchronized (processoI) {
                    espera = false;
                    processoI.notifyAll();
                }
                return;
            case 30: case 34:
                if (TransactionActivity.modalidade == 200) {
                    // Any other field type leaves the buffer as it is and still releases the
                    // worker.
                    if (tipoCampo == 500) {
                        clisitef.setBuffer(devolution.getSupervisor());
                    } else if (tipoCampo == 146) {
                        double value = devolution.getValue();
                        // US separators whatever the default locale: 1234.5 gives "1,234.50" and
                        // then "1234.50".
                        String realValue = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value).replace(",", "");
                        clisitef.setBuffer(realValue);
                    } else if (tipoCampo == 515) {
                        clisitef.setBuffer(devolution.getData_trans());
                    } else if (tipoCampo == 516) {
                        clisitef.setBuffer(String.valueOf(devolution.getNsu_host()));
                    }

                    synchronized (processoI) {
                        espera = false;
                        processoI.notifyAll();
                    }
                } else {
                    // The operator types the answer; the COLETA result releases the worker.
                    activity.startActivityForResult(new Intent(activity, DialogActivity.class)
                            .putExtra("message", clisitef.getBuffer()), RequestCode.COLETA);
                }
                return;
        }

        // Every command not handled above, including unknown codes, releases the worker with the
        // buffer untouched.
        synchronized (processoI) {
            espera = false;
            processoI.notifyAll();
        }
    }

    /**
     * Stores the result field named by tipoCampo and always releases the worker; codes with no
     * case are ignored. Numeric fields are parsed from the buffer, so a buffer of "123456" under
     * SIX_FIRTS_POSITION stores 123456 in number_card.
     */
    private void RotinaResultado(int tipoCampo) {
        switch (tipoCampo) {
            case SIX_FIRTS_POSITION:
                number_card = Integer.parseInt(clisitef.getBuffer());
                break;

            case CONFIRMACAO:

                break;

            case NAME_CARD:
                name_card = clisitef.getBuffer();
                break;

            case N_CARD_CREDIT:
                break;

            case CAMPO_COMPROVANTE_CLIENTE:
                comprovante_cliente = clisitef.getBuffer();
                break;

            case CAMPO_COMPROVANTE_ESTAB:

                break;

            case NSU_HOST_AUTORIZADOR:
                nsu_host = Long.parseLong(clisitef.getBuffer());
                break;

            case DATA_HORA:
                data_trans = Long.parseLong(clisitef.getBuffer());
                break;

            case ERRO_COMUNICATION_GSURF:
                Log.d(TAG, "ERRO DE COMUNICAÇÃO GSURF: " + clisitef.getBuffer());
                break;

            case ERRO_INST_CERTIFICATION_GSURF:
                Log.d(TAG, "ERRO DE INSTALAÇÃO DE CERTIF GSURF: " + clisitef.getBuffer());
                break;

            case CUPOM_FISCAL:
                Log.d(TAG, "CUPOM_FISCAL: " + clisitef.getBuffer());
                // Kept for a later modalidade 130 finalization.
                PENDENTE_CUPOMFISCAL = clisitef.getBuffer();
                break;

            case N_ID_CUPOM_PAGAMENTO:
                Log.d(TAG, "N_ID_CUPOM_PAGAMENTO: " + clisitef.getBuffer());
                break;

            case P_DATA_FISCAL:
                Log.d(TAG, "P_DATA_FISCAL: " + clisitef.getBuffer());
                PENDENTE_DATAFISCAL = clisitef.getBuffer();
                break;

            case P_HORA_FISCAL:
                Log.d(TAG, "P_HORA_FISCAL: " + clisitef.getBuffer());
                PENDENTE_HORAFISCAL = clisitef.getBuffer();
                break;

            case QTD_PENDENTE:
                Log.d(TAG, "QTD_PENDENTE: " + clisitef.getBuffer());
                // Replaces the "0" set at start; fim hands it on for modalidade 130.
                qtdPendente = clisitef.getBuffer();
                break;

            case COD_FUNCAO:
                Log.d(TAG, "COD_FUNCAO: " + clisitef.getBuffer());
                break;

            case VALOR_TRANSACAO_OR:
                Log.d(TAG, "VALOR_TRANSACAO_OR: " + clisitef.getBuffer());
                break;
        }

        synchronized (processoI) {
            espera = false;
            processoI.notifyAll();
        }
    }

    /**
     * Registered in the constructor, so it sees every activity result on the React context.
     */
    public final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            // Every instance made on this context listens; only the current one answers.
            if (instance != TransactionActivity.this) {
                return;
            }
            switch (requestCode) {
                case RequestCode.COLETA: {
                    if (resultCode == Activity.RESULT_OK) {
                        // The dialog returns its text in the "input" extra, which becomes the
                        // answer to the collection command.
                        String input = intent.getExtras().getString("input");
                        clisitef.setBuffer(input);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // A cancelled dialog sets navigation to -1 instead of giving an answer;
                        // the worker is still released so that its next continua call sees it.
                        clisitef.setContinuaNavegacao(-1);
                    }

                    synchronized (processoI) {
                        espera = false;
                        processoI.notifyAll();
                    }
                    break;
                }
                case RequestCode.VALOR: {
                    if (resultCode == Activity.RESULT_OK) {
                        // VALOR restarts the session with the returned value; executaTrn stops any
                        // worker first.
                        valor = intent.getExtras().getString("valor");
                        executaTrn(modalidade, valor, cupomFiscal, "");
                    } else if (requestCode == Activity.RESULT_CANCELED) {
                        fim();
                    }
                }
            }

        }
    };

    /**
     * Receives CliSiTefI status messages once startTransaction binds it. Codes 1 to 7 set the
     * progress indicator and the title on the UI thread, and any other code is ignored.
     */
    private Handler hndMessage = new Handler() {
        public void handleMessage(Message message) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.what) {

                        case 1:
                            activity.setProgressBarIndeterminateVisibility(true);
                            activity.setTitle("Ativando BT");
                            break;

                        case 2:
                            activity.setProgressBarIndeterminateVisibility(false);
                            activity.setTitle("PinPad");
                            break;

                        case 3:
                            activity.setProgressBarIndeterminateVisibility(true);
                            activity.setTitle("Aguardando pinpad");
                            break;

                        case 4:
                            activity.setProgressBarIndeterminateVisibility(false);
                            activity.setTitle("");
                            break;

                        case 5:
                            activity.setProgressBarIndeterminateVisibility(true);
                            activity.setTitle("Configurando pinpad");
                            break;

                        case 6:
                            activity.setProgressBarIndeterminateVisibility(false);
                            activity.setTitle("Pinpad configurado");
                            break;

                        case 7:
                            activity.setProgressBarIndeterminateVisibility(false);
                            activity.setTitle("Pinpad desconectado");
                            break;

                        default:
                            break;
                    }
                }
            });

        }

    };
}
