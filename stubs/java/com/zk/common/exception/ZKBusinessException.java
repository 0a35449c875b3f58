// Stand-in for the platform's business exception: unchecked, its message is shown to the user.
package com.zk.common.exception;

public class ZKBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The error reply's code ("400", "500"). */
	private String code = "500";

	public ZKBusinessException(String message) {
		super(message);
	}

	public ZKBusinessException(String code, String message) {
		super(message);
		this.code = code;
	}

	public ZKBusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZKBusinessException(Throwable cause) {
		super(cause);
	}

	public String getCode() {
		return code;
	}
}
