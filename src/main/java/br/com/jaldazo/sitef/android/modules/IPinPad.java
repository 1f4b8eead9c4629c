/*
 * Declares what the payment client needs from a pinpad: a presence check, display messages and a
 * yes/no prompt.
 */
package br.com.jaldazo.sitef.android.modules;

/**
 * The pinpad as the payment client drives it.
 */
public interface IPinPad {

    boolean isPresent() throws Exception;

    int setDisplayMessage(String mensage);

    int setDisplayMessage(String mensage, boolean isPermanente);

    int readYesNo(String mensage);
}
