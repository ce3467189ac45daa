/*
 * Holds the push registration endpoint, built once from the configured server address when the
 * class loads.
 */
package com.norratro.ticket.c2dm;

import com.norratro.config.ServiceRegistry;

public class RegistrationUrls {

    public static final String registrationUrl =
    		ServiceRegistry.getInstance().getServerAddress() +
            "api/gcm.registNotification"; // ベースになるURL用
	
}
