/*
 * Connects the web game menu controller to a TicketCallbacks host and a GameLauncher. initialize
 * stores both, works out in-app versus multi-play mode from the service id, the gdmode flag and
 * the activity's playtype extra, and gives the host a load listener. Load results then drive the
 * launcher's menu, a platform refresh or an update error dialog. Controller actions are routed to
 * launchMarket, launchGame, launchRuntime, the purchase screen and the avatar screen. initialize
 * must run first, since callbacks, launcher and activity are null until then.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.AvatarConstants;
import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.SocialWebPurchaseActivity;
import com.norratro.sns.GameWebController;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.GGEEMenuVersion;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.OnMenuTypeListener;
import com.norratro.utils.android.OnVersionListener;
import com.norratro.utils.android.VersionDialog;

public class TicketGameMenu extends GameWebController
{
    TicketCallbacks callbacks;
    private Activity activity;
    private String appId;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this object must
     * be built on a Looper thread such as the main thread, and posted work runs there.
     */
    Handler handler = new Handler();
    /**
     * When true, the update error dialog for load result 2 is not shown; set through setDismissed.
     */
    boolean errorSuppressed = false;
    /**
     * This class only reads it. A nonzero value such as 255 appends "ErrorCode:0xff" on a new
     * line.
     */
    int errorCode = 0;
    GameLauncher launcher;
    
    private TicketDataListener dataListener = new TicketDataListener() {
    };
    
    private LoadUrlListener loadListener = new LoadUrlListener() {
        @Override
        public void onLoadResult(final int result) {
            try {
                Logger.logDebug("GameDataListener.OnloadUrlListener type:" + result);
                // Result 0 shows the menu at once on the calling thread, 1 and 2 post their work
                // to the handler's thread, and any other value is ignored.
                switch (result) {
                case 0:
                    launcher.launchMenu();
                    break;
                case 1:
                    handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Relaunches the platform on the held activity with the host's current
                        // version, then asks the host to refresh.
                        launchPlatform(launchAvatarPlatform(), callbacks.getVersion());
                        callbacks.refreshGame();
                        
                    }
                });
                    break;
                case 2:
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            
                            String message = getContext().getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_rpk_update_error"));
                            if(errorCode!=0){
                                message = message+"\nErrorCode:0x"+Integer.toHexString(errorCode);
                            }
                            // The message is built either way; only showing it depends on the
                            // suppression flag.
                            if(!errorSuppressed){
                                DialogUtil.showMessageDialog(null, getContext(),
                                                                   message,
                                                                   false, null);
                            }
                            
                        }
                    });
                    break;
                }
            }
            catch (final Exception e) {
                Logger.logErrorMessage("load error type:" + result + " e:" + e.toString());
            }
        }

    };

    private TicketMenuListener menuListener = new TicketMenuListener() {
    };

    public void initialize(final Activity activity,
                           final String appId,
                           final String version,
                           final TicketCallbacks callbacks,
                           final GameLauncher launcher,
                           boolean gdmode,
                           int verState,
                           int menuType)
    {
        try {
            this.activity = activity;
            this.callbacks = callbacks;
            this.launcher = launcher;
            this.appId = appId;
            // True when the launching intent carries any playtype extra, whatever its value.
            boolean playiniap= getActivity().hasExtra("playtype");
            boolean playmulti = false;
            // For service ids 6 and 12, gdmode or a playtype extra selects multi-play and turns
            // in-app off; for other ids, gdmode forces in-app. For example, service 6 with gdmode
            // false and a playtype extra gives playmulti true and playiniap false, while service 1
            // with gdmode true gives playiniap true.
            if(ServiceRegistry.getInstance().getServiceId()==6 || ServiceRegistry.getInstance().getServiceId()==12){
                if(gdmode || playiniap){
                    playmulti = true;
                    playiniap = false;
                }
            }else{
                if(gdmode){
                    playiniap = true;
                }
            }
            
            super.initialize(activity, appId, version, callbacks.getGameId(),
                    callbacks.getVersion(), gdmode, menuType, playmulti);
            onCustomEvent(verState);
            
            // Both in-app and multi-play modes call onReset before the host is wired up.
            if(playiniap || playmulti){
                onReset();
            }
            callbacks.initGame(loadListener, dataListener);
            callbacks.setMenuListener(menuListener);
            // The host always starts disabled after initialize; it can be switched on later
            // through setEnabled.
            callbacks.setEnabled(false);
            // The splash check is scheduled only in in-app mode and only when the host reports its
            // enabled flag; multi-play never schedules it.
            if(playiniap && callbacks.isEnabledFlag()){
                scheduleSplashCheck();
            }

           
            
        }
        catch (final Exception e) {
            // Any failure is logged and initialize returns, possibly with only some fields set.
            Logger.logErrorMessage("TicketGameMenu init error e:" + e);
        }
    }


    @Override
    public void openUrl(String url) {
        // Parameters are read and cleared before launching, so later launches do not reuse them;
        // the url is passed as the app id.
        String[] params = getParameters();
        clearParameters();
        launcher.launchMarket(url, params);
    }

    @Override
    public void onVerify() {
        Logger.logDebug("verifyGameDataAbstract start");

        // Result 0 shows the verify-correct message and any other result shows the reinstall
        // error, each in a dialog with a plain OK button.
        final GGEEMenuVersion vlm = new GGEEMenuVersion(getContext(), new OnVersionListener() {
            @Override
            public void onVersionResult(final GGEEMenuVersion obj, final int result) {
                int id = 0;
                if (result == 0) {
                    id = ApplicationContextHolder.getInstance().getResourceId("string", "ggee_loader_verify_correct");
                } else {
                    id = ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_loader_reinstall_error");
                }
                new AlertDialog.Builder(getContext()).setMessage(id).
                        setPositiveButton("OK",null).show();
            }
        }, new OnMenuTypeListener() {
            @Override
            public int getMenuType() {
                return callbacks.getMenuType();
            }
        });
        vlm.verify();
    }

    /**
     * The held activity doubles as the Context, so this and launchAvatarPlatform both return null
     * before initialize or attachActivity.
     */
    final Context getContext() {
        return activity;
    }

    final Activity launchAvatarPlatform() {
        return activity;
        
    }

    /**
     * Returns the intent that started the held activity, not a new one.
     */
    private Intent getActivity() {
        return activity.getIntent();
    }

    @Override
    public void onReady() {
        launcher.launchMenu();
    }
    
    public void launchPlatform(final Activity activity) {
        launchPlatform(activity, callbacks.getVersion());
    }

    @Override
    public void loadUrl(String url) {
        // Takes the launch path when url differs from this app's id or parameters are pending;
        // only the app's own id with no parameters goes straight to the menu.
        if (!appId.equals(url) || getParameters() !=null) {
            boolean isInapp = false;
            String[] params = getParameters();
            clearParameters();
            try {
                if(params !=null){
                    for(String str : params){
                        // A null element throws, which is caught and logged, leaving isInapp as
                        // found so far and params unchanged.
                        if(str.equals("playtype=inapp")){
                            isInapp = true;
                        }
                    }
                }
            }
            catch (final Exception e) {
                Logger.logErrorException("params error", e);
            }
            // launchGame sends the registry's own app id to the menu, whereas launchRuntime would
            // try the runtime URI even for it.
            if (isInapp) {
                launcher.launchGame(url, params);
            } else {
                launcher.launchRuntime(url, params);
            }
        } else {
            launcher.launchMenu();
        }
    }

    public void setEnabled(final boolean enabled) {
        callbacks.setEnabled(enabled);
    }

    /**
     * Replaces the activity used for context, intents and finish without touching callbacks or
     * launcher.
     */
    public void attachActivity(final Activity activity) {
        this.activity = activity;
    }

    public void setDismissed(final boolean dismissed) {
        errorSuppressed = dismissed;
    }

    @Override
    public void onInit() {
        // The confirm dialog is posted through the handler, and only the given click listener
        // reaches the host's onConfirmed.
        DialogUtil.postConfirmDialog(handler,
                                                getContext(),
                                                ApplicationContextHolder.getInstance().getResourceId("string",
                                                                                                     "ggee_jacket_webview_game_init_message2"),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        callbacks.onConfirmed();
                                                    }

                                                },
                                                null);
    }

    @Override
    public void onError() {
        callbacks.showSplash();
    }

    @Override
    public void onClose() {
        // Finishes the held activity instead of forwarding to the host's onClose.
        launchAvatarPlatform().finish();
    }

    @Override
    public void onUninstall() {
       callbacks.resetAccount();
     
    }

    @Override
    public void onAvatarPlatform() {
        Logger.logDebug("launchAvatarPlatformAbstract");
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(getContext().getPackageName(), AvatarConstants.getInstallActivityName()));
        // Pending parameters are forwarded once and then cleared. With none, or if reading them
        // throws, an empty array is sent, so the arguments extra is never missing.
        try {
            if (getParameters() != null) {
                intent.putExtra("arguments", getParameters());
                clearParameters();
            } else {
                intent.putExtra("arguments", new String[0]);
            }
        } catch (final Exception e) {
            intent.putExtra("arguments", new String[0]);
        }
        try {
            // If the install activity cannot be started, the exception is dropped and nothing else
            // happens.
            launchAvatarPlatform().startActivityForResult(intent, 0x10009);
        } catch (final Exception ex) {
            
        }
    }

    @Override
    public void openPage(final String paymentId, final String appId, final String price) {
        Logger.logVerbose("openPurchaseViewAbstract() paymentId:" + paymentId + " appId:" + appId + " price:" + price);
        
        // Payment id, app id and price travel as string extras to the purchase activity, which is
        // started for a result with request code 0.
        final Intent intent = new Intent(getContext(), SocialWebPurchaseActivity.class);
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("appId", appId);
        intent.putExtra("price", price);
        launchAvatarPlatform().startActivityForResult(intent, 0);
    }


    @Override
    public boolean handleMenuItem(Context context, int id, String item) {
        boolean flag;
        // Item 10 shows the game and platform versions only for loader type 2 and then returns
        // false; every other case defers to the superclass.
        if (AssetPathResolver.getLoaderType(context, null) == 2 && 10 == id) {
            VersionDialog versionDialog = new VersionDialog(context);
            versionDialog.showGameAndPlatformVersion(callbacks.getVersion(), launcher.getAppVersion(context));
            flag = false;
        } else {
            flag = super.handleMenuItem(context, id, item);
        }
        return flag;
    }

}
