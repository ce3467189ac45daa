/*
 * Static helper that asks the Kakao session to unregister the app and ignores the outcome.
 */
package com.norratro.kakao;

import android.content.Context;
import android.os.Handler;

import com.norratro.kakao.auth.KakaoSession;
import com.kakao.api.KakaoResponseHandler;

public final class KakaoSessionHelper {
    private static Handler handler = null;

    /**
     * Lazily creates one shared Handler; the no-argument constructor binds it to the calling
     * thread's Looper, so the first call needs a thread that has one.
     */
    private static void ensureHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }
    
    /**
     * コールバック解除
     * @param listener コールバック
     */
    public static void unregisterCallback(final Context context, final UnregisterCallback listener) {
        ensureHandler();
        // All three result callbacks do nothing.
        KakaoSession.getKakao(context).unregister(new KakaoResponseHandler(context) {
            protected UnregisterCallback unregisterCallback = listener;
            protected Context appContext = context;
            
            @Override
            public void OnFailure(String s) {
                // 何もしない
            }

            public void OnSuccess() {
                // 何もしない
            }

            public void OnSuccess(String s) {
                // 何もしない
            }
        });
    }
}
