// Stand-in for the platform's licence filter of operations: refuses the operation an action class's @AuthLicenseFilterOperateAnnotation names while its licence is missing.
package com.zk.auth.aop;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ClassUtils;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.util.PageUtil;

/**
 * An action method belongs to the operation opName when its name contains opName (getCardPrint for "cardPrint") or
 * when the view it opens is named after opName (the result "cardPrinting"). Without the licence licenseCode (neither
 * licensed nor on trial) such a call is refused with a ZKBusinessException, which the business error interceptor
 * around this one turns into the reply; the view is then not rendered.
 */
public class AuthLicenseFilterInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		final AuthLicenseFilterOperateAnnotation filter = AnnotationUtils.findAnnotation(
				ClassUtils.getUserClass(invocation.getAction().getClass()), AuthLicenseFilterOperateAnnotation.class);
		if (filter == null || LicenseUtil.getLicenseContext().getLicenseModule(filter.licenseCode()).licenseAvaiable()
				|| LicenseUtil.getTrialControlCount(filter.licenseCode()) > 0) {
			return invocation.invoke();
		}
		final String operation = filter.opName().toLowerCase();
		if (invocation.getProxy().getMethod().toLowerCase().contains(operation)) {
			throw refusal(filter);
		}
		invocation.addPreResultListener((actionInvocation, resultCode) -> {
			if (resultCode != null && resultCode.toLowerCase().startsWith(operation)) {
				throw refusal(filter);
			}
		});
		return invocation.invoke();
	}

	private static ZKBusinessException refusal(AuthLicenseFilterOperateAnnotation filter) {
		return new ZKBusinessException(String.format(PageUtil.i18n("${common_license_operateNotLicensed}"), filter.opName(),
				filter.licenseCode()));
	}
}
