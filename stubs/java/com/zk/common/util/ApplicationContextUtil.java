// Stand-in for the platform's static access to the Spring context, its localized texts and the servlet context.
package com.zk.common.util;

import javax.servlet.ServletContext;

import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import com.opensymphony.xwork2.ActionContext;

/**
 * Also a (no-op) bean factory post-processor: Spring creates those before any other bean, so the context is here
 * for field initializers and static initializers of the module's beans.
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

	private static ApplicationContext context;

	/**
	 * In a web application also sets the system property webapp.root (the web root, ending with a separator) and puts
	 * the bundles' texts into the servlet context, as attributes named by their keys.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
		if (applicationContext instanceof WebApplicationContext) {
			System.setProperty("webapp.root", ClassUtil.getRootPath());
			ServletContext servletContext = ((WebApplicationContext) applicationContext).getServletContext();
			for (String key : PageUtil.keys()) {
				servletContext.setAttribute(key, getValue(key));
			}
		}
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	/** The localized text of a bare i18n key (no ${}); the key itself when no bundle has it. */
	public static String getValue(String key) {
		return PageUtil.i18n("${" + key + "}");
	}

	/** The servlet context of the current Struts request, else that of the web application, else null. */
	public static ServletContext getApplication() {
		if (ActionContext.getContext() != null && ServletActionContext.getServletContext() != null) {
			return ServletActionContext.getServletContext();
		}
		return context instanceof WebApplicationContext ? ((WebApplicationContext) context).getServletContext() : null;
	}
}
