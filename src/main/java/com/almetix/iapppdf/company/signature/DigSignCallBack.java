/*
 * One abstract method, so a lambda can implement it.
 */
package com.almetix.iapppdf.company.signature;

/** Told when a digital signing ends: whether it worked and, if not, why. */
public interface DigSignCallBack {
    void onFinish(boolean success, String message);
}
