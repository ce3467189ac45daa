/*
 * Reads device identifiers from telephony, Wi-Fi and secure settings, and derives values from
 * them. getDeviceId2 picks one identifier by priority and reconciles it with the value kept in
 * preferences. It caches the result in static state that is guarded by the class lock.
 * computeSignature signs that identifier with HMAC-SHA256, while getImsi and getEncryptedImei read
 * telephony directly. Apart from getDeviceId2, each public method catches failures and returns an
 * empty or fixed fallback string.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norratro.config.RegionUrlResolver;
import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Encoder;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 端末識別情報を取得する
 *
 */
public class DeviceIds {
	
	/** キャッシュ端末ID */
	private static String cachedId = null;

	/** DeviceIdの取得元の種類 */
	private static DeviceIdSource idSource = DeviceIdSource.NONE;
	
	/**
	 * Wifi の MAC アドレスを取得する
	 * 
	 * @return MAC アドレス、無い場合は空文字
	 */
	public static String getMacAddress2(Context context)
    {
		try{
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wm.getConnectionInfo().getMacAddress();
			// A null address becomes the empty string so callers can test with equals(""); any
			// exception gives the same empty result.
			if (macAddress == null) {
				macAddress = "";
			}
			return macAddress;
		}catch(Exception e){
			return "";
		}
    }

    /** 
     * 端末IDのHMACを求める 
     * @param context コンテキスト 
     * @param key_str 秘密鍵 
     */ 
    public static String computeSignature(Context context, String key_str){
    	// Stays empty when anything below fails, including a device id lookup that throws.
    	String ret = "";

    	try{
    		String data_str = getDeviceId2(context);
    		// The secret is wrapped between a fixed prefix and suffix, so the HMAC key is never
    		// key_str alone.
    		StringBuilder key = new StringBuilder();    		
            key.append("SALT_PREFIX");
            key.append(key_str);
            key.append("SALT_SUFFIX");
            
    		Mac mac = Mac.getInstance("HmacSHA256");
    		// Key and data are turned into bytes with the platform default charset. The 32-byte
    		// digest is Base64-encoded and then URL-encoded, so any '+', '/' and '=' come out
    		// percent-escaped.
    		mac.init(new SecretKeySpec(key.toString().getBytes(), "HmacSHA256"));
    		byte[] result = mac.doFinal(data_str.toString().getBytes());
            Base64Encoder base64Encoder = new Base64Encoder();
    		ret = URLEncoder.encode(base64Encoder.encode(result), "UTF-8");
    		Logger.logDebug("ret:"+ret);
     	}catch(Exception e){
    	}
    	
        return ret; 
    }
    
    public static String getImei(TelephonyManager tm) {
        String id = "";
        try {
            // Keeps at most the first 14 characters, so 123456789012345 becomes 12345678901234. A
            // null id throws inside the try and yields empty.
            id = tm.getDeviceId().length() > 14 ? tm.getDeviceId().substring(0, 14)
                    : tm.getDeviceId();
        } catch (Exception e) {
        }
        return id;
    }
	
	/**
     * 端末一意情報を取得する
     * 端末識別情報として下記の優先順位で取得する
     * 1.IMEI（14桁を超える場合は先頭14桁のみ）
     * 2.MACアドレス（Wifi ONモードで取得可能）
     * 3.RegionIdが0以外の場合、ANDROID_IDを取得する
     * 4.どれも取れない場合は空文字
     * 
     * @return 端末一意情報
     */
	public static synchronized String getDeviceId2(Context context) {
		// The cache counts as filled only when it is non-empty, so an empty outcome is recomputed
		// on every call.
		if(cachedId == null || cachedId.equals("")){
			String imei = getImei((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			if(imei.equals("")){
				String mac = getMacAddress2(context);
				// android_id
				if(mac.equals("") && RegionUrlResolver.getInstance().getRegionId() != 0){
					mac = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
				}
				// pmac is the value stored earlier. It is written below only when nothing was
				// stored yet, so the first non-empty value seen is kept.
				String pmac = PrefReader.read(context, "PREF_MAC_ADDR", "MACADDR_PREF_KEY");
				idSource = DeviceIdSource.WIFIMAC;
				// Reconciles fresh and stored values. A fresh value with nothing stored is saved
				// and used. With no fresh value the stored one is used, and equal values are used
				// as they are. Two different non-empty values give an empty id with source NONE.
				// Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff. When both are
				// empty, the third branch yields an empty id while the source stays WIFIMAC.
				if(!mac.equals("") && pmac.equals("")) {
					PrefReader.write(context, "PREF_MAC_ADDR", mac, "MACADDR_PREF_KEY");
					cachedId = mac.replaceAll(":", "");
				} else if(mac.equals("") && !pmac.equals("")) {
					cachedId = pmac.replaceAll(":", "");
				} else if(mac.equals(pmac)) {
					cachedId = mac.replaceAll(":", "");
				} else {
					cachedId = "";
					idSource = DeviceIdSource.NONE;
				}
			}else{
				// An IMEI takes priority and is not written to preferences.
				cachedId = imei;
				idSource = DeviceIdSource.IMEI;
			}
		}
		
		return cachedId;
	}
    
    public static String getImsi(TelephonyManager telManager)
    {
        try
        {
            Logger.logPlaceholder("getIMSI");
            String ret = telManager.getSubscriberId();
            // A null or empty subscriber id, or any exception, becomes a fixed string of fifteen
            // zeros.
            if(ret == null) {
	            ret = "000000000000000";
	        }else if(ret.equals("")){
	        	ret = "000000000000000";
	        }

            Logger.logPlaceholder("getIMSI:[" + ret + "]");
            return ret;
        } catch (Exception e) {
        	Logger.logPlaceholder("getIMSI:[000000000000000]");
            return "000000000000000";
        }
    }
    
    /**
     * AESで暗号化したIMEIを返す
     * @param context
     * @return AESで暗号化したIMEI
     */
    public static String getEncryptedImei(Context context) {
    	try{
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	// Unlike getImei, the full id is used without truncation. The AES key is the
	    	// default-charset bytes of a fixed string, and the ciphertext is Base64-encoded and
	    	// then URL-encoded. Any failure, such as a null id, returns empty.
	    	String retString = tm.getDeviceId();
	    	byte[] data = retString.getBytes();
	    	byte[] keyByte = "DEVICE_ID_AESKEY".getBytes();
	        byte[] encryptedImei = AesCipher.encrypt(data, keyByte);
	        Base64Encoder base64Encoder = new Base64Encoder();
	        return URLEncoder.encode(base64Encoder.encode(encryptedImei), "UTF-8");
    	} catch (Exception e) {
    		return "";
    	}
    }
}
