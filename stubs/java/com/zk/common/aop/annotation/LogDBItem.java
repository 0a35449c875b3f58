// Stand-in for the platform's audit description of the rows an action method deletes (read by the platform's logging AOP, absent here).
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LogDBItem {

	/** Entity simple name, e.g. "PersPosition". */
	String entityClass();

	String[] entityFields();

	/** The request parameter holding the comma-separated ids. */
	String idsNameInReq() default "ids";
}
