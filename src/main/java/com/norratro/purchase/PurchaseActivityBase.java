/*
 * Base class for purchase screens that keeps process-wide static settings (title, image base path,
 * dialog mode, orientation, screen name and payment id) which subclasses set and read across
 * screens. Error dialogs are shown by calling showDialog with an id of 1000 or more.
 * onCreateDialog then routes the id to createErrorDialog2, which reads the last recorded error
 * code, sends a trace event, and builds the message, OK and support or terms buttons.
 * handleWebApiError records an error code and picks such an id, so the code must be recorded
 * before showDialog runs. The class also resolves image paths, finishes with result codes, blocks
 * camera and search keys, and saves the pid so a restore into a new process can be detected.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.iab.BillingError;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.ByteResources;
import com.norratro.utils.service.ServiceParams;

import java.io.File;

/**
 * 決済系Activityの親クラスです.
 * <br/>
 * <br/>
 * エラーダイアログ生成などの機能を提供します.
 * <br/>
 *
 */
public abstract class PurchaseActivityBase extends ActivityBase {
    /**
     * These static fields are shared by every instance in the process, so a value set on one
     * purchase screen is still seen by the next one until a setter replaces it.
     */
    private static String purchaseTitle = "";

    private static String imageBasePath = "";

    /**
     * Modes 11 and 3 make createErrorDialog2 build a transparent plain Dialog; any other value,
     * including the initial -1, gives an AlertDialog.
     */
    private static int dialogMode = -1;

    /**
     * Only written in onCreate, and only when the launching intent carries the
     * isOrientationPortrait extra; otherwise the previous screen's value, or false, remains.
     */
    private static boolean isPortrait = false;

    /**
     * Used in the trace event and in the support mail subject built by createErrorDialog2.
     */
    private static String screenName = "";

    /** 直前の購入処理で取得したpayment_id. */
    static String paymentId = "";

    /** 表示中のエラーダイアログのID. */
    protected int currentDialogId = -1;

    /** 戻るキーが有効かどうか. */
    private boolean isBackEnabled = true;

    /** ダイアログのキーリスナー. カメラキーと検索キーを無効にします. */
    protected DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        // Returns true to consume camera and search keys while an error dialog is open, and false
        // for every other key so the dialog handles it as usual.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ret = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_SEARCH:
                {
                    ret = true;
                    break;
                }
                default:
                {
                    ret = false;
                    break;
                }
            }
            return ret;
        }
    };

    /**
     * ViewGroupとその子孫の表示・非表示を設定します.
     *
     * @param parent 対象のviewGroup
     * @param visibility 変更するvisibility
     */
    private void setVisibilityRecursive(ViewGroup parent, int visibility) {
        // 子が孫を持っているか確認しながら処理する。
        int max = parent.getChildCount();
        // Children that are groups are handled by recursion and leaves are set directly, in child
        // index order, so every descendant at any depth gets the same visibility.
        for (int index = 0; index < max; index++) {
            View child = parent.getChildAt(index);
            if (child instanceof ViewGroup) {
                setVisibilityRecursive((ViewGroup) child, visibility);
            } else {
                child.setVisibility(visibility);
            }
        }
        // The parent is set after its children; each nested group is likewise set at the end of
        // its own recursive call.
        parent.setVisibility(visibility);
    }

    /**
     * ダイアログモードを設定します.
     *
     * @param mode 設定する値
     */
    protected static void setDialogMode(int mode) {
        dialogMode = mode;
    }

    /**
     * タイトルを設定します.
     *
     * @param title 設定する値
     */
    protected static void setPurchaseTitle(String title) {
        purchaseTitle = title;
    }

    /**
     * 画像ファイルのベースパスを設定します.
     *
     * @param basePath 設定値
     */
    protected static void setImageBasePath(String basePath) {
        // resolveImagePath joins this prefix directly to the relative name with no separator, so a
        // base such as "/img/" must carry its own trailing slash.
        imageBasePath = basePath;
    }

    /**
     * 購入処理共通のタイトルを取得します.
     *
     * @return タイトル
     */
    protected static String getPurchaseTitle() {
        return purchaseTitle;
    }

    /**
     * 画面名を設定します.
     * <br/>
     * <br/>
     * エラーのトレースやサポートメールの件名に使用します.
     * <br/>
     *
     * @param name 画面名
     */
    protected static void setScreenName(String name) {
        screenName = name;
    }


    /**
     * 画像ファイルのベースパスを取得します.
     *
     * @return 画像ファイルのベースパス
     */
    protected static String getImageBasePath() {
        return imageBasePath;
    }

    /**
     * 保持しているダイアログ表示モードを取得します.
     *
     * @return ダイアログ表示モード
     */
    protected static int getDialogMode() {
        return dialogMode;
    }

    /**
     * 設定されている画面名を取得します.
     * <br/>
     *
     * @return 画面名
     */
    protected static String getScreenName() {
        return screenName;
    }

    /**
     * 結果コードを設定して終了します.
     * <br/>
     *
     * @param resultCode 完了時の結果コード
     */
    protected void finishWithResult(int resultCode) {
        // The result is set before finish so that it is the one delivered to the calling activity.
        setResult(resultCode);
        finish();
    }

    /**
     * 結果コードとIntentを設定して終了します.
     * <br/>
     *
     * @param resultCode 完了時の結果コード
     * @param data 引き継ぐIntent
     */
    protected void finishWithResultIntent(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /**
     * 決済IDを保持したまま終了したい場合に使用します.
     * <br/>
     * <br/>
     * 決済IDを設定し、エラーコードをリセットしてRESULT_OKで終了します.
     * <br/>
     *
     * @param data 完了時の引き継ぐIntent
     * @param paymentId 決済ID
     */
    protected void finishWithPaymentId(Intent data, String paymentId) {
        // The static paymentId outlives this activity, so a support mail built later by
        // createErrorDialog2 on another screen still includes this id. setPaymentId also passes it
        // to BalanceManager.markPurchaseSucceeded, and the stored error code is reset before the
        // activity finishes with RESULT_OK.
        PurchaseActivityBase.paymentId = paymentId;
        setPaymentId(paymentId);
        ErrorCodes.resetErrorCode();
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * フェードインアニメーションをかけます.
     * <br/>
     *
     * @param view フェードインをかけるビュー
     */
    protected void fadeIn(View view) {
        if (view != null) {
            // The animation id is looked up by resource name at run time; a null view is ignored.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), GgeeSdk.getInstance().lookupInt("R.anim.ggee_fade_in"));
            view.startAnimation(anim);
        }
    }

    /**
     * 決済系webApiエラーの共通エラーハンドラ.
     * <br/>
     * <br/>
     * エラーコードを設定し、エラーダイアログを表示します.
     * <br/>
     *
     * @param requestType リクエスト種類
     * @param resultCode 結果コード
     */
    protected void handleWebApiError(ApiRequestType requestType, ResponseCode resultCode) {
        Logger.logVerbose("webApiCommonErrorHandling() requestType:" + requestType
                + " resultCode:" + resultCode);

        // The code must be recorded before showDialog, because createErrorDialog2 reads
        // ErrorCodes.getLastErrorCode2 when it builds the dialog.
        ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApi2(requestType, resultCode));

        // Only the listed codes open a dialog. Every other ResponseCode records its error code and
        // shows nothing. A lost network uses 1001, as on the other purchase screens, so its OK
        // button finishes the activity with result 0; the other ids are in the 1200 range and
        // finish it with result 1.
        switch (resultCode) {
            case NETWORK_NOT_CONNECTED : {
                // ネットワークが接続されていない場合
                showDialog(1001);
                break;
            }
            // Parameter, other and JSON errors all use 1206, which shows the generic message with
            // the service name, the error code and a support button, and finishes with result 1 on
            // OK.
            case PARAMETER_ERROR : {
                showDialog(1206);
                break;
            }
            case ACCESS_TOKEN_ERROR : {
                // アクセストークンエラー
                showDialog(1202);
                // 1202 shows the login error message with the service name and a support button.
                break;
            }
            case OTHER_ERROR : {
                showDialog(1206);
                break;
            }
            case JSON_ERROR_OTHERS : {
                showDialog(1206);
                break;
            }
            default : {
                // 無視
                break;
            }
        }
    }

    /**
     * 利用規約 Activityを開始します.
     * <br/>
     * <br/>
     * 画面向きを引き継いでstartActivityForResultを行ないます.
     * <br/>
     *
     * @param limitMode GCoin上限に関連する利用規約の場合、このメソッドにtrueを渡します.
     */
    protected void startTermsActivity(boolean limitMode) {
        // The current static orientation is passed on as an extra so the started screen can
        // request the same orientation. Request code 0 returns the result to this activity's
        // onActivityResult.
        Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
        intent.putExtra("isOrientationPortrait", isPortrait());
        // The extra is added only when limitMode is true and is absent otherwise. The terms button
        // of the 1005, 1105 and 1205 dialogs calls this with true.
        if (limitMode) {
            intent.putExtra("isLimit", true);
        }
        this.startActivityForResult(intent, 0);
    }

    /**
     * 画像ファイルの存在をassets以下で調べます.
     * <br/>
     *
     * @param assetManager アセットマネージャ
     * @param filePath アセット内のファイルパス
     * @return 画像ファイルの存在
     */
    protected boolean assetExists(AssetManager assetManager, String filePath) {
        boolean result = false;
        try {
            // A successful open counts as existing; any exception, such as a missing file, leaves
            // the result false.
            if (assetManager.open(filePath) != null) {
                result = true;
            }
        } catch (Exception e) {
            // 画像ファイルが存在しない場合にresultは初期値のfalseのまま
        }
        return result;
    }

    /**
     * 起動されたのが正しいかの検査です.
     * <br/>
     * 保存されたpidが現在のpidと異なる場合は不正な起動と判定します.
     *
     * @param savedInstanceState bundle
     * @return false=不正な起動 true=正常な起動状態
     */
    protected boolean isValidateLaunch(Bundle savedInstanceState) {
        // A fresh start with no saved state is always valid. A saved bundle without a pid reads
        // -1, which never matches a real pid, so it is invalid. Example: state saved in pid 4321
        // and restored after the process was recreated as pid 5678 gives false.
        boolean result = true;
        if (savedInstanceState != null) {
            final int savedPid = savedInstanceState.getInt("pid", -1);
            Logger.logVerbose("isValidateLaunch() savedPid:" + savedPid);

            final int currentPid = Process.myPid();
            Logger.logVerbose("isValidateLaunch() currentPid:" + currentPid);

            if (savedPid != currentPid) {
                result = false;
            }
        }

        Logger.logVerbose("isValidateLaunch() ret:" + result);
        return result;
    }

    /**
     * フェードアウトアニメーションをかけます.
     * <br/>
     *
     * @param view フェードアウトをかけるビュー
     */
    protected void fadeOut(View view) {
        if (view != null) {
            // Same as fadeIn but with the fade-out animation; a null view is ignored.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), GgeeSdk.getInstance().lookupInt("R.anim.ggee_fade_out"));
            view.startAnimation(anim);
        }
    }

    /**
     * 決済IDを設定します.
     *
     * @param id 設定する値
     */
    protected void setPaymentId(String id) {
        PurchaseActivityBase.paymentId = id;
        // Besides storing the id in the shared static field, it forwards the id to
        // BalanceManager.markPurchaseSucceeded.
        BalanceManager.markPurchaseSucceeded(id);
    }

    /**
     * 戻るボタンが有効かどうかを設定します.
     * <br/>
     *
     * @param enable true=有効
     */
    protected void setBackEnabled(boolean enable) {
        // Only stored here; no key handling in this class consults it, and subclasses read it
        // through isBackEnabled().
        isBackEnabled = enable;
    }

    /**
     * エラーダイアログを生成します.
     * <br/>
     *
     * @param id エラーダイアログのID
     * @return createされたdialog
     */
    protected Dialog createErrorDialog2(int id) {
        // Flow: inflate the layout, send a trace event, choose the message from the error code or
        // else from the id, show the hex code, wire the OK button by id group, add a support or
        // terms button, then pick the dialog style from the dialog mode.
        Dialog newDialog = null;

        // Read once for the message decisions; the hex text shown, traced and mailed comes from
        // separate later calls to getLastErrorCode2.
        int errorCode = ErrorCodes.getLastErrorCode2();

        // layoutを生成します
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
            GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_error_dialog"),
            (ViewGroup) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_purchase_error_dialog_root")));

        TextView traceMessage = (TextView) layout.findViewById(
            GgeeSdk.getInstance().lookupInt("R.id.ggee_error_message"));

        // トレースとして送信
        StringBuffer trackMessage = new StringBuffer();
        // Trace text is serviceId/prefix+screenName/0xhex; region 2 adds "stg_", region 1 adds
        // "sb_", any other adds nothing. Example: service "svc", region 2, screen "ItemList", code
        // 4096 gives "svc/stg_ItemList/0x1000".
        trackMessage.append(ServiceRegistry.getInstance().getServiceId());

        int regionId = RegionUrlResolver.getInstance().getRegionId();
        trackMessage.append("/");
        if (regionId == 2) {
            trackMessage.append("stg_");
        } else if (regionId == 1) {
            trackMessage.append("sb_");
        }
        trackMessage.append(getScreenName());
        trackMessage.append("/0x").append(Integer.toHexString(ErrorCodes.getLastErrorCode2()));

        // The event is sent every time a dialog is built, including the case below that returns
        // without showing one.
        AnalyticsHub.trackEvent2("purchase:error", trackMessage.toString());

        CharSequence msg = "";

        // エラーコードで表示を変える.
        boolean useSupport = true;
        boolean useTerms = false;

        // For billing errors, the payment error URL is formatted into an HTML string, and
        // LinkMovementMethod makes its link tappable.
        if (BillingError.isBillingError(errorCode)) {
            // 課金エラーの場合はリンク付きのメッセージを表示します
            traceMessage.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
            traceMessage.setMovementMethod(LinkMovementMethod.getInstance());
            String url = RegionUrlResolver.getInstance().getPaymentErrorUrl();
            Logger.logDebug("createErrorDialog() PaymentErrorUrl:" + url);
            msg = Html.fromHtml(getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_google"), url));
        } else if ((2141192193 == errorCode)
                || (2141192194 == errorCode)
                || (2141192197 == errorCode)
                || (2141192199 == errorCode)
                || (2141192200 == errorCode)
                || (2141192201 == errorCode)) {
            // ダイアログを出さずに終了します.
            Logger.logDebug("createErrorDialog() : Amazon PurchaseRequestStatus FAILED");
            // For these six codes no dialog is shown. The activity finishes with result 1, and
            // currentDialogId, already set by onCreateDialog, is removed and reset to -1, so the
            // returned null does not block later error ids.
            finishWithResult(1);
            removeDialog(currentDialogId);
            currentDialogId = -1;
            return null;
        } else {
            // Only the last two digits choose the message; the hundreds digit does not matter
            // here. For example 1101 and 1201 both show the connection error without a support
            // button. 1207 exists only in the 12xx range.
            switch (id) {
                case 1000 :
                case 1100 :
                case 1200 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_comm_error"));
                    break;
                }
                case 1001 :
                case 1101 :
                case 1201 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_conn_error"));
                    useSupport = false;
                    break;
                }
                case 1002 :
                case 1102 :
                case 1202 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_login_error"),
                                    getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name")));
                    break;
                }
                case 1003 :
                case 1103 :
                case 1203 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_in_app_billing_time_out"));
                    break;
                }
                case 1004 :
                case 1104 :
                case 1204 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_purchase_limit_exceeded"));
                    break;
                }
                case 1005 :
                case 1105 :
                case 1205 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_purchase_gcoin_limit_exceeded"));
                    useTerms = true;
                    useSupport = false;
                    break;
                }
                case 1006 :
                case 1106 :
                case 1206 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_other_error"),
                                    getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name")));
                    break;
                }
                case 1207 :
                {
                    msg = getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_error_dialog_msg_coming_soon"));
                    useSupport = false;
                    break;
                }
                // Unlisted ids keep the empty message and keep the support button.
                default :
                {
                    // 空のエラーダイアログを表示します.
                    break;
                }
            }
        }
        TextView titleMsg = (TextView) layout.findViewById(
            GgeeSdk.getInstance().lookupInt("R.id.ggee_error_message"));
        titleMsg.setText(msg);
        traceMessage.setText(msg);

        // The code line is left unset for 1207 and for one listed code. toHexString gives
        // lowercase digits, so code 255 shows "ff"; a negative int shows all eight
        // two's-complement digits.
        if ((id != 1207) && (2141192197 != errorCode)) {
            // エラーコードを設定します.
            TextView codeMessage = (TextView) layout.findViewById(
                    GgeeSdk.getInstance().lookupInt("R.id.ggee_error_code"));
            String errorCodeAddVendor = Integer.toHexString(ErrorCodes.getLastErrorCode2());
            codeMessage.setText(String.format(getString(
                    GgeeSdk.getInstance().lookupInt("R.string.ggee_error_code")), errorCodeAddVendor));
        }

        // OKボタンを設定します.
        Button okButton = (Button) layout.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_ok_button"));
        // The hundreds digit decides what OK does: 10xx finishes with result 0, 11xx only
        // dismisses and keeps the activity open, and 12xx, including 1207, finishes with result 1.
        // Other ids get no listener at all.
        switch (id) {
            case 1000 :
            case 1001 :
            case 1002 :
            case 1003 :
            case 1004 :
            case 1005 :
            case 1006 :
            {
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 結果コード0で終了します.
                        finishWithResult(0);
                        // Resetting to -1 lets onCreateDialog accept the next error id, because it
                        // refuses new error dialogs while currentDialogId is positive.
                        dismissDialog(currentDialogId);
                        currentDialogId = -1;
                    }
                });
                break;
            }
            case 1100 :
            case 1101 :
            case 1102 :
            case 1103 :
            case 1104 :
            case 1105 :
            case 1106 :
            {
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissDialog(currentDialogId);
                        currentDialogId = -1;
                    }
                });
                break;
            }
            case 1200 :
            case 1201 :
            case 1202 :
            case 1203 :
            case 1204 :
            case 1205 :
            case 1206 :
            case 1207 :
            {
                // 結果コード1で終了します.
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finishWithResult(1);
                        dismissDialog(currentDialogId);
                        currentDialogId = -1;
                    }
                });
                break;
            }
            default :
            {
                break;
            }
        }

        // Support stays on by default and is switched off only for connection errors (xx01), limit
        // errors (xx05) and 1207. Billing errors and unlisted ids therefore show it.
        if (useSupport) {
            // サポートへの問い合わせボタンを設定します.
            Button premiumSupportButton = (Button) layout.findViewById(
                GgeeSdk.getInstance().lookupInt("R.id.ggee_contact_button"));

            premiumSupportButton.setVisibility(View.VISIBLE);
            premiumSupportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                        int versionCode = packageInfo.versionCode;
                    } catch (Exception e) {
                    }

                    // The body starts with three blank lines for the user's own text, followed by
                    // a block with the payment id, the hex error code, the user agent and, if it
                    // is non-empty, the referer. It is built at click time, so it uses the current
                    // values.
                    String text = "\n\n\n";

                    text = text + getString(
                        GgeeSdk.getInstance().lookupInt("R.string.ggee_support_mail_do_not_delete_this_section"))
                        + "\n";

                    text = text + getString(
                        GgeeSdk.getInstance().lookupInt("R.string.ggee_support_mail_payment_id"), paymentId)
                        + "\n";

                    text = text + getString(
                        GgeeSdk.getInstance().lookupInt("R.string.ggee_support_mail_error_code"),
                        Integer.toHexString(ErrorCodes.getLastErrorCode2())) + "\n";

                    text = text + "User Agent: " + ServiceParams.getUserAgent() + "\n";
                    if (ServiceParams.getReferer() != null && ServiceParams.getReferer().length() != 0) {
                        text = text + ServiceParams.getReferer();
                    }

                    // The subject has the form serviceId.screenName.0xhex, for example
                    // "svc.ItemList.0x1000" for code 4096.
                    String mailtoUri = "mailto:" + RegionUrlResolver.getInstance().getSupportEmailAddress();
                    Uri uri = Uri.parse(mailtoUri);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                        ServiceRegistry.getInstance().getServiceId() + "." + getScreenName()
                            + ".0x" + Integer.toHexString(ErrorCodes.getLastErrorCode2()));
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any failure to start the mail activity, such as no app handling the mailto
                    // intent, is swallowed and leaves the dialog open.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (useTerms) {
            // [了承]ボタンを設定します.
            Button premiumSupportButton = (Button) layout.findViewById(
                GgeeSdk.getInstance().lookupInt("R.id.ggee_contact_button"));
            // The contact button is reused and relabelled. useTerms is set only together with
            // useSupport=false, so this branch is the one reached for xx05.
            premiumSupportButton.setVisibility(View.VISIBLE);
            premiumSupportButton.setText(
                getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_button_terms")));
            premiumSupportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startTermsActivity(true);
                }
            });
        }

        // This local copy hides the static field of the same name.
        int dialogMode = getDialogMode();

        // Modes 11 and 3 first hide a visible progress area and switch the texts to black, then
        // build a plain transparent Dialog. Both styles are non-cancelable and use keyListener.
        if (dialogMode == 11 || dialogMode == 3) {
            // エラーダイアログ表示する前に出ているProgressBar View群を非表示にします.
            ViewGroup progressbarArea = (ViewGroup) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_area"));
            if (progressbarArea != null && progressbarArea.getVisibility() == View.VISIBLE) {
                setVisibilityRecursive(progressbarArea, View.GONE);
                Logger.logVerbose("createErrorDialog() : GONE Waiting ProgressBar");
            }

            traceMessage.setTextColor(getResources().getColor(android.R.color.black));
            TextView codeMessage = (TextView) layout.findViewById(
                GgeeSdk.getInstance().lookupInt("R.id.ggee_error_code"));
            codeMessage.setTextColor(getResources().getColor(android.R.color.black));

            Logger.logDebug("create a transparent error dialog for amazon.");
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            dialog.setOnKeyListener(keyListener);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // A ColorDrawable with value 0 is fully transparent, so only the inflated layout is
            // drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            newDialog = dialog;
        } else {
            Logger.logDebug("create a normal error dialog.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setOnKeyListener(keyListener);
            newDialog = builder.create();
        }
        return newDialog;
    }

    /**
     * The requested orientation is applied only when the manifest declares this activity as
     * "behind"; any other declared orientation returns early and is kept. If the lookup throws,
     * the exception is swallowed and the orientation is still applied.
     */
    protected void setScreenOrientation(boolean orientationPortrait) {
        Logger.logVerbose("setScreenOrientation() isPortrait:" + orientationPortrait);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
            if (info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                Logger.logVerbose("not SCREEN_ORIENTATION_BEHIND return");
                return;
            }
        } catch (Exception e) {
        }
        if (orientationPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Camera and search key down and up events are consumed before they reach any view; other
        // actions and keys go to the default dispatch.
        if ((KeyEvent.ACTION_UP == event.getAction())
                || (event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_CAMERA : {
                    return true;
                }
                case KeyEvent.KEYCODE_SEARCH : {
                    return true;
                }
                default : {
                    return super.dispatchKeyEvent(event);
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 拡張子(png/jpg/jpeg)を補って画像ファイルのパスを解決します.
     * <br/>
     * assets, ファイルシステム, リソースの順に探します.
     *
     * @param filePathBase ベースパスからの拡張子なしの相対パス
     * @return 画像ファイルのパス. 見つからない場合は空文字列
     */
    protected String resolveImagePath(String filePathBase) {
        // Search order is assets (only if AssetPathResolver maps the path), then the file system,
        // then ByteResources, each trying png, PNG, jpg, JPG, jpeg, JPEG in that order; the first
        // match wins. The result is always the base path plus extension, never the asset name.
        // Example: base "/img/" and "coin", with only a jpg asset, gives "/img/coin.jpg". No match
        // gives "".
        String imageResult = "";
        String imagePathBase = getImageBasePath() + filePathBase;
        Logger.logDebug("filePathBase:" + imagePathBase);
        if (AssetPathResolver.getAssetPath(imagePathBase) != null) {
            String assetsFileName = AssetPathResolver.getAssetPath(imagePathBase);
            AssetManager asset = getResources().getAssets();
            if (assetExists(asset, assetsFileName + ".png")) {
                return imagePathBase + ".png";
            }
            if (assetExists(asset, assetsFileName + ".PNG")) {
                return imagePathBase + ".PNG";
            }
            if (assetExists(asset, assetsFileName + ".jpg")) {
                return imagePathBase + ".jpg";
            }
            if (assetExists(asset, assetsFileName + ".JPG")) {
                return imagePathBase + ".JPG";
            }
            if (assetExists(asset, assetsFileName + ".jpeg")) {
                return imagePathBase + ".jpeg";
            }
            if (assetExists(asset, assetsFileName + ".JPEG")) {
                return imagePathBase + ".JPEG";
            }
        }
        // Reached only when the asset search found nothing, since every asset hit returns at once.
        if (new File(imagePathBase + ".png").exists()) {
            imageResult = imagePathBase + ".png";
        } else if (new File(imagePathBase + ".PNG").exists()) {
            imageResult = imagePathBase + ".PNG";
        } else if (new File(imagePathBase + ".jpg").exists()) {
            imageResult = imagePathBase + ".jpg";
        } else if (new File(imagePathBase + ".JPG").exists()) {
            imageResult = imagePathBase + ".JPG";
        } else if (new File(imagePathBase + ".jpeg").exists()) {
            imageResult = imagePathBase + ".jpeg";
        } else if (new File(imagePathBase + ".JPEG").exists()) {
            imageResult = imagePathBase + ".JPEG";
        }
        // ByteResources is consulted only when the file system found nothing. File.getPath
        // normalizes the name used for the lookup, for example collapsing "//", but the returned
        // string is the un-normalized concatenation.
        if (imageResult.length() == 0) {
            if (ByteResources.hasResource(new File(imagePathBase + ".png").getPath())) {
                imageResult = imagePathBase + ".png";
            } else if (ByteResources.hasResource(new File(imagePathBase + ".PNG").getPath())) {
                imageResult = imagePathBase + ".PNG";
            } else if (ByteResources.hasResource(new File(imagePathBase + ".jpg").getPath())) {
                imageResult = imagePathBase + ".jpg";
            } else if (ByteResources.hasResource(new File(imagePathBase + ".JPG").getPath())) {
                imageResult = imagePathBase + ".JPG";
            } else if (ByteResources.hasResource(new File(imagePathBase + ".jpeg").getPath())) {
                imageResult = imagePathBase + ".jpeg";
            } else if (ByteResources.hasResource(new File(imagePathBase + ".JPEG").getPath())) {
                imageResult = imagePathBase + ".JPEG";
            }
        }
        return imageResult;
    }

    /**
     * 決済IDを設定し、BalanceManagerにContextとともに渡します.
     *
     * @param id 決済ID
     */
    protected void startPurchaseWithContext(String id) {
        PurchaseActivityBase.paymentId = id;
        // The id is stored in the shared static field and passed to BalanceManager together with
        // the application context.
        BalanceManager.setPaymentId(getApplicationContext(), id);
    }


    /**
     * 画像の読み込み処理をBalanceManagerに依頼します.
     * <br/>
     *
     * @param imageUrl 画像の指定
     */
    protected void showLoadingImage(String imageUrl) {
        // Only forwards the argument to BalanceManager.setItemCode; nothing is loaded here.
        BalanceManager.setItemCode(imageUrl);
    }

    /**
     * 画面が縦向きかどうかを取得します.
     * <br/>
     *
     * @return 縦向きの場合はtrue
     */
    protected boolean isPortrait() {
        // Reads the shared static value last written by onCreate of any purchase screen.
        return isPortrait;
    }

    /**
     * 購入処理をリセットします.
     * <br/>
     *
     * @see BalanceManager#markPurchaseUnknown()
     */
    protected void resetPurchase() {
        BalanceManager.markPurchaseUnknown();
    }

    /**
     * 購入完了処理を行ないます.
     * <br/>
     *
     * @see BalanceManager#markPurchaseCanceled()
     */
    protected void finishPurchase() {
        BalanceManager.markPurchaseCanceled();
    }

    /**
     * 決済IDを取得します.
     *
     * @return 決済ID
     */
    protected String getPaymentId() {
        return paymentId;
    }

    /**
     * Activityが終了処理中かどうかを取得します.
     * <br/>
     *
     * @return 終了処理中の場合にtrue
     */
    protected boolean isActivityFinished() {
        // Wraps isFinishing with a log line naming the concrete subclass.
        boolean ret = isFinishing();
        Logger.logDebug(getClass().getSimpleName() + " isActivityFinished() isFinished:" + ret);
        return ret;
    }

    /**
     * 戻るボタンが有効かどうかを取得します.
     * <br/>
     *
     * @return 戻るボタンが有効な場合にtrue
     */
    protected boolean isBackEnabled() {
        return isBackEnabled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 決済処理中のスリープを抑止します
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ItemListActivity.active == false) {
            getWindow().setBackgroundDrawable(BalanceManager.getPurchaseBackground());
        }

        Intent intent = getIntent();
        // Orientation is updated only when the extra is present; otherwise the shared static keeps
        // the previous screen's value.
        if (intent.hasExtra("isOrientationPortrait")) {
            isPortrait = intent.getBooleanExtra("isOrientationPortrait", true);
            setScreenOrientation(isPortrait);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Returns null while finishing or while an error dialog is already open. Example:
        // showDialog(1206) while 1202 is open creates nothing. Ids below 1000 go to the default
        // handling.
        if (isFinishing() || currentDialogId > 0) {
            // 終了処理中、または既にエラーダイアログを表示している場合はnullを返します.
            Logger.logVerbose("onCreateDialog() return null");
        } else if (id < 1000) {
            Logger.logVerbose("onCreateDialog() not error");
            dialog = super.onCreateDialog(id);
        } else {
            // エラーダイアログの表示
            currentDialogId = id;
            Logger.logVerbose("onCreateDialog() mCurrentDialogId:" + currentDialogId);
            dialog = createErrorDialog2(id);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logVerbose("onDestroy()");
        // The window callback and background are cleared, and BalanceManager.recyclePurchaseBackground() is called
        // each time a purchase activity is destroyed.
        getWindow().setCallback(null);
        getWindow().setBackgroundDrawable(null);
        BalanceManager.recyclePurchaseBackground();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses of camera and search are consumed as well, matching dispatchKeyEvent.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA : {
                return true;
            }
            case KeyEvent.KEYCODE_SEARCH : {
                return true;
            }
            default : {
                return super.onKeyLongPress(keyCode, event);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final int currentPid = Process.myPid();
        Logger.logDebug("onSaveInstanceState() pid:" + currentPid);
        // The pid is saved so that isValidateLaunch can detect a restore into a new process.
        outState.putInt("pid", currentPid);
    }
}
