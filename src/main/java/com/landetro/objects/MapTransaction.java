/*
 * Carries one transaction request from JavaScript: modalidade as an int, valor as a string, and
 * cupomFiscal, all read from a ReadableMap under those keys.
 */
package com.landetro.objects;

import com.facebook.react.bridge.ReadableMap;

public class MapTransaction {

    /**
     * Package-private, so same-package code can read these fields without the getters.
     */
    int modalidade;
    String valor;
    String cupomFiscal;

    public MapTransaction(ReadableMap rm) {
        this.modalidade = rm.getInt("modalidade");
        this.valor = rm.getString("valor");
        this.cupomFiscal = rm.getString("cupomFiscal");
    }

    public int getModalidade() {
        return modalidade;
    }

    public void setModalidade(int modalidade) {
        this.modalidade = modalidade;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getCupomFiscal() {
        return cupomFiscal;
    }

    public void setCupomFiscal(String cupomFiscal) {
        this.cupomFiscal = cupomFiscal;
    }
}
