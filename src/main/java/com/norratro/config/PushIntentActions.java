/*
 * Builds a push intent action name from a fixed prefix plus the current service ID and app ID,
 * joined by underscores.
 */
package com.norratro.config;

/**
 * プッシュ通知用インテントのアクション名を定義
 * @hide  非公開
 *
 */
public class PushIntentActions {
    public static final String getPushActionName(){
        return "android.intent.action.vividruntime.push_" + ServiceRegistry.getInstance().getServiceId() + "_" + ServiceRegistry.getInstance().getAppId();
    }
}
