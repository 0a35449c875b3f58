<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,java.text.SimpleDateFormat,com.zk.pers.entity.*,com.zk.common.util.PageUtil,org.codehaus.jettison.json.JSONArray"%>
<%!
	static String h(Object value) {
		return value == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(value.toString());
	}

	static String day(Date date) {
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	static String join(Object list, String open, String close) throws Exception {
		StringBuilder text = new StringBuilder();
		JSONArray array = list instanceof JSONArray ? (JSONArray) list : new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			text.append(i > 0 ? "," : "").append(array.getString(i));
		}
		return array.length() == 0 ? "" : open + text + close;
	}
%>
<%
	PersPerson p = (PersPerson) request.getAttribute("tempPerson");
	if (p == null) {
		p = new PersPerson();
	}
	// name and lastName come with their quotes already turned into character references
	String name = p.getName() == null ? "" : p.getName().replace("<", "&lt;").replace(">", "&gt;");
	String lastName = p.getLastName() == null ? "" : p.getLastName().replace("<", "&lt;").replace(">", "&gt;");
	String pin = p.getPin() != null ? p.getPin() : request.getAttribute("persPersonPin") != null
			? (String) request.getAttribute("persPersonPin") : (String) request.getAttribute("pinDefault");
	String[] dept = String.valueOf(request.getAttribute("deptCallData")).split("\\^");
	String cardNo = request.getAttribute("cardNo") != null ? (String) request.getAttribute("cardNo") : "";
	StringBuilder supplyCards = new StringBuilder();
	for (PersCard card : p.getPersCardSet()) {
		if (Short.valueOf((short) 0).equals(card.getCardType())) {
			cardNo = card.getCardNo();
		} else {
			supplyCards.append(supplyCards.length() > 0 ? "," : "").append(card.getCardNo());
		}
	}
	PersCertificate cert = p.getCertificateList().isEmpty() ? new PersCertificate() : p.getCertificateList().get(0);
	PersIdentityCardInfo idInfo = (PersIdentityCardInfo) request.getAttribute("persIdentityCardInfo");
	if (idInfo == null) {
		idInfo = new PersIdentityCardInfo();
	}
%>
<html><head><title>Person</title></head><body>
<h3><%= p.getId() == null ? "New person" : "Person " + h(p.getPin()) %></h3>
<% if (p.getPhotoPath() != null && !"".equals(p.getPhotoPath())) { %>
<img src="${pageContext.request.contextPath}/<%= h(p.getPhotoPath()) %>" width="120" alt="photo"/>
<% } %>
<form id="${formId}" action="${pageContext.request.contextPath}/persPersonAction!edit.action" method="post" enctype="multipart/form-data">
<% if (p.getId() != null) { %><input type="hidden" name="user.id" value="<%= p.getId() %>"/><% } %>
<input type="hidden" name="user.photoPath" value="<%= h(p.getPhotoPath()) %>"/>
<input type="hidden" name="user.isFrom" value="<%= h(p.getIsFrom()) %>"/>
<% if (request.getAttribute("leavePersonId") != null) { %><input type="hidden" name="leavePersonId" value="<%= h(request.getAttribute("leavePersonId")) %>"/><% } %>
<input type="hidden" name="fingerId" value="<%= h(join(request.getAttribute("fingerIdList"), "[", "]")) %>"/>
<input type="hidden" name="fingerTemplate" value="<%= h(join(request.getAttribute("templateList"), "[", "]")) %>"/>
<input type="hidden" name="fvId" value="<%= h(join(request.getAttribute("fvIdList"), "", "")) %>"/>
<input type="hidden" name="fvTemp" value="<%= h(join(request.getAttribute("templateFVList"), "", "")) %>"/>
<input type="hidden" name="personIdPhoto" value=""/>
<table>
<tr><td><%= PageUtil.i18n("${pers_person_pin}") %></td><td><input name="user.pin" value="<%= h(pin) %>" maxlength="${pinLen}"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_firstName}") %></td><td><input name="user.name" value="<%= name %>"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_lastName}") %></td><td><input name="user.lastName" value="<%= lastName %>"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_gender}") %></td><td><select name="user.gender">
	<option value=""></option>
	<option value="M" <%= "M".equals(p.getGender()) ? "selected" : "" %>><%= PageUtil.i18n("${pers_person_male}") %></option>
	<option value="F" <%= "F".equals(p.getGender()) ? "selected" : "" %>><%= PageUtil.i18n("${pers_person_female}") %></option>
</select></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_birthday}") %></td><td><input name="user.birthday" value="<%= day(p.getBirthday()) %>" placeholder="yyyy-MM-dd"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_dept_deptName}") %></td><td><input name="user.dept.id" value="<%= h(dept[0]) %>" size="4"/> <%= dept.length > 1 ? h(dept[1]) : "" %></td></tr>
<tr><td>Position id</td><td><input name="user.position.id" value="<%= p.getPosition() == null ? "" : h(p.getPosition().getId()) %>" size="4"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_hireDate}") %></td><td><input name="user.hireDate" value="<%= day(p.getHireDate()) %>" placeholder="yyyy-MM-dd"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_email}") %></td><td><input name="user.email" value="<%= h(p.getEmail()) %>"/>
	<label><input type="checkbox" name="user.isSendMail" value="true" <%= Boolean.TRUE.equals(p.getIsSendMail()) ? "checked" : "" %>/> send mail</label></td></tr>
<tr><td><%= PageUtil.i18n("${common_linkIO_mobileNo}") %></td><td><input name="user.mobilePhone" value="<%= h(p.getMobilePhone()) %>"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_person_password}") %></td><td><input name="user.personPwd" value="<%= h(p.getPersonPwd()) %>"/></td></tr>
<tr><td>Self-service password</td><td><input name="user.selfPwd" value="<%= h(p.getSelfPwd()) %>"/></td></tr>
<tr><td>Social security no.</td><td><input name="user.ssn" value="<%= h(p.getSsn()) %>"/></td></tr>
<tr><td>Car plate</td><td><input name="user.carPlate" value="<%= h(p.getCarPlate()) %>"/></td></tr>
<tr><td><%= PageUtil.i18n("${pers_card_cardNo}") %></td><td><input name="cardNo" value="<%= h(cardNo) %>" maxlength="${cardLen}"/></td></tr>
<tr><td>Supply cards</td><td><input name="supplyCards" value="<%= h(supplyCards) %>" placeholder="no,no"/></td></tr>
<tr><td>Certificate</td><td><input name="certificate.certType" value="<%= h(cert.getCertType()) %>" size="4" placeholder="type"/>
	<input name="certificate.certNumber" value="<%= h(cert.getCertNumber()) %>" placeholder="number"/></td></tr>
<tr><td>ID card</td><td><input name="user.idCard" value="<%= h(p.getIdCard()) %>"/> physical no. <input name="user.idCardPhysicalNo" value="<%= h(p.getIdCardPhysicalNo()) %>"/></td></tr>
<tr><td>ID card validity</td><td><input name="startDate" value="<%= day(idInfo.getStartDate()) %>" placeholder="yyyy-MM-dd"/> -
	<input name="endDate" value="<%= day(idInfo.getEndDate()) %>" placeholder="yyyy-MM-dd"/> issued by <input name="issuedOrgan" value="<%= h(idInfo.getIssuedOrgan()) %>"/></td></tr>
<tr><td>Photo</td><td><input type="file" name="personPhoto" accept="image/*"/></td></tr>
<%
	// custom attributes, laid out by their row and column
	List<Integer> trs = (List<Integer>) request.getAttribute("trs");
	Map<Integer, List<Integer>> tds = (Map<Integer, List<Integer>>) request.getAttribute("tds");
	Map<String, PersAttribute> attrs = (Map<String, PersAttribute>) request.getAttribute("attrs");
	Map<String, String> values = (Map<String, String>) request.getAttribute("map1");
	for (Integer row : trs == null ? new ArrayList<Integer>() : trs) {
		out.print("<tr>");
		for (Integer col : tds.get(row)) {
			PersAttribute attr = attrs.get("" + row + col);
			String field = "map['a" + attr.getId() + "']";
			String value = values.get(attr.getAttrName()) == null ? "" : values.get(attr.getAttrName());
			String label = "init".equals(attr.getSqlStr()) ? PageUtil.i18n("${pers_attr_" + attr.getAttrName() + "}") : attr.getAttrName();
			out.print("<td>" + h(label) + "</td><td>");
			if ("text".equals(attr.getControlType())) {
				out.print("<input name=\"" + field + "\" value=\"" + h(value) + "\"/>");
			} else {
				List<String> chosen = Arrays.asList(value.split(",\\s*"));
				String[] options = attr.getAttrValue() == null ? new String[0] : attr.getAttrValue().split(";");
				boolean select = !"radio".equals(attr.getControlType()) && !"checkbox".equals(attr.getControlType());
				out.print(select ? "<select name=\"" + field + "\"><option value=\"\"></option>" : "");
				for (int i = 0; i < options.length; i++) {
					String on = chosen.contains(String.valueOf(i)) ? (select ? " selected" : " checked") : "";
					out.print(select ? "<option value=\"" + i + "\"" + on + ">" + h(options[i]) + "</option>"
							: "<label><input type=\"" + attr.getControlType() + "\" name=\"" + field + "\" value=\"" + i + "\"" + on + "/>" + h(options[i]) + "</label> ");
				}
				out.print(select ? "</select>" : "");
			}
			out.print("</td>");
		}
		out.print("</tr>");
	}
%>
</table>
<p>Fingerprints: ${fingerIdCount}, faces: ${faceIdCount}, finger veins: ${fvIdCount}</p>
<input type="submit" value="Save"/>
</form>
</body></html>
