/*
 * Resolves server hosts, URLs and region-specific values from one ServerConfig held in an eagerly
 * created singleton. setRegionType picks the config from a numeric code, and the constructor
 * selects code 0 so a config exists from the start. URL getters pass three things to buildUrl: a
 * host from the config, a connection type and a per-URL port key. buildUrl adds the scheme, any
 * non-default port and a trailing slash. Most getters catch exceptions and return an empty string,
 * so an unknown region code, which leaves the config null, yields empty results there rather than
 * an exception.
 */
package com.norratro.config;

import com.norratro.appstore.FallbackServerConfig;
import com.norratro.appstore.GlobalServerConfig;
import com.norratro.appstore.JapanServerConfig;
import com.norratro.appstore.KakaoServerConfig;
import com.norratro.appstore.KoreaServerConfig;
import com.norratro.utils.android.Logger;

/**
 * URLを解決するクラス
 * @hide  非公開
 *
 */
public class RegionUrlResolver {

    /**
     * シングルトンインスタンス
     */
    static private RegionUrlResolver instance = new RegionUrlResolver();

    /**
     * ServerConfig クラス
     */
    private ServerConfig region = null;

    /**
     * コンストラクタ 
     */
    private RegionUrlResolver(){
            // Starts with region code 0 so that getters work before any explicit setRegionType
            // call.
            setRegionType(0);
    }

    /**
     * RegionUrlResolver クラスのシングルトンインスタンスを取得するメソッド
     * @return RegionUrlResolver クラスのシングルトンインスタンス
     */
    static public RegionUrlResolver getInstance() {
            return RegionUrlResolver.instance;
    }
        
    /**
     * URLを組み立てるメソッド
     * @param type  接続タイプ（0:ホストのまま 1:http 2:https）
     * @param urlType URLタイプ
     * @param url URL
     * @return URL文字列
     */
    private String buildUrl(int type, int urlType, String url){
            // Both port suffixes are computed before the switch, so a null region throws here even
            // for type 0. Every caller of buildUrl catches that and returns an empty string.
            String httpPort = "";
            String httpsPort = "";
            // Default ports are omitted: an http port of 80 adds nothing, while 8080 adds :8080.
            if(region.getHttpPort(urlType) != 80) httpPort = ":" + region.getHttpPort(urlType);
            if(region.getHttpsPort(urlType) != 443) httpsPort = ":" + region.getHttpsPort(urlType);
            
            switch (type){
            case 0:
                break;
            case 1:
                    url = "http://" + url + httpPort + "/";
                    break;
            case 2:
                    url = "https://" + url + httpsPort + "/";
                    break;
            default:
                    url = "";
            }
            return url;
    }
    
    /**
     * リージョンを設定するメソッド
     * @param st リージョンタイプ
     */
    public void setRegionType( int st ) {
            Logger.logDebug("set region:" + st);
            // Codes 0 to 4 each create a new config object. Any other code sets region to null,
            // after which the guarded getters return empty strings and the unguarded ones throw.
            switch ( st ){
                    case 0:
                            region = new JapanServerConfig();
                            break;
                    case 1:
                            region = new KoreaServerConfig();
                            break;
                    case 2:
                            region = new GlobalServerConfig();
                            break;
                    case 3:
                            region = new KakaoServerConfig();
                            break;
                    case 4:
                            region = new FallbackServerConfig();
                            break;
                    default:
                            region = null;
            }
    }
    
    /**
     * リージョンを設定する（serviceType は使用しない）
     * @param serviceType サービスタイプ
     * @param regionType リージョンタイプ
     */
    public void setRegion( int serviceType, int regionType ){
            // The service type argument is ignored; only the region code is applied.
            setRegionType(regionType);
    }

    /**
     * リージョンID
     * @return ID
     */
    public int getRegionId(){
            // Returns the config's connection type as the region ID. There is no try block here,
            // so a null region throws a NullPointerException to the caller.
            return region.getConnectionType();
    }

    /** 
     * GW用マーケットURLを応答する
     * @param st connection type
     * @return url
     */
    public String getOldMarketUrl( int st ) {
            // Starts empty so that any failure while building or logging returns an empty string
            // rather than a partial value.
            String str = "";
            try {
                    // Port key 5 is shared by the gateway, session and push host URLs.
                    int urlType = 5;
                    str = buildUrl(st, urlType, region.getGatewayHost() );
                    Logger.logDebug("getOldMarket:"+str);
            } catch (Exception e) {
            }
            return str;
    }
    
    
    /**
     * サポートのメールアドレスを返します。
     * @return サポートのメールアドレス
     */
    public String getSupportEmailAddress(){
            String str = "";

            // Not inside a try block, unlike the URL getters, so a null region makes this throw.
            str = region.getSupportEmail();
            Logger.logDebug("getSupportEmailAddress:"+str);
            
            return str;
    }
    
    /** 
     * WEB（Session系含む）用マーケットURLを元 URL取得
     * @param st connection type
     * @return url
     */
    public String getOriginalMarketUrl( int st ) {
            String str = "";
            try {
                    int urlType = 5;
                    str = buildUrl(st, urlType, region.getSessionHost() );
                    Logger.logDebug("getOriginalMarket:"+str);
            } catch (Exception e) {
            }
            return str;
    }

    /** 
     * 決済エラーURLを応答する
     * @return url
     */
    public String getPaymentErrorUrl() {
            String str = "";
            // Also unguarded. The URL comes from the config as is, without passing through
            // buildUrl.
            str = region.getPaymentErrorUrl();
            Logger.logDebug("getPaymentErrorUrl:"+str);
            return str;
    }

    /** 
     * マーケットURLを応答する
     * @param st connection type
     * @return url
     */
    public String getMarketUrl( int st ) {
            String str = "";
            try {
                    int urlType = 5;
                    str = buildUrl(st, urlType, region.getPushHost() );
                    Logger.logDebug("getMarket:"+str);
            } catch (Exception e) {
            }
            return str;
    }
    
    /**
     * リージョン文字列を応答する
     * @return リージョン文字列
     */
    public String getRegionString() {
            String str = "";
            try {
                    // Any exception here is logged as an error and the empty string is returned.
                    str = region.getRegionCode();
                    Logger.logDebug("getRegionString:"+str);
            } catch (Exception e) {
                    Logger.logErrorMessage(e.toString());
            }
            return str;
    }
        
    /** 
     * ストア用URLを応答する
     * @param st connection type
     * @return url
     */
    public String getStoreUrl(int st) {
            String str = "";
            try {
                    // Store URLs use port key 1; JacketUrls calls this with type 2 for an https
                    // address.
                    int urlType = 1;
                    str = buildUrl(st, urlType, region.getStoreHost() );
                    Logger.logDebug("getStore:"+str);
            } catch (Exception e) {
            }
            return str;
    }

    /** 
     * アバター用パッケージ名を応答する
     * @return パッケージ名
     */
    public String getAvatarPackage() {
            String str = "";
            try {
                    str = region.getAvatarPackage();
                    Logger.logDebug("getAvatarPackage:"+str);
            } catch (Exception e) {
                    Logger.logErrorMessage(e.toString());
            }
            return str;
    }
    
    /** 
     * ジャケットURLを応答する
     * @param st connection type
     * @return url
     */
    public String getJacketUrl(int st) {
            String str = "";
            try {
                    // Jacket URLs use port key 2; JacketUrls calls this with types 1 and 2.
                    int urlType = 2;
                    str = buildUrl(st, urlType, region.getJacketHost());
                    Logger.logDebug("getJacket:"+str);
            } catch (Exception e) {
            }
            return str;
    }
    
    /**
     * アバターのプラットフォームIDを応答する
     * @return プラットフォームID
     */
    public String getAvatarPlatformAppId() {
            String str = "";
            try {
                    str = region.getAvatarPlatformAppId();
                    Logger.logDebug("getAvatarPlatformAppID:"+str);
            } catch (Exception e) {
                    Logger.logErrorMessage(e.toString());
            }
            return str;
    }

    /** 
     * ソーシャルサイトURLを応答する
     * @param type 接続タイプ
     * @return URL
     */
    public String getSocialUrl(int type) {
            String str = "";
            try {
                    // Social URLs use port key 3 together with the API host.
                    int urlType = 3;
                    str = buildUrl(type, urlType, region.getApiHost());
                    Logger.logDebug("getSocial:"+str);
            } catch (Exception e) {
            }
            return str;
    }
    
    /**
     * ソーシャルゲームURLを応答する
     * @param type 接続タイプ（0:ホストのまま 1:http 2:https）
     * @return URL
     */
    public String getSocialGameUrl(int type) {
            String str = region.getSocialGameHost();
            switch (type){
            case 0:
                    break;
            case 1:
                    str = "http://" + str + "/";
                    break;
            case 2:
                    str = "https://" + str + "/";
                    break;
            default:
                    str = "";
            }
            Logger.logDebug("getSocialGame:"+str);
            return str;
    }
}
