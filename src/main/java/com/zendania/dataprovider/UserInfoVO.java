/*
 * Parsed sign-up answer extending ResponseResult with the user's credentials, SIP domain, profile
 * and avatar URLs. Only the id, password and SIP domain have getters; the other fields are read as
 * public fields.
 */
package com.zendania.dataprovider;

/**
 * The "registerUserInfo" answer (status 2004): the user as the server keeps it.
 */
public class UserInfoVO extends ResponseResult {

	public String userid;

	public String password;

	public String sipDomain;

	public String nickname;

	/** "1" male, "2" female. */
	public String sex;

	public String district;

	/** Avatar URLs (big, middle, small); absent when none was uploaded. */
	public String avatar;

	public String avatarMiddle;

	public String avatarSmall;

	/** The user's session key, given by the server when the user was created. */
	public String sessionkey;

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
