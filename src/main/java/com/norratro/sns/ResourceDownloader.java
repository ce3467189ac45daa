/*
 * Downloads one URL through HttpConnection and, on HTTP 200, writes the body to a private app file
 * while keeping the ETag and Expires headers for the caller. prepareRequest must run first: it
 * checks the URL, then builds, configures and opens the connection. executeRequest runs that
 * connection and maps the status code to an ApiResult2, and runRequest just calls executeRequest.
 */
package com.norratro.sns;

import android.content.Context;

import com.norratro.billing.ApiRequest;
import com.norratro.billing.ApiResult2;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * リソースをダウンロードしてファイルに保存するタスク
 */
public class ResourceDownloader extends ApiRequest {
	private String fileName = null;
	private String mUrl = null;
	private Context mContext = null;
	/**
	 * Stays -1 until executeRequest reads a status.
	 */
	private int mHttpResponseCode = -1;
	/**
	 * Set only on a 200 response; any other code leaves the earlier value in place.
	 */
	private String etag = "";
	private String expires = "";
	private HttpConnection mHttp = null;

	/**
	 * コンストラクタ
	 * @param context 呼び出し元のコンテキスト
	 * @param url アクセスするURL
	 * @param fileName ファイル名
	 */
	public ResourceDownloader(Context context, String url, String fileName) {
		// スーパークラスのコンストラクタを呼ぶ
		super(context, url, "");

		this.mContext = context;
		this.mUrl = url;
		this.fileName = fileName;
	}

	/**
	 * 結果からETagを取得する。
	 * @return HTTPヘッダから取得したETag
	 */
	public String getEtag() {
		return etag;
	}

	/**
	 * POSTのキーと値を追加する
	 * @param key POSTキー
	 * @param value POST値
	 * @return エラーが発生した場合false
	 */
	@Override
	public boolean addIntParam(String key, int value) {
		// Returns false before prepareRequest has created the connection, or when a setter returns
		// nonzero; if the key fails, the value is never set.
		return (mHttp != null) &&
		 ((mHttp.setPostKey(key) == 0) &&
		 (mHttp.setPostValue(Integer.toString(value)) == 0));
	}

	/**
	 * 結果から有効期限を取得する。
	 * @return HTTPヘッダから取得した有効期限
	 */
	public String getExpires() {
		return expires;
	}

	@Override
	public ApiResult2 prepareRequest() {
		ApiResult2 ret = ApiResult2.RESULT_OK;
		// A null or empty URL yields PARAMETER_ERROR without creating a connection.
		if (null == mUrl || 0 == mUrl.length()) {
			// URL文字列が間違っていた
			ret = ApiResult2.PARAMETER_ERROR;
		} else {
			mHttp = new HttpConnection(0);
			mHttp.setContext(mContext);
			mHttp.setTag(-1);
			mHttp.setContext(mContext);
			mHttp.setTimeouts(5000, 10000);
			setHttpClient(mHttp);

			// A nonzero result from opening the connection is also reported as PARAMETER_ERROR.
			if (0 != mHttp.openConnection2(
					/* URL */ mUrl,
					0,
					2,
					0)) {
				ret = ApiResult2.PARAMETER_ERROR;
			}
		}
		return ret;
	}

	@Override
	public ApiResult2 executeRequest() {
		Logger.logDebug("runHttpRequest()");
		ApiResult2 ret = ApiResult2.RESULT_OK;

		// Needs the connection created by a successful prepareRequest.
		mHttp.execute();
		mHttpResponseCode = mHttp.getResponseCode();
		Logger.logDebug("mHttpResponseCode:" + mHttpResponseCode);
		if (HttpURLConnection.HTTP_OK == mHttpResponseCode) {
			etag = mHttp.getHeader("ETag");
			expires = mHttp.getHeader("Expires");
			Logger.logDebug("ETag:" + etag + " Expires:" + expires);

			// ファイル書き込み実行
			FileOutputStream fos = null;
			try {
				fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
				// Copies the body chunk by chunk: each pass writes the current buffer and reads
				// the next, stopping when the read size is 0 or less.
				while (0 < mHttp.getReadSize()) {

					byte[] buf = mHttp.getBody();
					fos.write(buf);
					mHttp.readNextBody();
				}
			} catch (FileNotFoundException e) {
				Logger.logDebug("FileNotFoundException");
				ret = ApiResult2.FILE_IO_ERROR;
			} catch (IOException e) {
				Logger.logDebug("IOException");
				ret = ApiResult2.FILE_IO_ERROR;
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.logDebug("IOException");
						// A failed close sets FILE_IO_ERROR even if the writes succeeded.
						ret = ApiResult2.FILE_IO_ERROR;
					}
				}
			}
		} else {
			// 304 gives HTTP_304_NOT_MODIFIED, 404 gives HTTP_CLIENT_ERROR (400 to 499), 503 gives
			// HTTP_SERVER_ERROR (500 to 599), and 201 or 302 gives HTTP_OTHER_RESPONSE_CODE.
			if (HttpURLConnection.HTTP_NOT_MODIFIED == mHttpResponseCode) {

				ret = ApiResult2.HTTP_304_NOT_MODIFIED;
			} else if (HttpURLConnection.HTTP_BAD_REQUEST <= mHttpResponseCode
					&& HttpURLConnection.HTTP_INTERNAL_ERROR > mHttpResponseCode) {
				// 4xx系レスポンスコード
				ret = ApiResult2.HTTP_CLIENT_ERROR;
			} else if (HttpURLConnection.HTTP_INTERNAL_ERROR <= mHttpResponseCode
					&& 600 > mHttpResponseCode) {
				// 5xx系レスポンスコード
				ret = ApiResult2.HTTP_SERVER_ERROR;
			} else {
				ret = ApiResult2.HTTP_OTHER_RESPONSE_CODE;
			}
		}

		return (ret);
	}

	/**
	 * Runs only the execute step; prepareRequest must already have been called.
	 */
	protected ApiResult2 runRequest() {
		Logger.logDebug("run()");
		return executeRequest();
	}
}
