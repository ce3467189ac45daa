/*
 * Passes event info to GamePlatform.setMonetaryUnit, ignoring any exception.
 */
package com.norratro;

/**
 * Class to send events
 */
public final class SdkEvents {

	public static void sendEvent( String info )
	{
		try {
			GamePlatform.getInstance().setMonetaryUnit( info );
		}catch( Exception e ){
		}
	}
}
