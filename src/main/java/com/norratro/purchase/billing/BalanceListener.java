package com.norratro.purchase.billing;

/**
 * コイン残高の更新を受け取るリスナー。
 *
 */
public interface BalanceListener {
	/**
	 * 残高更新呼び出しメソッド.
	 * @param param コイン残高
	 */
	void onBalanceUpdated(String param);
}
