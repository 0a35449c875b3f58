// Stand-in for the platform's cross-module calls: methods of other modules' Spring beans, looked up by name.
package com.zk.base.util;

import java.lang.reflect.Field;

import com.zk.common.util.ApplicationContextUtil;

public class InvokeUtil {

	/**
	 * Calls methodName on the bean beanName of another module and returns its result; null when no such bean exists
	 * (the other business modules are not installed). paramTypes/args null mean no argument.
	 */
	public static Object invokeObjMethod(String beanName, String methodName, Class[] paramTypes, Object[] args, boolean flag) {
		if (!ApplicationContextUtil.getContext().containsBean(beanName)) {
			return null;
		}
		Object bean = ApplicationContextUtil.getContext().getBean(beanName);
		try {
			return bean.getClass().getMethod(methodName, paramTypes == null ? new Class[0] : paramTypes).invoke(bean,
					args == null ? new Object[0] : args);
		} catch (Exception e) {
			throw new IllegalStateException(beanName + "." + methodName, e);
		}
	}

	/** The value of the field declared by obj's class. */
	public static Object getFieldValue(Object obj, String field) throws Exception {
		return readField(obj.getClass().getDeclaredField(field), obj);
	}

	/** The value of the field declared by the superclass of obj's class. */
	public static Object getPareFieldValue(Object obj, String field) throws Exception {
		return readField(obj.getClass().getSuperclass().getDeclaredField(field), obj);
	}

	private static Object readField(Field field, Object obj) throws IllegalAccessException {
		field.setAccessible(true);
		return field.get(obj);
	}
}
