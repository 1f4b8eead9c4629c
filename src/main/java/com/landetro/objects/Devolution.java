/*
 * Holds the fields of a devolution record: host NSU, payment type, supervisor, transaction date,
 * fiscal receipt and amount. It is built either from plain values or from a React Native
 * ReadableMap with matching keys. It implements Serializable so the record can be passed as a
 * whole.
 */
package com.landetro.objects;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

public class Devolution implements Serializable {

    /**
     * Codes for type_payment; this class never checks type_payment against them.
     */
    public static final String DEBIT = "1";
    public static final String CREDIT = "2";

    private String nsu_host;
    private String type_payment;
    private String supervisor;
    private String data_trans;
    private String cupomFiscal;
    private double value;

    /**
     * cupomFiscal stays null when this constructor is used.
     */
    public Devolution(String nsu_host, String type_payment, String supervisor, String data_trans, double value) {
        this.nsu_host = nsu_host;
        this.type_payment = type_payment;
        this.supervisor = supervisor;
        this.data_trans = data_trans;
        this.value = value;
    }

    /**
     * Reads six keys: nsu_host, type_payment, supervisor, data_trans and cupomFiscal as strings,
     * and value as a double.
     */
    public Devolution(ReadableMap devolution) {
        nsu_host = devolution.getString("nsu_host");
        type_payment = devolution.getString("type_payment");
        supervisor = devolution.getString("supervisor");
        data_trans = devolution.getString("data_trans");
        cupomFiscal = devolution.getString("cupomFiscal");
        value = devolution.getDouble("value");
    }

    public String getNsu_host() {
        return nsu_host;
    }

    public void setNsu_host(String nsu_host) {
        this.nsu_host = nsu_host;
    }

    public String getType_payment() {
        return type_payment;
    }

    public void setType_payment(String type_payment) {
        this.type_payment = type_payment;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public String getData_trans() {
        return data_trans;
    }

    public void setData_trans(String data_trans) {
        this.data_trans = data_trans;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getCupomFiscal() {
        return cupomFiscal;
    }

    public void setCupomFiscal(String cupomFiscal) {
        this.cupomFiscal = cupomFiscal;
    }

    @Override
    public String toString() {
        // cupomFiscal is left out of this text, and only supervisor is wrapped in quotes.
        return "Devolution{" +
                "nsu_host=" + nsu_host +
                ", type_payment=" + type_payment +
                ", supervisor='" + supervisor + '\'' +
                ", data_trans=" + data_trans +
                ", value=" + value +
                '}';
    }

}
