package com.norratro.c2dm.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norratro.utils.android.Logger;

/**
 * Base of a chain of responsibility for incoming push intents. Subclasses decide acceptance in
 * canHandle and do the work in handle.
 */
public abstract class IntentHandler {
    
    protected Context context;
    protected Handler handler;
    
    // next handler in the chain, tried when this one cannot handle the intent
    private IntentHandler next = null;
    
    /**
     * Sets the handler tried when this one cannot handle an intent.
     */
    public void setNext(IntentHandler next){
        this.next = next;
    }
    
    public IntentHandler(Context c, Handler h){
        this.context = c;
        this.handler = h;
            }

    /**
     * Each handler takes the intent itself or passes it on, so at most one handler in the chain
     * handles it. When none can, it is only logged.
     */
    public final void putIntent(Intent intent) {
        if(canHandle(intent)){
            handle(intent);
        } else if(next != null){
            next.putIntent(intent);
        } else {
            Logger.logDebug("putIntent: impossible all.");
        }
    }
    
    /**
     * Returns whether this handler can process the intent.
     */
    protected abstract boolean canHandle(Intent intent);

    /**
     * Processes an intent accepted by canHandle.
     */
    protected abstract void handle(Intent intent);

}
