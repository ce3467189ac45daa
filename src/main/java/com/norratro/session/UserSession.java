package com.norratro.session;

/**
 * The signed-in user of the account store (sdk types 16 and 18): its user number and the URL the
 * game starts with. Both are "" until LoginClient has logged in.
 */
public final class UserSession {
	/**
	 * Created with the class, so getInstance never returns null.
	 */
	private static UserSession instance = new UserSession();

	private String userNo = "";
	private String url = "";

	private UserSession() {
	}

	public static UserSession getInstance() {
		return instance;
	}

	public String getUserNo() {
		return userNo;
	}

	/**
	 * Package-private, so only classes in this package change the session.
	 */
	void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getUrl() {
		return url;
	}

	void setUrl(String url) {
		this.url = url;
	}
}
