/*
 * Reads facts about installed Android packages through PackageManager: the application meta-data
 * bundle, requested permissions, declared activities and receivers, and whether a package exists.
 * Each lookup catches its own exceptions and returns a fixed fallback (2, false or null) instead
 * of throwing. getAssetPath does only string work on its argument and has no catch, so a null path
 * throws. getTicketLoaderPackageBase derives a package-name prefix from the running package.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class AssetPathResolver {

    /**
     * Returns 0 when the meta-data key "ggee_loader_type" holds "vividruntime", 1 when it holds
     * "ops", and 2 otherwise; a null _package means the calling app's own package. A missing
     * package, a null meta-data bundle or an absent key all reach the final return 2, because
     * exceptions are swallowed and a null string skips both comparisons.
     */
    public static int getLoaderType(Context context, String _package) {
        try {
            String pname = _package;
            if ( pname == null ){
                pname = context.getPackageName();
            }
            PackageManager pm = context.getPackageManager();
            int flag = PackageManager.GET_META_DATA;
            ApplicationInfo appinfo = pm.getApplicationInfo( pname, flag );

            Bundle metamap = appinfo.metaData;
            String loadertype = metamap.getString( "ggee_loader_type" );
            if(loadertype != null ){
                if( loadertype.equals("vividruntime") ){
                    return 0;
                } else if( loadertype.equals("ops") ){
                    return 1;
                }
            }
        } catch( Exception e){
        }
        return 2;
    }

    /**
     * Cuts the running package name just after its last underscore, so "com.example.game_ticket_7"
     * becomes "com.example.game_ticket_" with the underscore kept. A name with no underscore comes
     * back unchanged, and one exact package name is mapped to a fixed prefix instead.
     */
    public static String getTicketLoaderPackageBase(Context context){
        String realPackageName = context.getPackageName();
        try {
            if(realPackageName.equals("com.norratro.avatar")){
                realPackageName = "com.norratro.vividruntime.game_ticket_";
            }else{
                int index = realPackageName.lastIndexOf('_');
                if (index != -1) {
                    realPackageName = realPackageName.substring(0, index+1);
                }
            }
        }catch(Exception e){
            Logger.logErrorMessage( "getTicketLoaderPackageBase e:" + e.toString());
        }
        Logger.logDebug( "getTicketLoaderPackageBase:" + realPackageName);
        return realPackageName;
    }

    /**
     * Returns the part of path after a leading "/assets/" segment, or null when there is none.
     * indexOf("/",1) skips the first character, so the root must start with a slash:
     * "/assets/img/a.png" gives "img/a.png", "assets/img/a.png" gives null because its root is
     * "assets", "/assets" alone gives null, and "/assets/" gives an empty string.
     */
    public static String getAssetPath(String path) {
        String Path = null;
        if( path.contains("/") && path.indexOf("/",1) != -1 ) {
             String root = path.substring( 0, path.indexOf("/",1) );
             if( (root != null ) && ( root.equals("/assets") ) ) {
                 Path = path.substring( path.indexOf("/",1)+1, path.length() );
             }
        }
        return Path;
    }

    /**
     * Matches with contains rather than equals, so perm "CAMERA" is found in
     * "android.permission.CAMERA", and any requested permission that merely includes perm counts.
     * Returns false when the package requests no permissions or the lookup fails.
     */
    public static boolean hasPermission(Context context, String _package, String perm) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo( _package, PackageManager.GET_PERMISSIONS );
            String[] permissions = packageInfo.requestedPermissions;
            if( permissions != null ){
                for (String perms : permissions) {
                    if( perms.contains( perm ) ){
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorMessage("isPermission:" + e.toString());
        }
        return ret;
    }


    public static boolean isActivity(Context context, String actname) {
        return isActivityInPackage(context, context.getPackageName(), actname);
    }

    /**
     * Compares against the activity names PackageManager reports, which are full class names, so
     * actname must match one exactly; false on any lookup failure.
     */
    public static boolean isActivityInPackage(Context context, String _package, String actname) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo( _package, PackageManager.GET_ACTIVITIES );
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    if( activity.name.equals( actname ) ){
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorMessage("isActivity:" + e.toString());
        }
        return ret;

    }

    public static boolean isReceiver(Context context, String recname) {
        return isReceiverInPackage(context, context.getPackageName(), recname);
    }

    /**
     * Same exact-name match as isActivityInPackage, but over the package's declared broadcast
     * receivers.
     */
    public static boolean isReceiverInPackage(Context context, String _package, String recname) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo( _package, PackageManager.GET_RECEIVERS );
            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers != null) {
                for (ActivityInfo receiver : receivers) {
                    if( receiver.name.equals( recname ) ){
                        ret = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorMessage("isReceivers:" + e.toString());
        }
        return ret;

    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which is the expected
     * "not installed" answer and so is not logged; any other exception is logged and also yields
     * false.
     */
    public static boolean isPackageInstalled(Context context, String _packageName) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(_packageName, PackageManager.GET_META_DATA);
            ret = true;
        } catch (NameNotFoundException e) {
        } catch (Exception e) {
            Logger.logErrorMessage("isPackageInstall:" + e.toString());
        }
        return ret;
    }


    /**
     * Reads a string from the calling app's own meta-data; null when the key is absent, holds a
     * non-string value, or there is no meta-data bundle.
     */
    public static String getMetaString(Context context, String name) {
        ApplicationInfo appInfo = null;
        String value = null;
        try {
            String _packname = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo( _packname, PackageManager.GET_META_DATA );
            Bundle metamap = appInfo.metaData;
            value = metamap.getString( name );
        } catch( Exception e){
        }
        return value;
    }

    /**
     * Bundle.getBoolean gives false for a missing key or another type, so false means either an
     * explicit false or no usable value.
     */
    public static boolean getMetaBoolean(Context _context, String name) {
        boolean result = false;
        try {
            PackageManager pm = _context.getPackageManager();
            String package_name = _context.getPackageName();
            int get_meta = PackageManager.GET_META_DATA;
            ApplicationInfo applicationInfo = pm.getApplicationInfo(package_name, get_meta);
            Bundle metamap = applicationInfo.metaData;
            result = metamap.getBoolean(name);
        } catch (Exception e) {
            Logger.logDebug("getMetaValueBoolean:" + e.toString());
            result = false;
        }
        return result;
    }

}
