/*
 * Downloads, caches and loads the footer resource zip, then exposes its parsed buttons, menu items
 * and images. runWithListener starts mTask on a worker thread. The worker checks FooterCache and,
 * when needed, downloads a zip chosen by screen width, sending an ETag condition. It then calls
 * loadFooterZip on footer.tmp or footer.zip in the app files directory. loadFooterZip reads
 * footer.json through FooterJsonParser and fills the m-prefixed fields with drawables from the
 * zip. A second thread waits for the worker, copies the bundled asset zip as a fallback when the
 * result is not RESULT_SUCCESS, and notifies the listener on success. The getters return null
 * until a load has filled them.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norratro.billing.ApiResult2;
import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FooterResourceManager {
    
    /**
     * getFooterZipUrl picks one of these six URLs by service ID and screen width; the _m and _h
     * variants serve wider screens. All six are built once, at class load, from the JacketUrls
     * base.
     */
    private static final String androidFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/android/footer.zip";
    private static final String androidMediumFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/android/footer_m.zip";
    private static final String androidHighFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/android/footer_h.zip";
    private static final String amazonFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/amazon/footer.zip";
    private static final String amazonMediumFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/amazon/footer_m.zip";
    private static final String amazonHighFooterUrl = JacketUrls.getJacketBaseUrlHttp() + "client/amazon/footer_h.zip";

    private static FooterResourceManager instance = null;
    Context context;
    
    private FooterResourceManager(Context context) {
        this.context = context;
    }
    
    /**
     * Keeps the context from the first call only; contexts passed on later calls are ignored.
     */
    public static FooterResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new FooterResourceManager(context);
        }
        return instance;
    }

    /**
     * ZipFileオブジェクトを使いやすいように安全設計にした関数
     */
    private InputStream extractFile(ZipFile file, String targetFilename) {
        Logger.logDebug("extractFile() targetFilename:" + targetFilename);
        ZipEntry entry;
        InputStream is = null;
        try {
            // Returns null when the zip or name is null or the name is empty. It also returns null
            // when the entry lookup or open throws, because the catch swallows the exception.
            // Callers treat null as a missing image, so the empty pressed path of the default menu
            // icon yields no pressed drawable.
            if (file != null && targetFilename != null && targetFilename.length() != 0) {
                entry = file.getEntry(targetFilename);
                is = file.getInputStream(entry);
            }
        }
        catch (Exception e) {
            Logger.logErrorMessage("extractFile() Exception");
        }
        return is;
    }

    /**
     * フッターのZIPファイルを読み込み、フッターのリソースを設定する
     * 
     * @return 設定に成功した場合true
     */
    private boolean loadFooterZip(String filename) {
        ZipFile file = null;
        boolean isSuccess = false;
        try {
            // filename is relative to the app's private files directory; for example, footer.tmp
            // resolves to the file footer.tmp under getFilesDir().
            String filePath = context.getFilesDir().getAbsolutePath() + "/" + filename;
            file = new ZipFile(filePath);
            String fileName = "footer.json";
            // footer.json must be in the zip. If it is missing, extractFile returns null, the
            // InputStreamReader constructor throws, and the outer catch makes the method return
            // false.
            InputStream is = extractFile(file, fileName);
            InputStreamReader isr = new InputStreamReader(is);
            char[] tempBuffer = new char[512];
            StringBuilder sb = new StringBuilder();
            int readCount;
            // Reads in 512-char chunks until read returns -1, using the platform default charset,
            // and builds the whole JSON text in memory.
            while ((readCount = isr.read(tempBuffer)) >= 0) {
                sb.append(tempBuffer, 0, readCount);
            }
            mFooterJson = sb.toString();
            Logger.logDebug("setFooterResource() mFooterJson:" + mFooterJson);
            FooterJsonParser parser = new FooterJsonParser(mFooterJson);
            // When parsing fails, isSuccess stays false and the button, image and pattern fields
            // keep their earlier values; only mFooterJson has changed.
            if (parser.parse()) {
                // footer画像展開
                mFooterButtons = new ArrayList();
                mMenuItems = new ArrayList();
                ArrayList footerElements = parser.getFooterElements();
                for (Object element0 : footerElements) {
                    FooterElement element = (FooterElement)element0;

                    Drawable draw;
                    String released;
                    String pressed;
                    // A footer-position element needs its released, pressed and highlight images.
                    // Any one missing ends the whole load with false, and the finally block still
                    // closes the zip. Elements whose position is neither footer nor menu are
                    // skipped.
                    if ("footer".equals(element.getPosition())) {
                        FooterItem footerButton = new FooterItem(element);

                        fileName = "images/footer/footer_" + element.getIndex() + "_released.png";
                        is = extractFile(file, fileName);
                        if (is != null) {
                            draw = new BitmapDrawable(is);
                            footerButton.setReleasedDrawable(draw);
                        }
                        else {
                            // 無い場合は終了
                            return false;
                        }
                        fileName = "images/footer/footer_" + element.getIndex() + "_pressed.png";
                        is = extractFile(file, fileName);
                        if (is != null) {
                            draw = new BitmapDrawable(is);
                            footerButton.setPressedDrawable(draw);
                        }
                        else {
                            // 無い場合は終了
                            return false;
                        }
                        fileName = "images/footer/footer_" + element.getIndex() + "_highlight.png";
                        is = extractFile(file, fileName);
                        if (is != null) {
                            draw = new BitmapDrawable(is);
                            footerButton.setHighlightDrawable(draw);
                        }
                        else {
                            // 無い場合は終了
                            return false;
                        }
                        mFooterButtons.add(footerButton);
                    }
                    else if ("menu".equals(element.getPosition())) {
                        FooterMenuItem itemMenu = new FooterMenuItem(element);

                        // A menu item with a null or empty url gets only the shared default icon.
                        // Its pressed path is the empty string, which extractFile turns into null,
                        // so no pressed drawable is set. Missing menu images never fail the load,
                        // unlike footer images.
                        if (itemMenu.getUrl() == null || 0 == itemMenu.getUrl().length()) {
                            // defaultアイコン
                            released = "images/menu/menu_default.png";
                            pressed = "";
                        }
                        else {
                            // For example, a menu element with index 2 loads
                            // images/menu/menu_2_released.png and images/menu/menu_2_pressed.png.
                            released = "images/menu/menu_" + element.getIndex() + "_released.png";
                            pressed = "images/menu/menu_" + element.getIndex() + "_pressed.png";
                        }
                        is = extractFile(file, released);
                        if (is != null) {
                            draw = new BitmapDrawable(is);
                            itemMenu.setReleasedDrawable(draw);
                        }
                        is = extractFile(file, pressed);
                        if (is != null) {
                            draw = new BitmapDrawable(is);
                            itemMenu.setPressedDrawable(draw);
                        }
                        mMenuItems.add(itemMenu);
                    }
                }

                // mainButton
                mMainButton = new FooterToggleButton();
                fileName = "images/footer/footer_5_released.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMainButton.setReleasedDrawable(draw);
                }
                else {
                    // 無い場合は終了
                    return false;
                }
                fileName = "images/footer/footer_5_pressed.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMainButton.setPressedDrawable(draw);
                }
                else {
                    // 無い場合は終了
                    return false;
                }
                fileName = "images/footer/footer_5_opened_released.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMainButton.setOpenedReleasedDrawable(draw);
                }
                else {
                    // 無い場合は終了
                    return false;
                }
                fileName = "images/footer/footer_5_opened_pressed.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMainButton.setOpenedPressedDrawable(draw);
                }
                else {
                    // 無い場合は終了
                    return false;
                }

                // 背景
                fileName = "images/footer/footer_bg.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mFooterBackground = draw;
                }
                else {
                    // 無い場合は終了
                    return false;
                }

                // menutitle
                fileName = "images/menu/menu_title.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMenuTitleImage = draw;
                }
                else {
                    // 無い場合は終了
                    return false;
                }
                fileName = "images/menu/menu_title_bg.png";
                is = extractFile(file, fileName);
                if (is != null) {
                    Drawable draw = new BitmapDrawable(is);
                    mMenuTitleBackground = draw;
                }
                else {
                    // 無い場合は終了
                    return false;
                }

                // フッターボタンの並び順
                Collections.sort(mFooterButtons, new Comparator<FooterItem>() {
                    public int compare(FooterItem e1, FooterItem e2) {
                        return e1.getIndex() - e2.getIndex();
                    }
                });
                // メニューアイテムの並び順
                Collections.sort(mMenuItems, new Comparator<FooterMenuItem>() {
                    public int compare(FooterMenuItem e1, FooterMenuItem e2) {
                        return e1.getIndex() - e2.getIndex();
                    }
                });
                // url pattern
                mVisibleUrlPatterns = parser.getVisibleUrlPatterns();
                // isSuccess becomes true only here, after every required image was found.
                isSuccess = true;
            }
        }
        catch (Exception e) {
            Logger.logErrorMessage("setFooterResource() Exception");
            isSuccess = false;
        }
        finally {
            try {
                if (file != null) {
                    file.close();
                }
            }
            catch (IOException e) {
                Logger.logErrorMessage("setFooterResource() IOException");
            }
        }
        return isSuccess;
    }

    /**
     * フッターのZIPファイルのurlを返す
     */
    final String getFooterZipUrl() {
        // Thresholds are inclusive. For example, a width of 480 selects footer.zip, 540 selects
        // footer_m.zip and 600 selects footer_h.zip, giving a URL ending footer_h.zip?width=600.
        // Service IDs 11 and 12 take the amazon path and all others take the android path.
        String baseUrl;
        // 画面の横幅
        int galleryWidth = context.getResources().getDisplayMetrics().widthPixels;
        // サービスIDが11または12の場合はamazon向けフッター
        if (ServiceRegistry.getInstance().getServiceId() == 11
                || ServiceRegistry.getInstance().getServiceId() == 12) {
            if (480 >= galleryWidth) {
                baseUrl = amazonFooterUrl;
            }
            else if (540 >= galleryWidth) {
                baseUrl = amazonMediumFooterUrl;
            }
            else {
                baseUrl = amazonHighFooterUrl;
            }
        }
        else {
            if (480 >= galleryWidth) {
                baseUrl = androidFooterUrl;
            }
            else if (540 >= galleryWidth) {
                baseUrl = androidMediumFooterUrl;
            }
            else {
                baseUrl = androidHighFooterUrl;
            }
        }

        String url = baseUrl + "?width=" + galleryWidth;
        Logger.logDebug("getFooterZipUrl() url:" + url);
        return url;
    }

    /**
     * Worker thread running mTask; runWithListener checks it to avoid starting a second load while
     * one is alive.
     */
    Thread mThread;

    /**
     * Written by the worker and by the waiter thread, and read by the waiter. It starts at
     * RESULT_MAX until mTask runs. The two error codes share the value 4; only RESULT_SUCCESS is
     * tested in this class.
     */
    int mResult = RESULT_MAX;
    private static final int RESULT_MAX = 2;
    // ギャラリーフッターの準備ができた
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FILE_IO_ERROR = 4;
    private static final int RESULT_ERROR = 4;

    /**
     * After a successful load, mFooterButtons holds FooterItem objects and mMenuItems holds
     * FooterMenuItem objects, each list sorted by index.
     */
    private ArrayList mFooterButtons;
    private ArrayList mMenuItems;
    private FooterToggleButton mMainButton;
    private Drawable mFooterBackground;
    private Drawable mMenuTitleImage;
    private Drawable mMenuTitleBackground;

    private ArrayList mVisibleUrlPatterns;

    /**
     * Raw text of the footer.json most recently read by loadFooterZip.
     */
    private String mFooterJson;

    public ArrayList getFooterButtons() {
        return mFooterButtons;
    }

    /**
     * リスナーを追加し、ロード処理を始める。ロード完了後Thread経由でリスナーを動かす
     * 二重実行防止も兼ねる
     */
    public synchronized void runWithListener(final FooterListener listener) {
        Logger.logDebug("setExecutedListenerAndRun()");
        // Each call replaces the stored listener. With overlapping calls, only the last listener
        // is notified, possibly more than once, because every call starts its own waiter thread.
        mListener = listener;
        // A new worker starts only when none exists or the previous one has finished. Because the
        // method is synchronized, two callers cannot both start one.
        if (mThread == null || (mThread != null && !mThread.isAlive())) {
            mThread = new Thread(mTask);
            mThread.start();
        }

        // A waiter thread is started on every call. It reads the mThread field when it runs rather
        // than capturing it here.
        new Thread(new Runnable() {
            public void run() {
                // スレッド終了待ち
                try {
                    // If interrupted, the waiter goes on to check mResult anyway, possibly before
                    // the worker has finished.
                    mThread.join();
                }
                catch (InterruptedException ie) {
                    Logger.logDebug("setExecutedListenerAndRun() InterruptedException");
                }

                // Any non-success result discards footer.zip, replaces it with a copy of the
                // bundled asset, and loads that copy.
                if (mResult != RESULT_SUCCESS) {
                    Logger.logDebug("setExecutedListenerAndRun() SET DEFAULT footer.zip ");
                    String path = context.getFilesDir().getAbsolutePath();
                    File file = new File(path + "/" + "footer.zip");
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    // zipファイルをassetからコピーする footer.zip
                    InputStream isExisting = null;
                    FileOutputStream fosNew = null;
                    int readCount;
                    byte[] buffer = new byte[1024];
                    try {
                        isExisting = context.getResources().getAssets().open("ggee/footer/footer.zip");
                        fosNew = context.openFileOutput("footer.zip", Context.MODE_PRIVATE);
                        while ((readCount = isExisting.read(buffer)) != -1) {
                            fosNew.write(buffer, 0, readCount);
                        }

                        // Loads while fosNew is still open. FileOutputStream writes go straight to
                        // the file, so the copied bytes are already readable.
                        boolean isSuccessSetFooterZip = loadFooterZip("footer.zip");
                        if (isSuccessSetFooterZip) {
                            mResult = RESULT_SUCCESS;
                        }
                    }
                    catch (Exception e) {
                        Logger.logErrorMessage("setExecutedListenerAndRun() Exception");
                    }
                    finally {
                        if (fosNew != null) {
                            try {
                                fosNew.close();
                            }
                            catch (IOException e) {
                                Logger.logErrorMessage("setExecutedListenerAndRun() IOException");
                            }
                        }
                    }
                }
                // ギャラリーフッターの準備ができた
                Logger.logDebug("mResult:" + mResult);
                // onFooterReady runs on this waiter thread, not the UI thread, so a listener that
                // touches views has to hand work to the main thread.
                if (mResult == RESULT_SUCCESS) {
                    mListener.onFooterReady();
                }
            }
        }).start();
    }

    public ArrayList getMenuItems() {
        return mMenuItems;
    }

    public FooterToggleButton getMainButton() {
        return mMainButton;
    }

    public Drawable getFooterBackground() {
        return mFooterBackground;
    }

    public Drawable getMenuTitleImage() {
        return mMenuTitleImage;
    }

    public Drawable getMenuTitleBackground() {
        return mMenuTitleBackground;
    }

    public ArrayList getVisibleUrlPatterns() {
        return mVisibleUrlPatterns;
    }

    FooterListener mListener;

    private Runnable mTask = new Runnable() {
        public void run() {
            Logger.logDebug("run()");
            // Success is assumed first. Each failure path overwrites mResult and returns, so
            // reaching the end of run means success.
            mResult = RESULT_SUCCESS;

            FooterCache cache = new FooterCache(context);
            // The worker downloads when nothing is cached or the cache has expired. Otherwise it
            // loads the cached footer.zip directly.
            if (!cache.isCached() || cache.isExpired()) {
                // The download goes to footer.tmp, so footer.zip stays in place until the new zip
                // has loaded successfully.
                ResourceDownloader dl = new ResourceDownloader(context, getFooterZipUrl(),
                        "footer.tmp");
                dl.prepareRequest();

                String etag = cache.getEtag();
                if (null != etag && 0 != etag.length()) {
                    String etagParam = etag;
                    // ""で囲われていなかったら、""で囲う
                    if (!etag.startsWith("\"") || !etag.endsWith("\"")) {
                        etagParam = "\"" + etag + "\"";
                    }
                    // The header name and value are passed as a single string joined by a colon.
                    dl.addHeader("If-None-Match:" + etagParam);
                }

                ApiResult2 resultCode = dl.runRequest();
                Logger.logDebug("run() resultCode" + resultCode);
                // The tmp zip is loaded first. Only after it loads is the old footer.zip deleted
                // and footer.tmp renamed to replace it.
                if (ApiResult2.RESULT_OK == resultCode) {
                    String path = context.getFilesDir().getAbsolutePath();
                    // フッターのファイルを読み込み
                    boolean isSuccessSetFooterZip = loadFooterZip("footer.tmp");
                    if (!isSuccessSetFooterZip) {
                        // 古いファイルを削除
                        Logger.logDebug("run() setFooterResource:false");
                        File file = new File(path + "/" + "footer.zip");
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        isSuccessSetFooterZip = loadFooterZip("footer.zip");
                        if (!isSuccessSetFooterZip) {
                            Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                            mResult = RESULT_FILE_IO_ERROR;
                            return;
                        }
                    }
                    else {
                        // footer.zip無いようにする
                        File file = new File(path + "/" + "footer.zip");
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // リネーム
                        File fileNew = new File(path + "/" + "footer.tmp");
                        File fileExisting = new File(path + "/" + "footer.zip");
                        boolean result = fileNew.renameTo(fileExisting);
                        if (!result) {
                            Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                            mResult = RESULT_FILE_IO_ERROR;
                            return;
                        }
                    }
                }
                else if (ApiResult2.HTTP_304_NOT_MODIFIED == resultCode) {
                    // もとのファイルで再度設定
                    boolean isSuccessSetFooterZip = loadFooterZip("footer.zip");
                    if (!isSuccessSetFooterZip) {
                        Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                        mResult = RESULT_FILE_IO_ERROR;
                        return;
                    }
                }
                else if (ApiResult2.FILE_IO_ERROR == resultCode) {
                    Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                    mResult = RESULT_FILE_IO_ERROR;
                    return;
                }
                else {
                    Logger.logDebug("run() mResult:RESULT_ERROR (OTHER)");
                    mResult = RESULT_ERROR;
                    return;
                }

                // Cache metadata is saved only after the OK or 304 path has loaded resources. If
                // saving fails, the run is marked as an error even though the fields are filled.
                FooterCache cacheSave = new FooterCache(context);
                boolean isSuccess = cacheSave.saveCache(dl.getEtag(), dl.getExpires());
                if (!isSuccess) {
                    Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                    mResult = RESULT_FILE_IO_ERROR;
                    return;
                }
            }
            else {
                // キャッシュ済みのファイルを読み込み
                boolean isSuccessSetFooterZip = loadFooterZip("footer.zip");
                if (!isSuccessSetFooterZip) {
                    Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                    mResult = RESULT_FILE_IO_ERROR;
                    return;
                }
            }

            if (RESULT_MAX == mResult) {
                // Cacheを使う
                boolean result = loadFooterZip("footer.zip");
                if (!result) {
                    Logger.logDebug("run() mResult:RESULT_FILE_IO_ERROR");
                    mResult = RESULT_FILE_IO_ERROR;
                    return;
                }
            }
            Logger.logDebug("run() mResult:RESULT_SUCCESS");
            return;
        }
    };
}
