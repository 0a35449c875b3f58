<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Self-registration from a device (GET /app/v1/adreg?SN=...): posts pin, name, lastName, sn and the photo (base64) as JSON. --%>
<% String sn = (String) request.getAttribute("sn"); sn = sn == null ? "" : StringEscapeUtils.escapeHtml(sn); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Registration</title></head>
<body>
<h3>Registration</h3>
<form id="regForm">
  <input type="hidden" name="sn" value="<%= sn %>"/>
  <p>Device: <%= sn %></p>
  <p><label>Personnel ID <input name="pin"/></label></p>
  <p><label>First name <input name="name"/></label></p>
  <p><label>Last name <input name="lastName"/></label></p>
  <p><label>Photo <input type="file" name="photoFile" accept="image/jpeg"/></label></p>
  <p><button type="submit">Register</button></p>
</form>
<p id="result"></p>
<script>
document.getElementById("regForm").onsubmit = function (event) {
	event.preventDefault();
	var form = this;
	var person = {pin: form.pin.value, name: form.name.value, lastName: form.lastName.value, sn: form.sn.value};
	var send = function () {
		fetch("${pageContext.request.contextPath}/app/v1/loginRegistrarPersPerson", {
			method: "POST", headers: {"Content-Type": "application/json"}, body: JSON.stringify(person)
		}).then(function (reply) { return reply.json(); }).then(function (reply) {
			document.getElementById("result").textContent = reply.data;
		});
	};
	var file = form.photoFile.files[0];
	if (file) {
		var reader = new FileReader();
		reader.onload = function () { person.photo = reader.result; send(); };
		reader.readAsDataURL(file);
	} else {
		send();
	}
};
</script>
</body>
</html>
