// Stand-in for the platform's licence gate of an action class: its opName operations need the licence licenseCode.
package com.zk.auth.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthLicenseFilterOperateAnnotation {

	String opName();

	String licenseCode();
}
