/*
 * Produces a device identifier. getIdType reads the configured kind, resolveId fetches the raw
 * value, and getDeviceId MD5-hashes it unless hashing is switched off. Values come from telephony,
 * a UUID kept in preferences, Settings.Secure, or the Wi-Fi MAC address, and ODIN is the SHA-1 of
 * that MAC. The MAC path may switch Wi-Fi on and sleep, which blocks the calling thread for many
 * seconds.
 */
package jp.privavio.tracking.sp.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.types.ParamKey;

/**
 * デバイスID Utility。
 */
public final class DeviceIds {

	/**
	 * getImei returns this whenever the telephony service gives no usable ID.
	 */
	private static final String IMEI_DUMMY = "000000000000000";

	/** wifiオンを待つ回数 */
	private static final int WIFI_WAIT_TRIES = 10;
	/** 再取得間のSleep時間(ミリ秒) */
	private static final int RETRY_INTERVAL_MS = 2 * 1000;
	/** wifiをオフにするまでの待ち時間(ミリ秒) */
	private static final int WIFI_OFF_DELAY_MS = 10 * 1000;


	/**
	 * 設定された端末ID種別でデバイスIDを取得します。
	 */
	public static String getDeviceId(Context context) {
		IdType type = getIdType(context);
		return getDeviceId(context, type);
	}

	/**
	 * デバイスIDを取得します。<p>
	 * Hash化設定がOnの場合、Hash化を行います。<p>
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param type 端末ID種別を指定します
	 * @return String 端末ID(Hash化設定時はHash化済みコード)
	 */
	public static String getDeviceId(Context context, IdType type) {
		if (isHashed(context)) {
			// Hashing is on by default. A null ID, such as an absent Android ID, stays null
			// because Crypto.md5 returns null for null input.
			return Crypto.md5(resolveId(context, type));
		} else {
			String handleId = resolveId(context, type);
			return handleId;
		}
	}

	/**
	 * 指定したデバイスIDを取得します。
	 */
	public static String resolveId(Context context, IdType type) {
		String value = null;
		// all and any unmatched type both resolve to the IMEI.
		if (IdType.imei.equals(type)) {
			value = getImei(context);
		} else if (IdType.all.equals(type)) {
			// すべての処理はimeiに戻す
			value = getImei(context);
		} else if (IdType.uuid.equals(type)) {
			value = getUuid(context);
		} else if (IdType.androidId.equals(type)) {
			value = getAndroidId(context);
		} else if (IdType.macAddress.equals(type)) {
			value = getMacAddress(context);
		} else if (IdType.odin.equals(type)) {
			value = getOdin(context);
			return value;
		} else {
			value = getImei(context);
		}
		return value;
	}

	/**
	 * ユーザ変更のプロパティーより端末ID種別を取得します。
	 */
	public static IdType getIdType(Context context) {
		IdType idType = IdType.imei;
		String prop_value = Prefs.getString2(context, ParamKey.deviceId);
		// Matching uses the enum names ignoring case, not getValue. "AndroidID" and "MacAddress"
		// match their constants, while "IMEI" and unknown strings fall through to imei.
		if (prop_value == null) {
			/** デフォルト値としてIMEIを返します。 */
			idType = IdType.imei;
		} else if (IdType.uuid.name().equalsIgnoreCase(prop_value)) {
			idType = IdType.uuid;
		} else if (IdType.androidId.name().equalsIgnoreCase(prop_value)) {
			idType = IdType.androidId;
		} else if (IdType.macAddress.name().equalsIgnoreCase(prop_value)) {
			idType = IdType.macAddress;
		} else if (IdType.odin.name().equalsIgnoreCase(prop_value)) {
			idType = IdType.odin;
		} else if (IdType.all.name().equalsIgnoreCase(prop_value)) {
			idType = IdType.all;
		} else {
			// 不明な値はIMEIを使用
			idType = IdType.imei;
		}

		return idType;
	}

	/**
	 * Hashの実施可否を取得します。
	 * 
	 * @return  true: Hash化在り / false: Hash化なし
	 */
	public static boolean isHashed(final Context context) {
		// Hashing is on when neither preferences nor meta-data set the key.
		return Prefs.getBoolean2(context,  ParamKey.hash, true);
	}

	/**
	 * UDID（IMEI）取得を実装します。<p>
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return 端末ID(デフォルト: IMEI)
	 */
	private static String getImei(final Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String baseId = tm != null ? tm.getDeviceId() : null;

		// IMEIの処理
		if (baseId == null || baseId.length() == 0){
			// A missing or empty ID from the telephony service becomes the constant.
			baseId = IMEI_DUMMY;
		} else {
			// "0" is normalised to the same constant, so all unusable IDs hash alike.
			if (baseId.equals(IMEI_DUMMY) || baseId.equals("0")) {
				baseId = IMEI_DUMMY;
			}
		}

		return baseId;
	}

	/**
	 * 端末独自生成ID処理。
	 */
	private static String getUuid(final Context context) {

		SharedPreferences prefs =  Prefs.getPreferences(context);

		// 端末独自生成IDによる処理
		String baseId = prefs.getString(IdType.uuid.name(), null);

		// The UUID is generated once and committed synchronously under the key "uuid". Later calls
		// return the same value until preferences are cleared.
		if (baseId == null) {
			baseId = UUID.randomUUID().toString();
			prefs.edit().putString(IdType.uuid.name(), baseId).commit();
		}

		return baseId;
	}

	/***
	 * AndroidId取得実装処理。
	 */
	private static String getAndroidId(final Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * MacAddressを取得します。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return MAC Address
	 */
	private static String getMacAddress(final Context context) {
		String macAddress = null;
		try {
			WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// A non-null address returns at once. Only a null address leads into the Wi-Fi retry
			// path.
			macAddress = w.getConnectionInfo().getMacAddress();

			if (macAddress == null) {
				// 現在の電源状態を取得しておく
				boolean state = w.isWifiEnabled();

				if (!state) {
					// 通信offだとMacAddressがnullのため、現在デバイスのwifi電源をON
					w.setWifiEnabled(true);
				}

				// Each read is followed by a 2 s sleep even when it succeeds, so at most 10 reads
				// take 20 s. If Wi-Fi was off, another 10 s pass before it is switched off again,
				// about 30 s in the worst case.
				for (int i = 0; i < WIFI_WAIT_TRIES && macAddress == null; i++) {

					macAddress = w.getConnectionInfo().getMacAddress();
					Thread.sleep(RETRY_INTERVAL_MS);

				}
				if (!state) {
					// 10秒待機
					Thread.sleep(WIFI_OFF_DELAY_MS);
					// 元の状態に戻す(Wifiオフ)
					w.setWifiEnabled(false);

				}

			}

		} catch (InterruptedException e) {
			Logger.error(Config.name.getValue(), "割り込みが発生しました", e);
			// An interrupt during any sleep makes the method return null.
			macAddress = null;
		}

		return macAddress;
	}

	/**
	 * ODIN取得実装処理。
	 */
	private static String getOdin(final Context context){

		String macAddress = getMacAddress(context);
		// A null MAC gives a null ODIN, because Crypto.sha returns null for null input.
		return Crypto.sha(macAddress);
	}

}
