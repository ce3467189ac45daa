package com.norratro.ticket.c2dm;

import com.norratro.c2dm.C2dmBase;

/**
 * Empty subclass; adds nothing to C2dmBase.
 */
public class C2dmTicketBase extends
		C2dmBase {

}
