package com.melvevia.android.driving.entity;

/**
 * One cell tower the phone sees.
 */
public class CellInfo {
}
