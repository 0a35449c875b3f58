// Stand-in for the platform's business error handling: a ZKBusinessException from an action becomes the reply {"ret":code,"msg":message}.
package com.zk.common.web;

import org.apache.log4j.Logger;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.exception.ZKBusinessException;

public class BusinessExceptionInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(BusinessExceptionInterceptor.class);

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		try {
			return invocation.invoke();
		} catch (Exception e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof ZKBusinessException)) {
				cause = cause.getCause();
			}
			if (cause == null || !(invocation.getAction() instanceof BaseAction)) {
				throw e;
			}
			logger.info("business error: " + cause.getMessage());
			((BaseAction) invocation.getAction()).writerRetResult(((ZKBusinessException) cause).getCode(), cause.getMessage());
			return null;
		}
	}
}
