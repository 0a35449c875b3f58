package com.zk.pers.web;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.providers.XWorkConfigurationProvider;
import com.opensymphony.xwork2.inject.Container;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;
import com.opensymphony.xwork2.util.reflection.ReflectionContextState;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.web.BaseAction;
import com.zk.pers.PersTestSupport;

/**
 * Runs an action method as Struts does for one request (bean!method.action): a mock request and response in the
 * ActionContext, the prototype action bean from Spring, the parameters bound by OGNL as the params interceptor binds
 * them, then the method; a ZKBusinessException becomes the reply {"ret":code,"msg":message} as in
 * BusinessExceptionInterceptor.
 */
public abstract class PersActionTestSupport extends PersTestSupport {

	/**
	 * Built once and shared by all tests in the JVM; container() guards its creation.
	 */
	private static Container container;

	@Autowired
	private ApplicationContext applicationContext;

	/** The web application; a test may replace it (e.g. with a real base directory) before calling. */
	protected MockServletContext servletContext = new MockServletContext();

	protected MockHttpServletRequest request;

	protected MockHttpServletResponse response;

	/** The action of the last call. */
	protected Object action;

	private static synchronized Container container() {
		if (container == null) {
			// XWork's own provider alone gives the value stack factory and the converters, with no
			// struts.xml.
			ConfigurationManager manager = new ConfigurationManager(Container.DEFAULT_NAME);
			manager.addContainerProvider(new XWorkConfigurationProvider());
			container = manager.getConfiguration().getContainer();
		}
		return container;
	}

	/**
	 * Calls bean!method with params as name/value pairs (a String value is a request parameter; another value, e.g. an
	 * uploaded File, is only bound to the action) and returns the result name.
	 */
	protected String result(String bean, String method, Object... params) throws Exception {
		// A fresh request and response each call, so attr, xls and the reply always see the last
		// call.
		request = new MockHttpServletRequest(servletContext);
		request.setRequestURI("/" + bean + "!" + method + ".action");
		response = new MockHttpServletResponse();
		// Params must come in pairs; an odd count fails with an index error.
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] instanceof String) {
				request.addParameter((String) params[i], (String) params[i + 1]);
			}
		}
		ValueStack stack = container().getInstance(ValueStackFactory.class).createValueStack();
		Map<String, Object> context = stack.getContext();
		// OGNL and type conversion look up the container through this key.
		context.put(ActionContext.CONTAINER, container());
		ActionContext.setContext(new ActionContext(context));
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(response);
		ServletActionContext.setServletContext(servletContext);
		// Fetched each call, so a prototype bean gives each call a new action.
		action = applicationContext.getBean(bean);
		// With the action on top of the stack, parameter names resolve to its properties.
		stack.push(action);
		// As the params interceptor: null paths such as persCard.cardNo are created, a name cannot
		// call methods, conversion errors are recorded.
		ReflectionContextState.setCreatingNullObjects(context, true);
		ReflectionContextState.setDenyMethodExecution(context, true);
		ReflectionContextState.setReportingConversionErrors(context, true);
		for (int i = 0; i < params.length; i += 2) {
			Object value = params[i + 1];
			// A String goes in as a one-element array, as a servlet parameter map holds it, so
			// conversion sees what a real request gives.
			stack.setParameter((String) params[i], value instanceof String ? new String[] { (String) value } : value);
		}
		// Cleared before the method runs, so OGNL use inside the action works without these flags.
		ReflectionContextState.clear(context);
		try {
			// Only a public method without arguments can be called.
			return (String) action.getClass().getMethod(method).invoke(action);
		} catch (InvocationTargetException e) {
			// The business exception may sit deeper in the cause chain.
			for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
				if (cause instanceof ZKBusinessException) {
					((BaseAction) action).writerRetResult(((ZKBusinessException) cause).getCode(), cause.getMessage());
					// Null stands for "reply already written".
					return null;
				}
			}
			// The action's own exception is rethrown so the test sees it; a cause that is no
			// Exception stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** Calls bean!method (see result) and returns the text written to the response. */
	protected String reply(String bean, String method, Object... params) throws Exception {
		result(bean, method, params);
		return response.getContentAsString();
	}

	/** Calls bean!method (see result) and returns the JSON object written to the response. */
	protected JSONObject json(String bean, String method, Object... params) throws Exception {
		return new JSONObject(reply(bean, method, params));
	}

	/** The first sheet of the XLS file the last call wrote. */
	protected HSSFSheet xls() throws IOException {
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
	}

	/** An attribute the last call put in the request. */
	protected Object attr(String name) {
		return request.getAttribute(name);
	}

	@After
	public void clearActionContext() {
		// The context is thread-bound; clearing it keeps it from reaching the next test.
		ActionContext.setContext(null);
	}
}
