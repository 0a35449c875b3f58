// Stand-in for the platform's business exception: unchecked, its message is shown to the user.
package com.zk.common.exception;

public class ZKBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ZKBusinessException(String message) {
		super(message);
	}

	/** code: the reply code ("400", "500"), which nobody reads back. */
	public ZKBusinessException(String code, String message) {
		super(message);
	}

	public ZKBusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZKBusinessException(Throwable cause) {
		super(cause);
	}
}
