package com.zendania.dataprovider;

/**
 * The "registerUserInfo" answer (status 2004): the user as the server keeps it.
 */
public class UserInfoVO extends ResponseResult {

	public String userid;

	public String password;

	public String sipDomain;

	public String nickname;

	public String getUserid() {
		return userid;
	}

	public String getPassword() {
		return password;
	}

	public String getSipDomain() {
		return sipDomain;
	}
}
