<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.zk.pers.entity.PersPerson"%>
<%!static String h(Object v) { return v == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(v.toString()); }%>
<html><head><title>Card printing</title></head><body>
<h3>Card printing</h3>
<p>Template <select id="template"></select> <button onclick="previewAll()">Preview</button> <button onclick="window.print()">Print</button></p>
<table border="1">
<tr><th>Personnel ID</th><th>Name</th><th>Department</th><th>Front</th><th>Back</th></tr>
<% for (PersPerson p : (List<PersPerson>) request.getAttribute("personList")) { %>
<tr class="person" data-id="<%= p.getId() %>"><td><%= h(p.getPin()) %></td><td><%= h(p.getName()) %> <%= h(p.getLastName()) %></td>
<td><%= h(p.getDept() == null ? "" : p.getDept().getName()) %></td><td><img class="front"/></td><td><img class="back"/></td></tr>
<% } %>
</table>
<script>
var root = '${pageContext.request.contextPath}/';
function post(url, body) {
	return fetch(root + url, { method: 'POST', body: new URLSearchParams(body) }).then(function (r) { return r.json(); });
}
post('persCardPrintTemplateAction!getCardPrint.action', {}).then(function (reply) {
	var select = document.getElementById('template');
	reply.data.persPrintTemplates.forEach(function (t) { select.add(new Option(t.name, t.code)); });
	previewAll();
});
function previewAll() {
	var code = document.getElementById('template').value;
	document.querySelectorAll('tr.person').forEach(function (row) {
		post('persCardPrintTemplateAction!getPicTemplate.action', { personId: row.dataset.id, templateCode: code }).then(function (img) {
			row.querySelector('.front').src = 'data:image/jpeg;base64,' + img.frontImgBase64;
			row.querySelector('.back').src = 'data:image/jpeg;base64,' + img.oppoImgBase64;
		});
	});
}
</script>
</body></html>
