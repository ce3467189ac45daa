package com.norratro.ticket.c2dm;

import com.norratro.c2dm.C2DMNotificationBase;

/**
 * Empty subclass; adds nothing to C2DMNotificationBase.
 */
public class C2dmTicketBase extends
		C2DMNotificationBase {

}
