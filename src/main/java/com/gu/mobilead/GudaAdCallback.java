/*
 * Receives an ad's show, close and load failure as MiSDK reports them.
 */
package com.gu.mobilead;

public interface GudaAdCallback {

    void onAdShow();

    void onAdClose();

    void onAdFail(String msg);
}
