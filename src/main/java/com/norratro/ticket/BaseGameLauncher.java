/*
 * Turns a game id into an activity launch. launchGame sends the registry's app id to the menu and
 * any other id to launchRuntime, which fires a VIEW intent at the configured scheme's launch URI.
 * If no activity takes that intent, an in-app request can fall back to the web trial for some
 * service ids, and every other failure goes to launchMarket, which opens a store search page.
 * Subclasses supply launchMenu and setView, and every launch goes through the Context given to the
 * constructor.
 */
package com.norratro.ticket;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.webgame.TrialActivity;

public abstract class BaseGameLauncher implements GameLauncher
{
    /**
     * Context behind every startActivity call here, fixed at construction; the trial intent sets
     * no task flags, unlike the runtime and market intents.
     */
    private Context context;

    protected BaseGameLauncher(final Context context) {
        this.context = context;
    }

    /**
     * Starts TrialActivity only when the registry's service id is 1, 6, 11 or 12, and first
     * records a page view of appId plus "/start_inapp_webgame" (app id "abc" logs
     * "abc/start_inapp_webgame"). Returns false for any other service id or when anything throws,
     * which lets launchRuntime go on to the market.
     */
    private boolean launchDirectWebGame(final String appId) {
        try {
            final int serviceId = ServiceRegistry.getInstance().getServiceId();
            if ((serviceId == 1) ||
                (serviceId == 6) ||
                (serviceId == 11) ||
                (serviceId == 12))
            {
                final Intent intry = new Intent(getContext(), TrialActivity.class);
                intry.putExtra("appid", appId);

                String pagePath = appId + "/" + "start_inapp_webgame";
                AnalyticsHub.trackPageView2(pagePath);

                getContext().startActivity(intry);
                return true;
            }
        }
        catch (final Exception e) {
            Logger.logErrorException("launchDirectWebGame error", e);
        }
        return false;
    }

    @Override
    public String getAppVersion(final Context context) {
        // Stays an empty string, not null, when the package lookup throws; a null versionName is
        // still returned as null.
        String version = "";
        try {
            final PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        }
        catch (final Exception e) {
            // do nothing
        }
        return version;
    }

    @Override
    public void launchRuntime(final String appId, String[] params) {
        // An in-app request is any element equal to "playtype=inapp", and it drops all params, so
        // neither the runtime nor the market intent gets an arguments extra. The for-each keeps
        // walking the original array after params is nulled. A null element throws, which is
        // logged, and the params are then forwarded as they are.
        boolean isInapp = false;
        try {
            if (params != null) {
                for (final String param : params) {
                    if (param.equals("playtype=inapp")) {
                        // in-app play is launched without forwarding the arguments
                        params = null;
                        isInapp = true;
                    }
                }
            }
        }
        catch (final Exception e) {
            Logger.logErrorException("params error", e);
        }

        try {
            Logger.logDebug("launchDirectRuntime:" + appId);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ServiceRegistry.getInstance().getScheme() +
                                     "://launch/" +
                                     appId +
                                     "/"));
            // setFlags replaces any earlier flags, so it must come before addFlags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("playtype", "direct");
            if (params != null) {
                intent.putExtra("arguments", params);
            }
            getContext().startActivity(intent);
        }
        catch (final Exception e) {
            // Reached when no activity handles the launch URI or anything else in the block
            // throws. In-app requests try the web trial first. Every other failure, including a
            // trial that did not start, goes to the market with the possibly nulled params.
            if (isInapp &&
                launchDirectWebGame(appId))
            {
                return;
            }
            launchMarket(appId, params);
        }
    }

    public void playGameWithArgs(final Object... args) {
        // the arguments are ignored
        launchMenu();
    }

    /**
     * 内部使用メソッド。コンテキストを取得する。
     * @return コンテキスト
     */
    protected Context getContext() {
        return context;
    }

    @Override
    public void launchMarket(final String appId, final String[] params) {
        try {
            Intent intent;
            Logger.logDebug("launchDirectMarket:" + appId);
            // The registry's own app id searches the store for this package name. Any other id is
            // appended to the ticket loader package base, so the target is prefix plus appId.
            if (ServiceRegistry.getInstance().getAppId().equals(appId)) {
                intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceRegistry.getInstance().getMarketSearchBase() +
                                                             context.getPackageName()));
            } else {
                String pathPrefix = AssetPathResolver.getTicketLoaderPackageBase(getContext());
                intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceRegistry.getInstance().getMarketSearchBase() +
                                                             pathPrefix +
                                                             appId));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, hence the guard on versions above
            // GINGERBREAD_MR1 (API 10).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            if (params != null) {
                intent.putExtra("arguments", params);
            }
            getContext().startActivity(intent);
        }
        catch (final Exception e) {
          // nothing to do.
        }
    }
    
    @Override
    public void launchGame(final String appId, final String[] params) {
        // The registry's own app id never goes through the runtime URI; it shows the menu instead.
        if (ServiceRegistry.getInstance().getAppId().equals(appId)) {
            launchMenu();
        } else {
            launchRuntime(appId, params);
        }
    }
}
