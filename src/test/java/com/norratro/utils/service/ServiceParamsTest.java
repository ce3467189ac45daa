/*
 * Checks how device ids turn into request parameters. DeviceIds reads the IMEI and IMSI from the
 * telephony service and encrypts the full IMEI. ServiceParams turns them into CRC32 hashes, the
 * default query and the user agent. initQuery must run before the hashes or the query are read,
 * and appendQuery adds a parameter to the end of the query it built.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceParamsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private TelephonyManager tm;

	@Before
	public void setUp() {
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("440101234567890");
	}

	@Test
	public void deviceIdsAreReadAndTheImeiSentEncrypted() throws Exception {
		// getImei drops the last digit, so 356938035643809 becomes 35693803564380, while getImsi
		// keeps all 15 digits of the IMSI.
		assertEquals("35693803564380", DeviceIds.getImei(tm));
		assertEquals("440101234567890", DeviceIds.getImsi(tm));

		// The sent value is URL-encoded Base64 of AES output over the full 15-digit id, so the
		// test undoes the steps in reverse: URL-decode, Base64-decode, decrypt.
		String sent = URLDecoder.decode(DeviceIds.getEncryptedImei(context), "UTF-8");
		byte[] plain = AesCipher.decrypt(new Base64Decoder().decode(sent), "DEVICE_ID_AESKEY".getBytes());
		assertEquals("356938035643809", new String(plain));
	}

	@Test
	public void defaultQueryAndUserAgentCarryTheDeviceHashes() {
		ServiceParams.initQuery(context, 402);
		ServiceParams.appendQuery("dalvikVersion=14.02.00");

		// The IMEI hash is the CRC32 hex of the shortened 14-digit IMEI, not of the full id.
		String he = ServiceParams.crc32Hex("35693803564380");
		assertEquals("he=" + he, ServiceParams.getHashImei());
		assertEquals("hs=" + ServiceParams.crc32Hex("440101234567890"), ServiceParams.getHashImsi());
		String query = ServiceParams.getDefaultQuery();
		// hni is the first six digits of the IMSI, 440101 here.
		assertTrue(query, query.startsWith("lang=en&hni=440101&serviceId=" + ServiceRegistry.getInstance().getServiceId() + "&zoneOffset="));
		assertTrue(query, query.contains("&ticketAppVersion=402"));
		assertTrue(query, query.endsWith("&dalvikVersion=14.02.00"));

		String ua = ServiceParams.getUserAgent();
		assertTrue(ua, ua.contains(he));
		// The user agent carries the IMEI hash but no URL-encoded characters.
		assertFalse(ua, ua.contains("%"));
	}

	@Test
	public void anEmptyImsiIsSentAsZeros() {
		shadowOf(tm).setSubscriberId(null);
		ServiceParams.initQuery(context, 402);
		// A null IMSI gives an hs hash of eight zeros, and hni becomes 000000.
		assertEquals("hs=00000000", ServiceParams.getHashImsi());
		assertTrue(ServiceParams.getDefaultQuery().contains("hni=000000"));
	}
}
