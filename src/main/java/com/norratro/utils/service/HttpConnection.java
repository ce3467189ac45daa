/*
 * Wraps one HttpURLConnection request whose URL, body and headers are built from ServiceParams,
 * and reads the response body in chunks of up to 4096 bytes. A caller constructs it with a mode,
 * sets context and timeouts, and calls openConnection2 to build the connection. It may then add
 * headers, a tag and POST pairs, and calls execute. execute sends the request with retries,
 * records headers and cookies, and reads the first chunk. Later chunks come from readNextBody, and
 * getBody and getReadSize expose the latest one. With a nonzero mode each chunk and the end of the
 * body are also passed to mListener when it is set.
 */
package com.norratro.utils.service;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnection {
	private HttpURLConnection mHttp;
	private String mUrl;
	private boolean mConnected;
	private DataOutputStream mPostWriter;
	/**
	 * All response headers as "Key: value\r\n" lines, filled once by parseHeaders and returned
	 * whole by getHeader("").
	 */
	private String mHeaderData;
	/**
	 * Method code chosen in openConnection2: 0 GET, 1 HEAD, 2 POST; the POST setters refuse any
	 * other value.
	 */
	private int mReqeustMethod;
	private boolean mDebug = false;
	private InputStream mBodyStream;
	/**
	 * Number of valid bytes at the start of mBody after the last read; getBody copies exactly this
	 * many.
	 */
	private int mReadSize;
	private byte[] mBody;
	/**
	 * Form-encoded request body; when non-empty, connectWithRetry writes it through the output
	 * stream instead of calling connect.
	 */
	private String mPostData;
	private String mKey;
	private Context mContext;
	private int mConnectTimeout;
	private int mReadTimeout;
	private boolean mUseCookie;
	private ChunkListener mListener;
	private int mResponseCode;
	private int mTag;
	/**
	 * Zero means callers poll without listener callbacks and only retry when mTag is nonzero;
	 * other values enable callbacks and retries and skip the process check.
	 */
	private int mMode;
	private boolean mClosed;
	/**
	 * Retry count given to openConnection2, passed through to the listener and to the reconnects.
	 */
	private int mRetry;

	/**
	 * resetState runs first because it clears mMode to 0; the mode is assigned afterwards so it
	 * survives.
	 */
	public HttpConnection(int mode) {
		resetState();
		mMode = mode;
	}

	/**
	 * Appends key=value to mPostData, joining pairs with '&'; only the value is URL-encoded.
	 * Example: on an empty body, ("a", "x y") gives "a=x+y", and then ("b", "1") gives
	 * "a=x+y&b=1". Returns 0, or -18 when encoding throws.
	 */
	private int appendPostData(String key, String data) {
		if (mDebug)
			Logger.logNoop("SetPostData");
		String appendString;
		if (mPostData.length() != 0) {
			appendString = "&" + key;
		} else {
			appendString = key;
		}
		appendString += "=";
		mPostData += appendString;

		try {
			data = URLEncoder.encode(data, "UTF-8");
			mPostData += data;
		} catch (Exception e) {
			Logger.logInfo("********** SetPostData[" + e.toString() + "]");
			return -18;
		}

		return 0;
	}

	/**
	 * Sends the request up to cntRetry times and stops at the first attempt that yields a response
	 * code. On failure it either stops at once (mode 0 with tag 0) or rebuilds the connection
	 * after a 300 ms pause. On success it stores the response code and body stream and returns
	 * true. Returns false when either step throws.
	 */
	private boolean connectWithRetry(int cntRetry) {
		try {
			if (mDebug)
				Logger.logNoop("HTTP Request");
			while (cntRetry > 0) {
				try {
					if (mPostData.length() != 0) {
						if (mDebug)
							Logger.logNoop("POST mPostRequest:" + mPostData);
						// Opening the output stream makes the connection and sends the body, so no
						// separate connect call is needed for POST.
						mPostWriter = new DataOutputStream(mHttp.getOutputStream());
						mPostWriter.writeBytes(mPostData);
						mPostWriter.flush();
						mPostWriter.close();
					} else {
						if (mDebug)
							Logger.logPlaceholder("GET");
						mHttp.connect();
					}

					if (mHttp.getResponseCode() != -1) {
						Logger.logPlaceholder("url:" + mUrl + " query:" + mPostData
								+ " response:" + mHttp.getResponseCode());
						break;
					}
				} catch (Exception e) {
					Logger.logPlaceholder("***************** Connect exception**************** e:" + e);
				}

				// In mode 0 an untagged request gets only one attempt; the loop leaves with
				// whatever connection state it has.
				if ((mMode == 0
						&& mTag == 0)) {
					break;
				}

				if (mDebug)
					Logger.logNoop("***************** Connect error**************** cntRetry:" + cntRetry);
				mHttp.disconnect();
				mHttp = null;
				Thread.sleep(300);
				// mUrl is already set, so openConnection2 skips URL building and reuses it.
				// mPostData is kept, so the next attempt sends the same body.
				openConnection2(mUrl, 0, mReqeustMethod, mRetry);
				cntRetry--;
			}

			mResponseCode = mHttp.getResponseCode();
			// HttpURLConnection.getInputStream throws for error statuses, so then mBodyStream
			// stays unset and false is returned, while mResponseCode already holds the status.
			mBodyStream = mHttp.getInputStream();

			if (mDebug)
				Logger.logNoop("connect end");
			return true;
		} catch(IOException e) {
			Logger.logInfo("********** connect IOException error[" + e.toString() + "]");
		} catch(Exception e3) {
			Logger.logInfo("********** connect Exception error["
					+ e3.toString() + "]");
		}
		return false;
	}

	/**
	 * Copies the response headers into mHeaderData and, when cookies are enabled, stores each
	 * Set-Cookie value in CookieManager and CookieStore. Runs only while mHeaderData is empty, so
	 * a second call does nothing. Returns -1 when there is no connection or an unexpected error;
	 * an IllegalStateException returns 0.
	 */
	private int parseHeaders() {
		try {
			if (mDebug)
				Logger.logNoop("makeHeader start");
			if (mHttp == null) {
				Logger.logNoop("********** makeHeader error mHttp = null");
				return -1;
			}
			if (!mHeaderData.equals("")) {
				Logger.logNoop("********** makeHeader not equals");
				return 0;
			}
			int cntHdr = 0;
			// Walks header indexes until both key and value are null. An entry with a null key but
			// a value, such as HttpURLConnection's status line at index 0, is skipped without
			// ending the loop.
			while (true) {
				String hdrKey = mHttp.getHeaderFieldKey(cntHdr);
				String hdrVal = mHttp.getHeaderField(cntHdr);

				if (hdrKey == null) {
					if (hdrVal == null)
						break;
				}else {
					mHeaderData += hdrKey;
					mHeaderData += ": ";
					mHeaderData += hdrVal;
					mHeaderData += "\r\n";
					if (mDebug)
						Logger.logNoop("hdrKey:" + hdrKey + " hdrVal:" + hdrVal);
					if (mUseCookie){
						if (hdrKey.equalsIgnoreCase("set-cookie")) {
							CookieManager cm = CookieManager.getInstance();
							cm.setCookie(mUrl, hdrVal);

							//cookie永続化
							CookieStore.saveCookie(getContext(), hdrVal);
						}
						// Synchronizes the cookie store after every header, not only after
						// Set-Cookie ones.
						CookieSyncManager.getInstance().sync();
					}
				}
				cntHdr++;
			}
		} catch(IllegalStateException e) {
			Logger.logInfo("********** makeHeader IllegalStateException error[" + e.toString() + "]");
			return 0;
		} catch(Exception e2) {
			Logger.logInfo("********** makeHeader IOException error[" + e2.toString() + "]");
			return -1;
		}

		if (mDebug)
			Logger.logNoop("mHeaderData:" + mHeaderData);
		return 0;
	}

	/**
	 * メインプロセスかどうかのチェック
	 */
	@SuppressWarnings("deprecation")
	private boolean isMainProcess() {
		// Stays false if anything below throws. For example, with mode 0 and no context set,
		// getSystemService fails, so openConnection2 disables CookieManager use.
		boolean ret=false;
		try{
			Context context = getContext();
			// Nonzero modes count as the main process without checking.
			if(mMode != 0){
				return true;
			}
			int pid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
			for(int cntProc=0;cntProc<list.size();cntProc++){
				if(list.get(cntProc).pid == pid){
					//メインプロセス名は":"を含まない
					if(list.get(cntProc).processName.indexOf(':') == -1){
						ret=true;
					}
					break;
				}
			}
		}catch(Exception e){
			Logger.logInfo("checkMainProcess error:"+ e.toString());
		}
		Logger.logPlaceholder("checkMainProcess ret:"+ret);
		return ret;
	}

	/**
	 * Defaults: 10 s connect and 35 s read timeouts, a 4096-byte read buffer, cookies on, no
	 * context or listener.
	 */
	private void resetState() {
		mMode = 0;
		mTag = 0;
		mClosed = false;
		mConnected = false;
		mHttp = null;
		mPostWriter = null;
		mHeaderData = "";
		mPostData = "";
		mBody = new byte[4096];
		mContext = null;
		mConnectTimeout = 10000;
		mReadTimeout = 35000;
		mUseCookie = true;
		mListener = null;
	}

	/**
	 * For HTTPS, puts back HttpsURLConnection's default socket factory and hostname verifier on
	 * this connection. Any exception leaves the connection unchanged.
	 */
	private void useDefaultTlsSettings() {
		if (mHttp instanceof HttpsURLConnection) {
			HttpsURLConnection httpsCon = (HttpsURLConnection) mHttp;

			try {
				httpsCon.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
				httpsCon.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			} catch (Exception e) {
				return;
			}
		}
	}

	private Context getContext() {
		return mContext;
	}

	public int setTag(int tag) {
		mTag = tag;
		return 0;
	}

	public int addHeader(String header) {
		try {
			if (mDebug) Logger.logNoop("addHeader header:" + header);
			if (mHttp == null) {
				return -17;
			}

			String dat[] = header.split(":");
			if (dat.length == 2) {
				mHttp.setRequestProperty(dat[0], dat[1]);
				return 0;
			}
		} catch (Exception e) {
			Logger.logInfo("********** addHeader error[" + e.toString() + "]");
			return -18;
		}
		return -17;
	}

	/**
	 * Builds mUrl only on the first call, while mUrl is null, then opens a new connection with the
	 * method, user agent, timeouts and cookie header. Returns 0 on success, -17 for a URL not
	 * starting with "http", -25 for a null connection and -18 on exceptions. Timeouts must be set
	 * before this call because they are applied here.
	 */
	public int openConnection2(String url, int arg1, int method, int retryCnt) {
		try {
			if (mDebug)
				Logger.logNoop("ConnectUrl:" + url + " method:" + method);
			mRetry = retryCnt;
			if (url.startsWith("http")) {
				mReqeustMethod = method;
				if (mUrl == null) {
					//メインプロセス以外ならクッキー連携を行わない
					mUseCookie = isMainProcess();

					if (url.lastIndexOf('?') == -1) {
						url += "?";
					} else {
						url += "&";
					}
					url += ServiceParams.getHashImei() + "&"
							+ ServiceParams.getHashImsi();
					if (mDebug)
						Logger.logNoop("Added URL Query:" + url);
					if(url.lastIndexOf('?') == -1) {
						mUrl = url;
					} else {
						// The base keeps everything before the last '?'. The query part starts
						// with '?', so the first pair is re-added as "?x=1" and the '?' survives.
						mUrl = url.substring(0, url.lastIndexOf('?'));
						String query = url.substring(url.lastIndexOf('?'));
						String queryDat[] = query.split("&");
						for (int i=0; i<queryDat.length; ++i) {
							String param[] = queryDat[i].split("=");
							// Each value is URL-encoded; pairs without exactly one '=' are
							// dropped.
							if (param.length == 2) {
								mUrl += param[0];
								mUrl += "=";
								mUrl += URLEncoder.encode(param[1], "UTF-8");
								if(i != queryDat.length - 1) {
									mUrl += "&";
								}
							}
						}
					}

					// For POST the default query becomes the start of the body, so later
					// setPostValue pairs follow it after '&'. Other methods get it in the URL.
					if (method == 2) {
						mPostData += ServiceParams.getDefaultQuery();
					} else {
						mUrl += "&" + ServiceParams.getDefaultQuery();
					}
				}
				if (mDebug)
					Logger.logNoop("mUrl:" + mUrl);
				mHttp = (HttpURLConnection) new URL(mUrl).openConnection();
				if (mHttp == null) {
					return -25;
				}

				// Default TLS settings are applied only when ServiceParams.isChannelMatch returns
				// false.
				if (!ServiceParams.isChannelMatch()) useDefaultTlsSettings();

				// Codes other than 0, 1 and 2 leave HttpURLConnection's default method, GET.
				switch (method) {
				case 0:
					mHttp.setRequestMethod("GET");
					break;
				case 1:
					mHttp.setRequestMethod("HEAD");
					break;
				case 2:
					mHttp.setRequestMethod("POST");
					mHttp.setDoOutput(true);
					break;
				}
				mHttp.setUseCaches(false);
				String userAgent = ServiceParams.getUserAgent();
				mHttp.setRequestProperty("USER-AGENT", userAgent);
				mHttp.setConnectTimeout(mConnectTimeout);
				mHttp.setReadTimeout(mReadTimeout);
				// Outside the main process CookieManager is not used; instead a value read from
				// preferences is sent as the cookie, and only over HTTPS.
				if (!mUseCookie) {
					if(mHttp instanceof HttpsURLConnection){
						String lsik = PrefReader.read(getContext(),"local_lsik","YOUR_SECRET_KEY_");
						//ローカルに仮ＩＤが存在していたらCookieで送信
						if(lsik.length() > 0){
							mHttp.setRequestProperty("Cookie", lsik);
						}
					}
				} else {
					try {
						CookieManager cm = CookieManager.getInstance();
						if(cm.getCookie(mUrl) != null){
							cm.setAcceptCookie(true);
							mHttp.setRequestProperty("Cookie", cm.getCookie(mUrl));
						}

					} catch(IllegalStateException e) {
						Logger.logInfo("********** init cookie sync error[" + e.toString() + "]");
					}
				}
				return 0;
			} else {
				return -17;
			}
		} catch(IOException e) {
			Logger.logInfo("********** init error[" +e.toString() + "]");
			if (mHttp != null) {
				Logger.logInfo("********** mHttp:" + mHttp.toString());
			}
			if (mUrl != null) {
				Logger.logInfo("********** mUrl:" + mUrl.toString());
			}
			return -18;
		} catch(Exception e2) {
			Logger.logInfo("********** init error[" +e2.toString() + "]");
			if (mHttp != null) {
				Logger.logInfo("********** mHttp:" + mHttp.toString());
			}
			if (mUrl != null) {
				Logger.logInfo("********** mUrl:" + mUrl.toString());
			}
			return -18;
		}
	}

	/**
	 * Runs the request once and reads the first body chunk. Failures go to the listener rather
	 * than to the caller: -18 when the read fails in a nonzero mode. When an exception escapes,
	 * the stored response code is passed if positive, otherwise -18.
	 */
	public void execute() {
		try {

			mResponseCode = 0;

			// The boolean result is ignored; a failed connection shows up later as a failed read.
			connectWithRetry(5);
			// Marks the object connected even after a failed attempt, so getHeader and
			// getResponseCode query the connection instead of returning their not-connected
			// values.
			mConnected = true;
			parseHeaders();

			mResponseCode = 0;
			mResponseCode = getResponseCode();
			if (readNextBody() == -1) {
				if (mMode != 0) {
					if (null != mListener) {
						mListener.onChunk(-18, 0, mTag, mRetry, mMode);
					}
				}
			}
		} catch(Exception e) {
			// NullPointerExceptions are not logged; they arise when no body stream was obtained.
			if (!(e instanceof NullPointerException)) {
				Logger.logInfo("********** connect Exception error["	+ e.toString() + "]");
			}
			if (null != mListener) {
				mListener.onChunk(mResponseCode > 0 ? mResponseCode : -18, 0, mTag, mRetry, mMode);
			}
		}
	}

	/**
	 * A zero argument keeps the current value, so setTimeouts(0, 60000) changes only the read
	 * timeout.
	 */
	public void setTimeouts(int connect, int read) {
		if (connect != 0) {
			mConnectTimeout = connect;
		}
		if (read != 0) {
			mReadTimeout = read;
		}
	}

	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Has no effect; cookie use is decided in openConnection2 from isMainProcess.
	 */
	public void setCookieEnabled(boolean use) {
		return;
	}

	/**
	 * Reads up to 4096 bytes into mBody and returns 0, or -1 after an exception with mReadSize set
	 * to 0. In a nonzero mode the listener receives the chunk size, or 0 once the stream ends. In
	 * mode 0 no listener is called and callers read getReadSize and getBody.
	 */
	public int readNextBody() {
		try {
			// read returns a negative count at end of stream, which closes the stream below.
			mReadSize = mBodyStream.read(mBody);
			if (mReadSize < 0) {
				// End of the body: closing the stream releases the connection.
				mBodyStream.close();
			}
			if (mMode != 0) {
				if (mReadSize > 0) {
					if (null != mListener) {
						mListener.onChunk(mResponseCode, mReadSize, mTag, mRetry, mMode);
					}
				} else {
					mReadSize = 0;
					if (mDebug)
						Logger.logNoop("getNextBody read size:" + mReadSize + " read end");
					if (null != mListener) {
						mListener.onChunk(mResponseCode, 0, mTag, mRetry, mMode);
					}
				}
			}

		} catch (Exception e) {
			if(!(e instanceof NullPointerException)){
			Logger.logInfo("********** getNextBody Exception error["	+ e.toString() + "]");
			}
			mReadSize = 0;
			return -1;
		}

		return 0;
	}

	/**
	 * Returns "KD_ENOTCONN" before execute and the whole header block for an empty key. Otherwise
	 * it returns the values of every header whose name matches case-insensitively, joined with no
	 * separator. Example: two Set-Cookie headers "a=1" and "b=2" give "a=1b=2".
	 */
	public String getHeader(String key) {
		if (!mConnected) {
			return "KD_ENOTCONN";
		}

		if (key.equals("")) {
			return mHeaderData;
		}

		String data = "";
		String headerKey;
		String headerData;
		int i = 0;
		while (true) {
			headerKey = mHttp.getHeaderFieldKey(i);
			headerData = mHttp.getHeaderField(i);
			if (headerKey == null) {
				if (headerData == null)
					break;
			}else {
				if (headerKey.equalsIgnoreCase(key)) {
					data += headerData;
				}
			}
			++i;
		}
		return data;
	}

	/**
	 * Returns -1 before execute, without a connection, or when the connection throws.
	 */
	public int getResponseCode() {
		if (mDebug)
			Logger.logNoop("getResponseCode start");
		int retCode = -1;
		if (!mConnected) {
			return retCode;
		}
		try {
			if (mHttp != null) {
				if (mDebug)
					Logger.logPlaceholder("mHttp.getResponseCode:" + mHttp.getResponseCode());
				retCode = mHttp.getResponseCode();
			}
		} catch (Exception e) {
			Logger.logInfo("********** getResponseCode Exception error["+ e.toString() + "]");
			return retCode;
		}
		return retCode;
	}

	/**
	 * Stores the key for the next setPostValue; it works only after openConnection2 chose POST,
	 * otherwise it returns -17.
	 */
	public int setPostKey(String key) {
		if (mDebug)
			Logger.logNoop("SetPostKey data:" + key);
		if (mReqeustMethod != 2) {
			return -17;
		}

		mKey = key;
		return 0;
	}

	/**
	 * Appends the stored key with this value. An empty value adds nothing, so that key is left out
	 * of the body.
	 */
	public int setPostValue(String data) {
		if (mDebug)
			Logger.logNoop("SetPostValue data:" + data);
		if (mReqeustMethod != 2) {
			return -17;
		}

		if (data.length() == 0) {
			Logger.logNoop("********** SetPostValue data 0 return");
			return 0;
		}

		appendPostData(mKey, data);
		return 0;
	}

	/**
	 * Returns a new array holding the first mReadSize bytes of the shared buffer, so it stays
	 * valid after the next read.
	 */
	public byte[] getBody() {
		byte dat[] = new byte[mReadSize];
		for (int i=0; i<mReadSize; ++i) {
			dat[i] = mBody[i];
		}
		return dat;
	}

	public int getReadSize() {
		return mReadSize;
	}
}
