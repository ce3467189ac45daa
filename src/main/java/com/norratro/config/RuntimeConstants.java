/*
 * Holds runtime-wide constants: storage paths under the external storage directory and two
 * browser-style user agent strings. Both are built once from device Build fields when the class is
 * initialized. The download directory sits inside the base directory. Both user agents keep
 * percent-delimited placeholders that this class does not fill in.
 */
package com.norratro.config;

import android.os.Build;
import android.os.Environment;

/** 
 * ランタイムに関する様々のパラメータを格納するクラス<br/>
 * @hide  非公開
 *
 */
public class RuntimeConstants {

    /** ggeeファイル保存ディレクトリ名 */
    public static final String ggeeDir = Environment
        .getExternalStorageDirectory().getAbsolutePath()
        + "/.ggee/";

    /** ランタイムプロセスのダウンロード先ディレクトリ */
    public static final String runtimeDownloadDir = ggeeDir
        + "RuntimeDownloads/";

    /** デフォルトユーザーエージェント */
    public static final String userAgent =
        "Mozilla/5.0 (" + Build.MODEL 
        + "; Android " + Build.VERSION.RELEASE
        + "; " + Build.BRAND 
        + "; Build/" + Build.DISPLAY
        + "; " + Build.MANUFACTURER
        + "; " + Build.VERSION.CODENAME
        + "; %HASH_IMEI%; %HASH_IMSI%)"
        + " AppleWebKit/533.1"
        + "(KHTML, like Gecko) Version/4.0"
        + " Mobile Safari/533.1";

    /** GGEEのユーザーエージェント */
    public static final String ggeeUserAgent =
        "Mozilla/5.0 (" + Build.MODEL 
        + "; Android " + Build.VERSION.RELEASE
        + "; " + Build.BRAND 
        + "; Build/" + Build.DISPLAY
        + "; " + Build.MANUFACTURER
        + "; " + Build.VERSION.CODENAME
        + "; %HASH_IMEI%; %HASH_IMSI%)"
        + " AppleWebKit/533.1"
        + "(KHTML, like Gecko) Mobile"
        + " GGEE/%VERSION_NAME%"
        + "(%SERVICE_ID%; %VERSION_CODE%; %GAME_VERSION_CODE%; %APPID%)";

    /**
     * Public, non-final flag that starts true and can be changed by any caller.
     */
    public static boolean enabled = true;
}
