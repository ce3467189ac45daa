/*
 * Callbacks JacketCommandTask uses to hand back results, history clears, authorization steps and
 * denials.
 */
package com.norratro.sns;

interface JacketCallback {

    public void onClosePurchase(String returnType);
    public void loadUrl(String js);
    public void clearHistory();
    public void onTwitterAuthStart();
    public void onTwitterError();
    public void onTrialDenied();
    public void loadSocialGameTop();
}
