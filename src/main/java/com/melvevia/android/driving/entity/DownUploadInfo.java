/*
 * Progress snapshot for one transfer; DownloadCallback reads its name, percent and speed.
 */
package com.melvevia.android.driving.entity;

public class DownUploadInfo {
    public String fileName;
    public String curSize;
    public String totalSize;
    public int percent;
    public String speed;
}
