package com.norratro.config;

/**
 * アバター関連設定を行うクラス
 * @hide  非公開
 *
 */
public class AvatarConstants {
    /**
     * アバターのインストール画面のクラス名の取得
     * @return インストール画面のクラス名称
     */
    public static String getInstallActivityName(){
            return "com.norratro.ticket.avatar.InstallActivity";
    }
    
    /**
     * 作成画面のパラメータ
     * @return パラメータの配列
     */
    public static String[] getStartPageParams(){
            // This returns a new array on each call, so callers may change it freely.
            return new String[]{"startpage=5","startpage=7","startpage=9"};
    }
}
