/* WIP */
package br.com.jaldazo.sitef.android;
import android.content.Context;
import android.os.Handler;
public class CliSiTefI {
    public static CliSiTefI getInstance() { return null; }
    public CliSiTefI(Context c) {}
    public int configuraIntSiTefInterativoEx(String a, String b, String c, String d) { return 0; }
    public void setMessageHandler(Handler h) {}
    public int iniciaFuncaoSiTefInterativo(int m, String v, String c, String d, String t, String o, String p) { return 0; }
    public int continuaFuncaoSiTefInterativo() { return 0; }
    public int continuaFuncaoSiTefInterativo(String b, int c) { return 0; }
    public int getProximoComando() { return 0; }
    public int getTipoCampo() { return 0; }
    public int getTamanhoMinimo() { return 0; }
    public int getTamanhoMaximo() { return 0; }
    public String getBuffer() { return ""; }
    public void setBuffer(String s) {}
    public void setContinuaNavegacao(int c) {}
    public int finalizaTransacaoSiTefInterativoEx(int c, String a, String b, String d, String e) { return 0; }
    public int verificaPresencaPinPad() { return 0; }
    public int escreveMensagemPermanentePinPad(String m) { return 0; }
    public int leSimNaoPinPad(String m) { return 0; }
}
