// Stand-in for the platform's audit marker naming the object an action class operates on (read by the platform's logging AOP, absent here).
package com.zk.common.aop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogOperateObject {

	String value();
}
