// Stand-in for the platform's sign-in credential: the stored password of a user, compared with the one given.
package com.zk.auth.shiro.credential;

public abstract class AbstractCredential {

	private Integer id;
	private String userName;
	private String password;
	private String realName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}
}
