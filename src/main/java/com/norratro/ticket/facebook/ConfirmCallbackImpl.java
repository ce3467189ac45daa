/*
 * Forwards a confirm dialog's result to the owning ConfirmFlow's waiter. If the waiter has not
 * been created yet, it waits 500 ms once, and it drops the result if the waiter is still missing.
 */
package com.norratro.ticket.facebook;

class ConfirmCallbackImpl extends ConfirmCallback {
    final ConfirmFlow owner;

    ConfirmCallbackImpl(ConfirmFlow owner) {
        super();
        this.owner = owner;
    }

    @Override
    void onResult(boolean flag) {
        // 待合せフローへ初期化完了通知
        try{
            if (owner.waiter == null) {
                Thread.sleep(500);
            }
            if (owner.waiter != null) {
                owner.waiter.setOpen(flag);
            }
        }catch(Exception e){}
    }
}
