// Stand-in for the platform's Struts action base: request/response of the current request and the JSON/text replies.
package com.zk.common.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.opensymphony.xwork2.ActionContext;
import com.zk.common.util.PageUtil;

public class BaseAction {

	/** The current request, its parameter map writable (callers put parameters for later steps); null outside Struts. */
	protected HttpServletRequest request;

	protected HttpServletResponse response;

	/** Reply code: "ok", "400", "500". */
	protected String retStr = "ok";

	/** Reply message, often "${key}". */
	protected String msgStr;

	protected Object dataObj;

	public BaseAction() {
		if (ActionContext.getContext() != null && ServletActionContext.getRequest() != null) {
			request = new ParameterRequest(ServletActionContext.getRequest());
			response = ServletActionContext.getResponse();
		}
	}

	/** Writes {"ret":ret,"msg":msg} with the ${key}s of msg replaced. */
	public void writerRetResult(String ret, String msg) {
		writerRetData(ret, msg, null);
	}

	/** Writes true or false. */
	public void writerRetResult(boolean flag) {
		printWriter(flag);
	}

	/** Writes {"ret":ret,"msg":msg,"data":data} with the ${key}s of msg replaced; no "data" when data is null. */
	public void writerRetData(String ret, String msg, Object data) {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", ret);
			json.put("msg", msg == null ? "" : PageUtil.i18n(msg));
			json.put("data", data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		response.setContentType("application/json;charset=UTF-8");
		getPrintWriter().write(json.toString());
	}

	/** Writes content.toString(). */
	public void printWriter(Object content) {
		getPrintWriter().write(String.valueOf(content));
	}

	/** The response's writer in UTF-8 (text/html unless a content type is set). */
	public PrintWriter getPrintWriter() {
		if (response.getContentType() == null) {
			response.setContentType("text/html;charset=UTF-8");
		}
		response.setCharacterEncoding("UTF-8");
		try {
			return response.getWriter();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The request with a writable copy of its parameter map, which the parameter getters read. */
	private static class ParameterRequest extends HttpServletRequestWrapper {

		private final Map<String, String[]> parameters;

		ParameterRequest(HttpServletRequest request) {
			super(request);
			parameters = new HashMap<String, String[]>(request.getParameterMap());
		}

		@Override
		public Map<String, String[]> getParameterMap() {
			return parameters;
		}

		@Override
		public String getParameter(String name) {
			String[] values = parameters.get(name);
			return values == null || values.length == 0 ? null : values[0];
		}

		@Override
		public String[] getParameterValues(String name) {
			return parameters.get(name);
		}

		@Override
		public Enumeration<String> getParameterNames() {
			return Collections.enumeration(parameters.keySet());
		}
	}
}
