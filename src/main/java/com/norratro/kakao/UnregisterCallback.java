package com.norratro.kakao;

// 登録解除の通知先
public interface UnregisterCallback {
}
