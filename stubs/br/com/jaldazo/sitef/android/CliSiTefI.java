/*
 * Stand-in for the payment client (CliSiTefI), which no registry serves: the real one talks to a
 * payment host over the network and drives a pinpad device. This one plays both in-process. The
 * address it is configured with is kept and never connected to; sales, refunds and pending
 * queries are worked out from the calls it gets, with the sales of this process as the host's
 * records. The pinpad is attached and a card is presented unless a test's own call says
 * otherwise.
 *
 * Return codes: 10000 more to do, 0 approved or done, any other value an error.
 */
package br.com.jaldazo.sitef.android;

import android.content.Context;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class CliSiTefI {

    public static final int CONTINUA = 10000;
    public static final int ERRO_NAO_CONFIGURADO = -1;
    public static final int ERRO_CANCELADO = -2;
    public static final int ERRO_MODALIDADE = -3;
    public static final int ERRO_PINPAD = -4;
    public static final int ERRO_NAO_ENCONTRADA = -5;
    public static final int NEGADA = 100;

    private static final int DEBITO = 2;
    private static final int CREDITO = 3;
    private static final int ESTORNO = 200;
    private static final int PENDENCIAS = 130;

    /** Pinpad states posted to the message handler. */
    private static final int PINPAD_AGUARDANDO = 3;
    private static final int PINPAD_ATIVO = 2;
    private static final int PINPAD_LIVRE = 4;
    private static final int PINPAD_DESCONECTADO = 7;

    /** The host's records: every sale and refund of this process, and its NSU counter. */
    private static final List<Transacao> transacoes = new ArrayList<>();
    private static long ultimoNsu;
    private static volatile CliSiTefI instance;

    private String endereco, empresa, terminal, parametros;
    private Handler messageHandler;

    private boolean pinPadConectado = true;
    private boolean cartaoPresente = true;
    private int teclaSimNao = 1;
    private String mensagemPinPad = "";
    private final String numeroCartao = "5478120000001234";
    private final String nomeCartao = "MASTERCARD";

    /** The open session: its steps, the one being shown, and its outcome once known. */
    private final Deque<Passo> passos = new ArrayDeque<>();
    private boolean sessaoAberta;
    private Passo atual;
    private Integer resultado;
    private int continuaNavegacao;
    private String buffer = "";
    private int modalidade;
    private long centavos;
    private String cupom, data, hora;

    /** One step of a session: a message, a request, or a result field (command 0). */
    private static final class Passo {
        final int comando, tipoCampo, minimo, maximo;
        final String texto;
        Consumer<String> resposta;
        boolean leCartao;

        Passo(int comando, int tipoCampo, int minimo, int maximo, String texto) {
            this.comando = comando;
            this.tipoCampo = tipoCampo;
            this.minimo = minimo;
            this.maximo = maximo;
            this.texto = texto;
        }
    }

    /** A sale or refund as the host keeps it; pending until finalized. */
    private static final class Transacao {
        long nsu, centavos;
        String cupom, data, hora;
        boolean confirmada, estornada;
        Transacao estornoDe;
    }

    public CliSiTefI(Context context) {
        instance = this;
    }

    /** The last instance made, or null before any. */
    public static CliSiTefI getInstance() {
        return instance;
    }

    public synchronized int configuraIntSiTefInterativoEx(String endereco, String empresa, String terminal, String parametros) {
        if (endereco == null || endereco.isEmpty()) {
            return ERRO_NAO_CONFIGURADO;
        }
        this.endereco = endereco;
        this.empresa = empresa;
        this.terminal = terminal;
        this.parametros = parametros;
        return 0;
    }

    public void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    public synchronized int iniciaFuncaoSiTefInterativo(int modalidade, String valor, String cupom, String data,
                                                        String hora, String operador, String parametros) {
        if (endereco == null) {
            return ERRO_NAO_CONFIGURADO;
        }
        if (modalidade != DEBITO && modalidade != CREDITO && modalidade != ESTORNO && modalidade != PENDENCIAS) {
            return ERRO_MODALIDADE;
        }
        passos.clear();
        sessaoAberta = true;
        atual = null;
        resultado = null;
        continuaNavegacao = 0;
        buffer = "";
        this.modalidade = modalidade;
        this.cupom = cupom;
        this.data = data;
        this.hora = hora;
        if (modalidade == PENDENCIAS) {
            consultaPendencias();
        } else if (modalidade == ESTORNO) {
            Passo tipo = pede(21, 0, "1:Debito;2:Credito");
            tipo.resposta = r -> {
                if (!r.equals("1") && !r.equals("2")) {
                    passos.addFirst(tipo);
                }
            };
            pede(21, 0, "1:Confirma estorno;2:Cancela").resposta = r -> {
                if (!r.equals("1")) {
                    resultado = ERRO_CANCELADO;
                }
            };
            pede(30, 500, "Senha do supervisor");
            pede(30, 146, "Valor da transacao original").resposta = r -> centavos = centavos(r);
            pede(30, 515, "Data da transacao original");
            pede(30, 516, "NSU da transacao original").resposta = this::autorizaEstorno;
        } else {
            usaValor(valor);
        }
        return CONTINUA;
    }

    /** Runs the session one step on; 10000 while there is a step to show. */
    public synchronized int continuaFuncaoSiTefInterativo() {
        if (!sessaoAberta) {
            return ERRO_NAO_CONFIGURADO;
        }
        if (continuaNavegacao == -1) {
            return encerra(ERRO_CANCELADO);
        }
        if (atual != null && atual.resposta != null) {
            atual.resposta.accept(buffer);
        }
        if (resultado != null) {
            return encerra(resultado);
        }
        atual = passos.poll();
        if (atual == null) {
            return encerra(0);
        }
        if (atual.leCartao) {
            if (!pinPadConectado) {
                posta(PINPAD_DESCONECTADO);
                return encerra(ERRO_PINPAD);
            }
            posta(PINPAD_AGUARDANDO);
            // Without a card the pinpad waits until the step is cancelled.
            while (!cartaoPresente && continuaNavegacao != -1) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return encerra(ERRO_CANCELADO);
                }
            }
            if (continuaNavegacao == -1) {
                return encerra(ERRO_CANCELADO);
            }
            posta(PINPAD_ATIVO);
        }
        buffer = atual.texto;
        return CONTINUA;
    }

    /** Answers the step with this buffer and navigation; -1 cancels, also a step that waits. */
    public synchronized int continuaFuncaoSiTefInterativo(String buffer, int continuaNavegacao) {
        this.buffer = buffer;
        this.continuaNavegacao = continuaNavegacao;
        notifyAll();
        return continuaNavegacao == -1 ? ERRO_CANCELADO : continuaFuncaoSiTefInterativo();
    }

    public synchronized int getProximoComando() {
        return atual == null ? 0 : atual.comando;
    }

    public synchronized int getTipoCampo() {
        return atual == null ? 0 : atual.tipoCampo;
    }

    public synchronized int getTamanhoMinimo() {
        return atual == null ? 0 : atual.minimo;
    }

    public synchronized int getTamanhoMaximo() {
        return atual == null ? 0 : atual.maximo;
    }

    public synchronized String getBuffer() {
        return buffer;
    }

    public synchronized void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    public synchronized void setContinuaNavegacao(int continuaNavegacao) {
        this.continuaNavegacao = continuaNavegacao;
        notifyAll();
    }

    /** Confirms (1) or undoes (0) the pending transaction of that coupon, date and time. */
    public synchronized int finalizaTransacaoSiTefInterativoEx(int confirma, String cupom, String data, String hora,
                                                              String parametros) {
        synchronized (transacoes) {
            for (Transacao t : transacoes) {
                if (!t.confirmada && Objects.equals(t.cupom, cupom) && Objects.equals(t.data, data)
                        && Objects.equals(t.hora, hora)) {
                    if (confirma == 1) {
                        t.confirmada = true;
                        if (t.estornoDe != null) {
                            t.estornoDe.estornada = true;
                        }
                    } else {
                        transacoes.remove(t);
                    }
                    return 0;
                }
            }
        }
        return ERRO_NAO_ENCONTRADA;
    }

    /** 1 when the pinpad is attached, 0 when not. */
    public synchronized int verificaPresencaPinPad() {
        if (endereco == null) {
            return ERRO_NAO_CONFIGURADO;
        }
        return pinPadConectado ? 1 : 0;
    }

    public synchronized int escreveMensagemPermanentePinPad(String mensagem) {
        if (!pinPadConectado) {
            return ERRO_PINPAD;
        }
        mensagemPinPad = mensagem;
        return 0;
    }

    /** Shows the question and answers the key pressed on the pinpad. */
    public synchronized int leSimNaoPinPad(String mensagem) {
        if (!pinPadConectado) {
            return ERRO_PINPAD;
        }
        mensagemPinPad = mensagem;
        return teclaSimNao;
    }

    // The pinpad device and the host's configuration, as a test sets and reads them.

    public synchronized void setPinPadConectado(boolean conectado) {
        pinPadConectado = conectado;
    }

    public synchronized void setCartaoPresente(boolean presente) {
        cartaoPresente = presente;
        notifyAll();
    }

    public synchronized void setTeclaSimNao(int tecla) {
        teclaSimNao = tecla;
    }

    public synchronized String getMensagemPinPad() {
        return mensagemPinPad;
    }

    public synchronized String[] getConfiguracao() {
        return new String[]{endereco, empresa, terminal, parametros};
    }

    private Passo pede(int comando, int tipoCampo, String texto) {
        Passo passo = new Passo(comando, tipoCampo, comando == 21 || comando >= 30 ? 1 : 0, 20, texto);
        passos.add(passo);
        return passo;
    }

    /** A sale goes on with a valid value, and asks for it while it has none. */
    private void usaValor(String valor) {
        centavos = centavos(valor);
        if (centavos <= 0) {
            pede(34, 146, "Forneca o valor").resposta = this::usaValor;
            return;
        }
        pede(1, 0, "Insira ou passe o cartao na leitora");
        pede(2, 0, "AGUARDE A SENHA").leCartao = true;
        pede(3, 0, "Transacao em andamento");
        Passo forma = pede(21, 0, "1:A vista;2:Parcelado");
        forma.resposta = r -> {
            if (r.equals("1") || r.equals("2")) {
                aprova(null, (modalidade == DEBITO ? "DEBITO " : "CREDITO ") + (r.equals("1") ? "A VISTA" : "PARCELADO"));
            } else {
                passos.addFirst(forma);
            }
        };
    }

    private void autorizaEstorno(String nsu) {
        synchronized (transacoes) {
            for (Transacao t : transacoes) {
                if (t.estornoDe == null && t.confirmada && !t.estornada && t.centavos == centavos
                        && String.valueOf(t.nsu).equals(nsu.trim())) {
                    aprova(t, "ESTORNO");
                    return;
                }
            }
        }
        resultado = NEGADA;
    }

    /** The host approves: a pending record and its result fields. */
    private void aprova(Transacao estornoDe, String titulo) {
        Transacao t = new Transacao();
        synchronized (transacoes) {
            t.nsu = ++ultimoNsu;
            t.centavos = centavos;
            t.cupom = cupom;
            t.data = data;
            t.hora = hora;
            t.estornoDe = estornoDe;
            transacoes.add(t);
        }
        String valor = String.format("%d,%02d", centavos / 100, centavos % 100);
        resultadoCampo(136, numeroCartao.substring(0, 6));
        resultadoCampo(1003, nomeCartao);
        resultadoCampo(121, "COMPROVANTE CLIENTE\n" + titulo + "\n" + nomeCartao + " ************"
                + numeroCartao.substring(12) + "\nVALOR: R$ " + valor + "\nCUPOM: " + cupom
                + "\nDATA: " + data + " " + hora + "\nNSU: " + t.nsu + "\n");
        resultadoCampo(134, String.valueOf(t.nsu));
        resultadoCampo(105, data + hora);
    }

    private void consultaPendencias() {
        synchronized (transacoes) {
            List<Transacao> pendentes = new ArrayList<>();
            for (Transacao t : transacoes) {
                if (!t.confirmada && t.estornoDe == null) {
                    pendentes.add(t);
                }
            }
            resultadoCampo(210, String.valueOf(pendentes.size()));
            if (!pendentes.isEmpty()) {
                Transacao t = pendentes.get(0);
                resultadoCampo(160, t.cupom);
                resultadoCampo(163, t.data);
                resultadoCampo(164, t.hora);
            }
        }
    }

    private void resultadoCampo(int tipoCampo, String valor) {
        passos.add(new Passo(0, tipoCampo, 0, 0, valor));
    }

    private int encerra(int codigo) {
        if (modalidade == DEBITO || modalidade == CREDITO) {
            posta(PINPAD_LIVRE);
        }
        sessaoAberta = false;
        passos.clear();
        atual = null;
        return codigo;
    }

    private void posta(int estado) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(estado);
        }
    }

    /** Cents of an amount with comma or point decimals, or -1 when it is none. */
    private static long centavos(String valor) {
        try {
            return new BigDecimal(valor.trim().replace(',', '.')).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
