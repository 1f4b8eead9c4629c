/* Stand-in for the payment client library (no registry serves it): FuncoesInternas's listener. */
package br.com.jaldazo.sitef.android;

public interface ICliSiTefListener {

    /** A step needs the caller: command, field type, size limits and the text it carries. */
    void onData(int stage, int command, int fieldType, int minLength, int maxLength, byte[] input);

    /** The session ended with this result: 0 approved, anything else an error code. */
    void onTransactionResult(int stage, int resultCode);
}
