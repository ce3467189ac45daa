/*
 * Builds jacket, store and social game URLs by asking the RegionUrlResolver singleton for a base
 * address and appending fixed paths. The app ID from ServiceRegistry is added where needed.
 */
package com.norratro.config;

/**
 * ジャケットのURLを定義
 * @hide  非公開
 */
public class JacketUrls {
    /**
     * ストア（https）
     * @return URL
     */
    public static String getStoreBaseUrl(){
        return RegionUrlResolver.getInstance().getStoreUrl(2);
    }

    /**
     * ジャケット（https）
     * @return URL
     */
    public static String getJacketBaseUrl(){
        return RegionUrlResolver.getInstance().getJacketUrl(2);
    }
    
    /**
     * ジャケットURL（http）
     * @return URL
     */
    public static String getJacketBaseUrlHttp(){
        return RegionUrlResolver.getInstance().getJacketUrl(1);
    }

    /**
     * ソーシャルゲームURL
     * @return URL
     */
    public static String getSocialGameUrl(){
        String gameId = ServiceRegistry.getInstance().getAppId();
        return RegionUrlResolver.getInstance().getSocialGameUrl(1) + gameId;
    }

    /**
     * ジャケットURL
     * @return URL
     */
    public static String getJacketViewUrl(){
        return getJacketBaseUrl() + "jacket/1.0.0/view/";
    }

    /**
     * リダイレクトURL
     * @return URL
     */
    public static String getJacketRedirectUrl(){
        return getJacketBaseUrl() + "jacket/1.0.0/view/jacket/redirectToSocial.html";
    }

    /**
     * サークルURL
     * @return URL
     */
    public static String getJacketCircleUrl(){
        String GameId = ServiceRegistry.getInstance().getAppId(); 
        return getJacketBaseUrl() + "jacket/circle/top?app_id=" + GameId;
    }

    /**
     * ジャケットメール設定URL
     * @return URL
     */
    public static String getJacketMailSettingUrl(){
        return getJacketBaseUrl() + "jacket/mailSetting";
    }

}
