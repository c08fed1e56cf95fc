/*
 * The path is computed once, when the interface is first initialised, and stays fixed afterwards.
 */
package com.almetix.iapppdf.company.common;

import android.os.Environment;

/**
 * Paths shared by the PDF viewer: FILEDIR_PATH is its working folder on external storage, under
 * which it keeps temppdf, tempsignatures, tempsounds, tempphotos and log.
 */
public interface AlmetixConstant {
    String FILEDIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/iAppPDF";
}
