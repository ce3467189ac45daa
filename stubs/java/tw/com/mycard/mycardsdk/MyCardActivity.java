// Stand-in for the MyCard (Taiwan) payment SDK's MyCardActivity, which is not served by any public
// repository. It answers UNPAID: the transaction is taken but never paid, no payment screen opens.
package tw.com.mycard.mycardsdk;

import android.app.Activity;

public class MyCardActivity {
	private final Activity activity;
	private String txId;

	public MyCardActivity(Activity activity) {
		this.activity = activity;
	}

	/** Sets the merchant's transaction id for the next transaction. */
	public void changeCP_TxID(String txId) {
		this.txId = txId;
	}

	/** Starts a transaction of the given price; the stand-in never completes it. */
	public void callUniqueTransaction(int price, String itemName) {
	}
}
