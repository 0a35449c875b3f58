// Stand-in for the platform's bean helpers: only the members the pers module calls.
package com.zk.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;

public class BeanUtils {

	/**
	 * Copies each readable property of orig into the writable property of the same name and a fitting type of
	 * dest, through dest's setter; null values are skipped, so dest keeps its own defaults.
	 */
	public static void copyProperties(Object dest, Object orig) throws Exception {
		for (PropertyDescriptor source : Introspector.getBeanInfo(orig.getClass()).getPropertyDescriptors()) {
			Method getter = source.getReadMethod();
			if (getter == null) {
				continue;
			}
			for (PropertyDescriptor target : Introspector.getBeanInfo(dest.getClass()).getPropertyDescriptors()) {
				Method setter = target.getWriteMethod();
				if (setter != null && target.getName().equals(source.getName())) {
					Object value = getter.invoke(orig);
					if (value != null && ClassUtils.isAssignable(value.getClass(), setter.getParameterTypes()[0])) {
						setter.invoke(dest, value);
					}
				}
			}
		}
	}

	/** Sets the field fieldName (declared by obj's class or a superclass, even private) to value. */
	public static void forceSetProperty(Object obj, String fieldName, Object value) throws Exception {
		for (Class<?> type = obj.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(obj, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
