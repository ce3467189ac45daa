package com.norratro.appstore;

import static org.junit.Assert.assertTrue;

import com.norratro.config.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {

	@Test
	public void everyStoreAddressTakesAnApiPathAppended() {
		ServiceInfo[] stores = { new GameBoxStore(), new GooglePlayStore(), new GoogleStore(), new TicketLoaderStore(), new AccountStore() };
		for (ServiceInfo store : stores) {
			String address = store.getServerAddress();
			assertTrue(address, address.startsWith("https://") && address.endsWith("/"));
		}
	}
}
