<%@ page contentType="text/html;charset=UTF-8" import="org.apache.commons.lang3.StringEscapeUtils,org.apache.commons.lang3.StringUtils"%><html><body><h3>Password reset mail</h3>
<p>result: ${result}</p>
<p>message: ${message}</p>
<p>sent to: <%= StringEscapeUtils.escapeHtml4(StringUtils.defaultString((String) request.getAttribute("showMail"))) %></p>
<p>mailbox: <%= StringEscapeUtils.escapeHtml4(StringUtils.defaultString((String) request.getAttribute("mail"))) %></p>
</body></html>
