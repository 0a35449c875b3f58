// Stand-in for the platform's signed-in principal: the id of the signed-in user.
package com.zk.auth.shiro;

public class ShiroUser {

	private final Object id;

	public ShiroUser(Object id) {
		this.id = id;
	}

	public Object getId() {
		return id;
	}
}
