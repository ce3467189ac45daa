/*
 * Calls each PurchaseApi endpoint family against StandInServer and checks the parsed responses.
 * Every expected value is what the server answers after setUp, or after StandInServer.set changes
 * it. JSON endpoints return a JsonResult whose response is cast to the endpoint's class, while
 * payment history returns an XmlResult with a parser. Keys of the form error.<api> make that API
 * answer with the given HTTP status, which the client maps to a ResponseCode.
 */
package com.norratro.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norratro.config.RegionUrlResolver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The store web API client against the server stand-in: each endpoint family parses its answer, errors map to result codes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseApiTest {
	private static final String TOKEN = "token-1";
	private Context context;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		RegionUrlResolver.getInstance().setRegionType(0);
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Throws IndexOutOfBoundsException if no request has been made; callers use it only right
	 * after an API call.
	 */
	private static StandInServer.Request lastRequest() {
		List<StandInServer.Request> requests = StandInServer.requests();
		return requests.get(requests.size() - 1);
	}

	@Test
	public void catalogueCallsParseTheirAnswers() {
		JsonResult list = PurchaseApi.fetchItemList(context, TOKEN);
		assertEquals(ResponseCode.RESULT_OK, list.getResultCode());
		// The request's path and body show which endpoint was called and that the access token was
		// sent.
		assertEquals("/game/1.0.0/api/item.getList", lastRequest().path);
		assertTrue(lastRequest().body.contains("accessToken=" + TOKEN));
		// The caller decides the response type by casting; a wrong class would throw
		// ClassCastException.
		ItemListResponse items = (ItemListResponse) list.getJsonResponse();
		assertEquals(3, items.getItems().size());
		ItemListEntry first = (ItemListEntry) items.getItems().get(0);
		assertEquals("stone", first.getItemCode());
		assertEquals("100", first.getPrice());

		JsonResult info = PurchaseApi.fetchItemInfo(context, TOKEN, "sword");
		ItemDetail sword = ((ItemDetailResponse) info.getJsonResponse()).getItem();
		assertEquals("Iron sword", sword.getItemName());
		assertEquals("300", sword.getCoinQuantity());
		// Option fields come through as raw strings, here a whole key=value pair.
		assertEquals("GGEE_QUANTITATIVE_RESTRICTIONS=1", sword.getOption5());

		JsonResult options = PurchaseApi.fetchPurchaseOptions(context, TOKEN);
		ItemOption google = (ItemOption) ((OptionListResponse) options.getJsonResponse()).getOptions().get(0);
		assertEquals("8", google.getSettlementType());
		assertEquals("Google Play", google.getDisplayName());

		JsonResult coins = PurchaseApi.fetchCoinList(context, TOKEN, "stone", "D");
		assertEquals(ResponseCode.RESULT_OK, coins.getResultCode());
		assertEquals(2, ((CoinListResponse) coins.getJsonResponse()).getCoins().size());
	}

	@Test
	public void coinBalanceAndCoinPurchaseStayUnpaidUntilPaid() {
		StandInServer.set("coinBalance", "150");
		JsonResult balance = PurchaseApi.fetchCoinBalance(context, TOKEN);
		assertEquals("150", ((CoinBalanceResponse) balance.getJsonResponse()).getCoinBalance());

		// The two items give two different coin statuses: 1 for stone and 2 for sword.
		assertEquals(1, ((CoinStatusResponse) PurchaseApi.startCoinPurchase(context, TOKEN, "stone").getJsonResponse()).getCoinStatus());
		assertEquals(2, ((CoinStatusResponse) PurchaseApi.startCoinPurchase(context, TOKEN, "sword").getJsonResponse()).getCoinStatus());

		// Before the server marks the payment paid, completion fails as a JSON result error whose
		// extra text is the server's code P67. The result keeps its request type, so a caller can
		// tell which call failed.
		JsonResult unpaid = PurchaseApi.completeV3PurchaseCoinPurchase(context, TOKEN, 1, "8", "order-1",
				"{\"orderId\":\"order-1\"}", "sig", "ptoken-1", false);
		assertEquals(ResponseCode.JSON_RESULT_ERROR, unpaid.getResultCode());
		assertEquals("P67", unpaid.getExtraText());
		assertEquals(ApiRequestType.V3_PURCHASE_COIN_PURCHASE_COMPLETE, unpaid.getRequestType());
		assertTrue(lastRequest().body.contains("purchaseToken=ptoken-1"));

		// Setting paid makes the same completion succeed. The last argument, true, is sent as
		// delay=true, and the balance rises from 150 to 250.
		StandInServer.set("paid", "true");
		JsonResult paid = PurchaseApi.completeV3PurchaseCoinPurchase(context, TOKEN, 1, "8", "order-2",
				"{\"orderId\":\"order-2\"}", "sig", "ptoken-2", true);
		assertEquals(ResponseCode.RESULT_OK, paid.getResultCode());
		assertTrue(lastRequest().body.contains("delay=true"));
		assertEquals("250", ((CoinBalanceResponse) PurchaseApi.fetchCoinBalance(context, TOKEN).getJsonResponse()).getCoinBalance());
	}

	@Test
	public void itemPurchaseIsRecordedInPaymentHistory() {
		StandInServer.set("coinBalance", "500");
		// A payment id is fetched first, then passed on to completeItemPurchase.
		JsonResult id = PurchaseApi.fetchItemPaymentId(context, TOKEN, "sword");
		String paymentId = ((PaymentIdResponse) id.getJsonResponse()).getPaymentId();
		assertFalse(paymentId.isEmpty());

		assertEquals(ResponseCode.RESULT_OK, PurchaseApi.completeItemPurchase(context, TOKEN, "sword", paymentId).getResultCode());

		// The history is read as XML through ItemOrderListParser; one completed purchase gives one
		// order of quantity 1 that is not returned.
		XmlResult history = PurchaseApi.fetchItemPaymentHistory(context, TOKEN, "sword", null, true);
		assertEquals(ResponseCode.RESULT_OK, history.getResultCode());
		List orders = ((ItemOrderListParser) history.getXmlResponse()).getItemOrders();
		assertEquals(1, orders.size());
		assertEquals(1, ((ItemOrder) orders.get(0)).getQuantity());
		assertTrue(((ItemOrder) orders.get(0)).isNotReturned());
	}

	@Test
	public void failuresMapToResultCodes() {
		StandInServer.set("error.user.getCoinBalance", "503");
		JsonResult server = PurchaseApi.fetchCoinBalance(context, TOKEN);
		// A 503 maps to HTTP_SERVER_ERROR, while the raw status and the request type stay on the
		// result.
		assertEquals(ResponseCode.HTTP_SERVER_ERROR, server.getResultCode());
		assertEquals(503, server.getHttpStatus());
		assertEquals(ApiRequestType.USER_GET_COIN_BALANCE, server.getRequestType());

		StandInServer.set("error.item.getList", "404");
		// A 404 maps to HTTP_CLIENT_ERROR instead.
		assertEquals(ResponseCode.HTTP_CLIENT_ERROR, PurchaseApi.fetchItemList(context, TOKEN).getResultCode());

		JsonResult unknown = PurchaseApi.fetchItemInfo(context, TOKEN, "shield");
		// An item the server does not know comes back as a JSON result error with code P64.
		assertEquals(ResponseCode.JSON_RESULT_ERROR, unknown.getResultCode());
		assertEquals("P64", unknown.getExtraText());

		// Clearing the log first lets the last assertion prove that both invalid calls were
		// rejected before any request was sent. An empty token gives ACCESS_TOKEN_ERROR, and an
		// empty item code gives PARAMETER_ERROR.
		StandInServer.clearRequests();
		assertEquals(ResponseCode.ACCESS_TOKEN_ERROR, PurchaseApi.fetchPurchaseOptions(context, "").getResultCode());
		assertEquals(ResponseCode.PARAMETER_ERROR, PurchaseApi.fetchCoinList(context, TOKEN, "", "8").getResultCode());
		assertTrue(StandInServer.requests().isEmpty());
	}
}
