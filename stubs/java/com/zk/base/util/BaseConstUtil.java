// Stand-in for the platform's base constants: the result of sending a mail (BaseMail.ret).
package com.zk.base.util;

public class BaseConstUtil {

	public static final Short SEND_SUCCESS = 1;

	public static final Short SEND_FAILED = 0;
}
