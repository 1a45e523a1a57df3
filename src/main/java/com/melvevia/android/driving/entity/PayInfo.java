/*
 * Payment state of one training stage, listed per student in Student.payInfos.
 */
package com.melvevia.android.driving.entity;

public class PayInfo {
    public String stageName; // 阶段名称
    public String payedFee;
    public boolean isPayed; // 是否缴费
}
