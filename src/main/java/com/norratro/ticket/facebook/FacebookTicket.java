/*
 * Posts a feed story for the user through the Facebook SDK in three blocking steps: open a
 * session, optionally ask for confirmation, then show the feed dialog. Each waiting step posts
 * work to callbacks and then waits on a ConditionFlag in waiter, which SessionStatusCallback or
 * FeedCompleteListener signals after writing its outcome to result. facebookFeedMe returns the
 * first nonzero code: -2 for API level 7 or lower, -9 for a cancel, -6 for an authorization error,
 * -5 for bad feed JSON, -1 for other failures, or 0.
 */
package com.norratro.ticket.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.Session;
import com.norratro.facebook.FacebookApi;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

import java.util.Arrays;
import java.util.List;

public class FacebookTicket implements FacebookApi {
	// 投稿用の権限
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	Activity activity = null;

	ConditionFlag waiter = null;
	private ConfirmFlow confirmFlow = null;
	private Dialog dialog = null;
	int result = 0;

	/**
	 * コンストラクタ
	 */
	public FacebookTicket() {
		Logger.logVerbose("FacebookImpl create");
	}

	/**
	 * Facebook用 セッション開始処理
	 */
	private int openSession(Activity request) {
		result = 0; // 結果初期化
		// セッション既存確認
		Session session = Session.getActiveSession();
		// 既存なし、またはクローズ済みセッション
		if (session == null || session.getState().isClosed()) {
			Logger.logDebug("session builder");
			// 新規セッション開始
			Session.setActiveSession((new Session.Builder(request)).setApplicationId(getAppId()).build());

			Logger.logDebug("opne check status:" + Session.getActiveSession().getState());

			Logger.logDebug("Session.getActiveSession().isOpened:" + Session.getActiveSession().isOpened());
			// オープン済みでない
			if (!Session.getActiveSession().isOpened()) {
				// セッションオープンリクエスト
				Session.OpenRequest openRequest = new Session.OpenRequest(request).setCallback(statusCallback);
				Session.getActiveSession().openForRead(openRequest);

				// フローステイト用
				AnalyticsHub.trackPageView2("facebook/login"); // GA
				waiter = new ConditionFlag();
				// SessionStatusCallback sets result and signals this waiter once the session opens
				// or fails.
				waiter.waitForOpen();
				waiter = null;
			}
		}
		Logger.logDebug("loginFacebook return:" + result);
		return result;
	}

	private int showConfDialog(Activity request, int aUseDialog) {
		Logger.logDebug("setConfDialog flg:" + aUseDialog);

		// Bit 0 of aUseDialog selects the confirm dialog: a value of 3 shows it, while 2 skips it.
		if (( aUseDialog & 1) > 0 ){
			ConfirmDialog confirmDialog = new ConfirmDialog(request);
			confirmFlow = new ConfirmFlow(request, confirmDialog);
			confirmFlow.showAndWait();
			// A cancel leaves confirmed false, which becomes -9.
			if ( !confirmDialog.isConfirmed()){
				return -9;
			}
		}
		return 0;
	}

	private int postFeed(Activity request, String paramBundle){
		Logger.logDebug("feedMe json:" + paramBundle);
		result = 0; // 結果初期化
		// 結果Bundle
		Bundle params = new Bundle();
		result = FeedBundleParser.parseFeedJson(params, paramBundle);
		// A parse failure returns its code before any dialog is shown.
		if (result != 0){
			return result;
		}

		try{
			Logger.logDebug("Request start");
			// result stays 0 unless FeedCompleteListener records -9 for an error or an empty
			// result.
			request.runOnUiThread(new FeedRunnable(this,params));
			waiter = new ConditionFlag();
			waiter.waitForOpen();
			waiter = null;
		}catch (Exception e) {
			Logger.logErrorException("FacebookApiTicket activityToMine", e);
			result = -1;
		}

		Logger.logDebug("activityToMyFeed ret:" + result);

		return result;
	}

	public String getAppId() {
		Logger.logVerbose("FacebookApiTicket getAppId");
		String appid = null;

		try {
			int appidId = activity.getResources().getIdentifier("ggee_facebook_id", "string", activity.getPackageName());
			if (appidId != 0) {
				appid = activity.getString(appidId);
			}

			if (appid != null) {
				// Drops the first three characters, so a resource value of "abc123" gives "123"; a
				// missing resource gives null.
				appid = appid.substring(3);
			}
		} catch (Exception e) {
		}
		return appid;
	}

	@Override
	public int facebookFeedMe(Activity request, String paramBundle, int aUseDialog) {

		Logger.logVerbose("FacebookApiTicket facebookFeedMe json: " + paramBundle + " isDialog: " + aUseDialog);
		// Set before openSession, because getAppId and FeedRunnable read this field.
		activity = request;

		int ret = 0;
		try {
			if( Build.VERSION.SDK_INT <= 7 ) {
				return -2;
			}

			ret = openSession(request);
			if( ret != 0 ) {
				AnalyticsHub.trackPageView2("facebook/loginfail"); // GA
				return ret;
			}

			ret = showConfDialog(request, aUseDialog);
			if( ret != 0 ) {
				return ret;
			}

			ret = postFeed(request, paramBundle);
			if( ret != 0 ) {
				return ret;
			}
			AnalyticsHub.trackPageView2("facebook/share");
			ret = 0;
			return ret;

		} catch (Exception e) {
			Logger.logErrorException("socialFacebookActivity error", e);
			ret = -1;
		}
		return ret;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logVerbose("FacebookApiTicket onActivityResult requestCode: " + requestCode);
		try {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(activity, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Logger.logErrorException("onActivityResult error", e);
		}
	}

	/**
	 * Instance initializers run before the constructor body, so this callback exists before any
	 * session request uses it.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback(this);

}
