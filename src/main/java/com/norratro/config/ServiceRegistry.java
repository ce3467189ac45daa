/*
 * Holds the current store implementation and the app ID in an eagerly created singleton and
 * exposes store-dependent values to the rest of the runtime. setServiceType maps a numeric code to
 * a ServiceInfo implementation, and the constructor applies code 0 so a store exists from the
 * start. Nearly every getter forwards to that implementation inside a try block and logs the
 * result at debug level. On any exception it logs the error and returns a default: an empty
 * string, 0, false or null. The app ID is a separate field read by JacketUrls and
 * PushIntentActions, so setAppId must run before URLs or action names built from it are
 * meaningful.
 */
package com.norratro.config;

import android.content.Context;
import android.content.Intent;

import com.norratro.appstore.AccountStore;
import com.norratro.appstore.AmazonStore;
import com.norratro.appstore.AmazonTicketStore;
import com.norratro.appstore.BrowserStore;
import com.norratro.appstore.DefaultStore;
import com.norratro.appstore.ExtendedAmazonStore;
import com.norratro.appstore.GameBoxStore;
import com.norratro.appstore.GameHubStore;
import com.norratro.appstore.GooglePlayStore;
import com.norratro.appstore.GoogleStore;
import com.norratro.appstore.KakaoStore;
import com.norratro.appstore.KoreaStore;
import com.norratro.appstore.PlainTicketStore;
import com.norratro.appstore.TicketLoaderStore;
import com.norratro.utils.android.Logger;

/** 
 * ストアに依存する情報を管理するクラス
 * @hide  非公開
 *
 */
public class ServiceRegistry {
    
    /**
     * ランタイムがLauncher上で動いているかチェックする
     * @param context
     * @return  true:上で動いていない
     */
    public static boolean isNotVividLauncher(Context context){
        // A null context causes an exception that is caught, so the method then returns true.
        try {
            String packageName = context.getPackageName();
            // Only an exact match with this one launcher package gives false; any other package
            // name gives true.
            if (packageName.equals("com.acrodea.vividruntime.launcher")){
                    return false;
            }
            return true;
        } catch (Exception e){
            return true;
        }
    }

    /**
     * ServiceRegistry クラスのシングルトンインスタンス
     */
    static private ServiceRegistry instance = new ServiceRegistry();
    
    /**
     * ServiceInfo クラス
     */
    private ServiceInfo service = null;
    /**
     * appid
     */
    private String appId = "";

    /**
     * コンストラクタ
     */
    private ServiceRegistry(){
        // Code 0 selects the default store so the delegating getters work before setServiceType is
        // called again.
        setServiceType(0);
    }

    /**
     * ServiceRegistry クラスのシングルトンインスタンスを取得
     * @return ServiceRegistry クラスのシングルトンインスタンス
     */
    static public ServiceRegistry getInstance() {
        return ServiceRegistry.instance;
    }

    /**
     * 共有URLを返します。
     * @param context コンテキスト
     * @param scheme scheme
     * @return 共有URL
     */
    public String getShareUrl( Context context , String scheme ) {
        // The context and scheme go straight to the store. On failure the error is logged and the
        // empty string is returned.
        String str = "";
        try {
            str = service.getShareUrl(context,scheme);
            Logger.logDebug("getShareUrl:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * チケット追加用のPOSTデータを返します。
     * @param intent インテント
     * @param gameId  ゲームID
     * @return POSTデータ
     */
    public String getTicketAddPostData(Intent intent, String gameId) {
        // The intent and game ID are passed as is, and the store builds the POST body.
        String str = "";
        try {
            str = service.getTicketAddPostData(intent,gameId);
            Logger.logDebug("getTicketAddPostData:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * 他のゲームを探すURLを返します。
     * @param currentScheme 現在のスキーム
     * @param lang ラングウェッジ
     * @return URL
     */
    public String getFindMoreGameUrl(String currentScheme, String lang) {
        // Both arguments are forwarded unchanged to the store.
        String str = "";
        try {
            str = service.getFindMoreGameUrl(currentScheme, lang);
            Logger.logDebug("getFindMoreGameUrl:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /** 
     * ストアを設定するメソッド
     * @param st ストア
     */
    public void setServiceType( int st ) {
        Logger.logDebug("set service:" + st);
        // Codes 0 to 6, 10, 11, 12, 14, 16, 18 and 999 each select a store, with 999 mapped to the
        // same default store as 0. Any other code, such as 7 or 13, leaves service null, after
        // which every delegating getter returns its default.
        switch (st) {
        case 0:
            service = new DefaultStore();
            break;
        case 1:
            service = new TicketLoaderStore();
            break;
        case 2:
            service = new GoogleStore();
            break;
        case 3:
            service = new AmazonStore();
            break;
        case 4:
            service = new GameBoxStore();
            break;
        case 5:
            service = new GameHubStore();
            break;
        case 6:
            service = new PlainTicketStore();
            break;
        case 10:
            service = new KoreaStore();
            break;
        case 11:
            service = new AmazonTicketStore();
            break;
        case 12:
            service = new ExtendedAmazonStore();
            break;
        case 14:
            service = new KakaoStore();
            break;
        case 16:
            service = new AccountStore();
            break;
        case 18:
            service = new BrowserStore();
            break;
        case 999:
            service = new DefaultStore();
            break;
        default:
            service = null;

        }
    }

    /**
     * appidを設定する
     * @param aid appid
     */
    public void setAppId( String aid ) {
        // Accepts any value including null; until this is called the app ID is the empty string.
        Logger.logDebug("setAppid:" + aid);
        appId = aid;
    }
    /**
     * appidを取得する
     * @return aid appid
     */
    public String getAppId() {
        // Read by JacketUrls for the social game and circle URLs and by PushIntentActions for the
        // action name.
        return appId;
    }
    
    /**
     * パッケージを元に GGEE 用ディレクトリを返すメソッド
     * @param str パッケージ
     * @return ディレクトリ
     */
    public String getCommonAppDir( String str ) {
        String sbuf = "";
        try {
            // The package string is passed through unchanged, and the store decides the directory.
            sbuf = service.getCommonAppDir(str);
            Logger.logDebug("getCommonAppDir:"+sbuf);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return sbuf;
    }

    /**
     * ストアサービス情報を保存するメソッド（ログ出力のみ）
     * @param con ランタイムコンテキスト
     */
    public void storeServiceInfo( Context con ){
        // Stores nothing: the context is unused, and the only effect is a debug log line.
        Logger.logDebug("storeServiceInfo");
    }

    /**
     * ランチインテントを取得するメソッド
     * @param packageName パッケージ
     * @return インテント
     */
    public Intent getLaunchIntent( String packageName ) {
        // Stays null when the store is null or its lookup throws, so callers must handle a null
        // intent.
        Intent in = null;
        try {
            in = service.getLaunchIntent(packageName);
            Logger.logDebug("getLaunchIntent:"+in);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return in;
    }

    /**
     * ストアを取得するメソッド
     * @return ストア
     */
    public ServiceInfo getService() {
        // Returns the raw reference without any guard, so it is null after an unknown service
        // code.
        return service;
    }

    /**
     * ストア名を取得するメソッド
     * @return マーケット名
     */
    public String getMarketName() {
        String str = "";
        try {
            // Logging happens only after a successful call, so a failure produces an error line
            // instead of a debug line.
            str = service.getMarketName();
            Logger.logDebug("getMarketName:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * サーバーアドレスを返します。
     * @return サーバーアドレス
     */
    public String getServerAddress() {
        String str = "";
        try{
            str = service.getServerAddress();
            Logger.logDebug("getServerAddress:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * ログインURLを返します。
     * @return ログインURL
     */
    public String getLoginUrl() {
        String str = "";
        try{
            str = service.getLoginUrl();
            Logger.logDebug("getLoginUrl:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }    
    
    /**
     * アカウント用URLを返します。
     * @return アカウント用URL
     */
    public String getAccountUrl() {
        String str = "";
        try{
            str = service.getAccountUrl();
            Logger.logDebug("getAccountUrl:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * チケット情報格納ディレクトリを返します。
     * @return チケット情報格納ディレクトリ
     */
    public String getTicketDataDirectory() {
        String str = "";
        try{
            str = service.getTicketDataDirectory();
            Logger.logDebug("getTicketDataDirectory:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * 他のゲームを探すの時のパッケージを返します。
     * @return 他のゲームを探すの時のパッケージ
     */
    public String getFindMoreGamePackage(){
        String str = "";
        try{
            str = service.getFindMoreGamePackage();
            Logger.logDebug("getFindMoreGamePackage:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * サービスタイプ
     * @return スキーム
     */
    public String getScheme(){
        String str = "";
        try{
            str = service.getScheme();
            Logger.logDebug("getScheme:"+str);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return str;
    }
    
    /**
     * 過去のクッキーURIを返す。
     * @return URIのリスト、もし過去のクッキーが存在しないなどの場合はnullが返される。
     */
    public String[] getOldCookieUrls(){
        // A null array from the store makes strs.length throw. The catch logs that, and null is
        // returned, so callers see null both when there are no cookies and when the store fails.
        String[] strs = null;
        try{
            strs = service.getOldCookieUrls();
            int len = strs.length;
            // Each URL is logged on its own line before the array is returned unchanged.
            for (int i = 0; i < len; i++){
                Logger.logDebug("getOldCookieUrl:"+strs[i]);
            }
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return strs;
    }

    /**
     * 試遊ゲーム実力のスキーマか否か
     * @return true=試遊版 false=試遊版でない
     */
    public boolean getIsRoTrial(){
        // false is returned both when the store says so and when the store is null or throws, so
        // callers cannot tell these cases apart.
        boolean b = false;
        try{
            b = service.isRoTrial();
            Logger.logDebug("getIsRoTrial:"+b);
        }catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return b;
    }
    /**
     * サービスID
     * @return ID
     */
    public int getServiceId() {
        // 0 doubles as the failure value, and PushIntentActions puts whatever this returns into
        // the action name.
        int sid = 0;
        try {
            sid = service.getServiceId();
            Logger.logDebug("getServiceId:"+sid);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        }
        return sid;
    }
    
    /** 
     * マーケット検索のベースを返します。
     * @return マーケット検索のベース
     */
    public String getMarketSearchBase() {
        String str = "";
        try {
            str = service.getMarketSearchBase();
            Logger.logDebug("getMarketSearchBase:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        } 
        return str;
    }
    
    /**
     * デフォルトで追加するクエリを返します。
     * @return クエリ
     */
    public String getAddDefaultQuery() {
        String str = "";
        try {
            str = service.getAddDefaultQuery();
            Logger.logDebug("getAddDefaultQuery:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        } 
        return str;
    }
    
    /**
     * ジャケットサービスの提供有無を確認
     * @return true=サービスあり false=サービスなし
     */
    public boolean isJacket() {
        // Defaults to false, so a missing store means no jacket service.
        boolean b = false;
        try {
            b = service.isJacket();
            Logger.logDebug("isjacket:"+b);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        } 
        return b;
    }
    
    /**
     * ペイパル決済提供有無を確認
     * @return true=サービスあり false=サービスなし
     */
    public boolean isPaypal(){
        boolean b = false;
        try {
            b = service.isPaypal();
            Logger.logDebug("isPaypal:"+b);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        } 
        return b;
    }
    
    /**
     * SenderId
     * @return sender id
     */
    public String getC2dmSenderId(){
        // As with the other string getters, the empty string is returned when the store is missing
        // or its call fails.
        String str = "";
        try {
            str = service.getC2dmSenderId();
            Logger.logDebug("getC2dmSenderId:"+str);
        } catch (Exception e) {
            Logger.logErrorMessage(e.toString());
        } 
        return str;
    }
}
