// Stand-in for the platform's bean copy helper: only the member the pers module's business layer calls.
package com.zk.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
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
}
