package com.melvevia.android.driving.entity;

/**
 * One cell tower the phone sees: its ids and radio type.
 */
public class CellInfo {
    public int cellId;
    public int locationAreaCode;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public String radioType; // gsm, cdma, wcdma, lte
}
