// Stand-in for the MyCard (Taiwan) payment SDK's MyCardActivity, which is not served by any public
// repository. It answers UNPAID: the transaction is taken but never paid, no payment screen opens.
package tw.com.mycard.mycardsdk;

import android.app.Activity;

public class MyCardActivity {
	public MyCardActivity(Activity activity) {
	}

	/** Sets the merchant's transaction id for the next transaction. */
	public void changeCP_TxID(String txId) {
	}

	/** Starts a transaction of the given price; the stand-in never completes it. */
	public void callUniqueTransaction(int price, String itemName) {
	}
}
