<%@ page contentType="text/html;charset=UTF-8" import="java.util.Map,com.zk.common.bean.IModuleMenu,org.springframework.web.context.support.WebApplicationContextUtils"%>
<%-- Start page: the links of the module menus (IModuleMenu beans of the Spring root context). --%>
<html><head><title>pers</title></head><body>
<h3>Menu</h3>
<ul>
<%
	for (IModuleMenu menu : WebApplicationContextUtils.getRequiredWebApplicationContext(application).getBeansOfType(IModuleMenu.class).values()) {
		for (Map.Entry<String, String> link : menu.getModuleMenus().entries()) {
%>
<li><%= link.getKey() %>: <a href="<%= link.getValue() %>"><%= link.getValue() %></a></li>
<%
		}
	}
%>
</ul>
</body></html>
