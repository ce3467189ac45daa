/*
 * Holds one successful Amazon purchase: its launch intent, payment id, the store response, and
 * flags for current billing and completion.
 */
package com.norratro.purchase.amazon;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchaseResponse;

public class PurchaseInfo
{
	public Intent intent;
	public String paymentId;
	public boolean currentBilling;
	public PurchaseResponse response;
	public boolean done;

	public boolean isCurrentBilling()
	{
		return this.currentBilling;
	}

	public boolean isDone()
	{
		return this.done;
	}
}
