<%@ page contentType="text/html;charset=UTF-8" import="com.zk.pers.entity.PersCard"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<% PersCard card = (PersCard) request.getAttribute("tempCard"); %>
<html><head><title>Card</title></head><body>
<h3>Card</h3>
<p>Card length: ${cardLen} bits, letters allowed: ${cardSupportLetter}</p>
<% if (card != null) { %>
<p>Card <%= h(card.getCardNo()) %> (state <%= card.getCardState() %>, type <%= card.getCardType() %>) of <%= h(card.getPerson().getPin()) %> <%= h(card.getPerson().getName()) %></p>
<form action="${pageContext.request.contextPath}/persCardAction!edit.action" method="post">
<input type="hidden" name="id" value="<%= card.getPerson().getId() %>"/>
<p>Card number <input name="persCard.cardNo" value="<%= h(card.getCardNo()) %>"/></p>
<input type="submit" value="Save"/>
</form>
<% } %>
</body></html>
