/*
 * Holds one saved account; DbHelper maps its fields by name to the columns of the Rec_T_Users
 * table.
 */
package com.pelveno.software.db;

public class Rec_T_Users {
	/**
	 * Stays -1 until searchDesc fills it from the database; save leaves it out so SQLite assigns
	 * it.
	 */
	protected int id = -1;	//主键
	protected String userCode = "";	//登录帐号
	protected String userPwd = "";	//登录密码

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
