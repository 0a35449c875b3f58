<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Leave form (persLeavePersonAction!getById): tempPersLeavePerson, ids (the persons leaving); saved by !edit, a leave
     record (no person left) with its own fields. --%>
<html><head><title>Leave</title></head><body>
<h3>Leave</h3>
<p>${fn:escapeXml(tempPersLeavePerson.pin)} ${fn:escapeXml(tempPersLeavePerson.name)} ${fn:escapeXml(tempPersLeavePerson.lastName)},
 ${fn:escapeXml(tempPersLeavePerson.deptName)}, hired ${tempPersLeavePerson.hireDate}</p>
<form method="post" action="persLeavePersonAction!edit.action">
<input type="hidden" name="entityId" value="${fn:escapeXml(ids)}"/>
<input type="hidden" name="persLeavePerson.id" value="${tempPersLeavePerson.id}"/>
<input type="hidden" name="persLeavePerson.pin" value="${fn:escapeXml(tempPersLeavePerson.pin)}"/>
<input type="hidden" name="persLeavePerson.name" value="${fn:escapeXml(tempPersLeavePerson.name)}"/>
<input type="hidden" name="persLeavePerson.lastName" value="${fn:escapeXml(tempPersLeavePerson.lastName)}"/>
<input type="hidden" name="persLeavePerson.deptId" value="${tempPersLeavePerson.deptId}"/>
<input type="hidden" name="persLeavePerson.deptName" value="${fn:escapeXml(tempPersLeavePerson.deptName)}"/>
<input type="hidden" name="persLeavePerson.deptCode" value="${fn:escapeXml(tempPersLeavePerson.deptCode)}"/>
<input type="hidden" name="persLeavePerson.hireDate" value="${fn:substring(tempPersLeavePerson.hireDate, 0, 10)}"/>
<p>Leave type <select name="persLeavePerson.leaveType" id="leaveType"></select></p>
<input type="submit" value="Save"/>
</form>
<script>
fetch('persLeavePersonAction!getPersLeaveTypeTreeJson.action').then(function (r) { return r.json(); }).then(function (types) {
	types.forEach(function (t) { document.getElementById('leaveType').add(new Option(t[1], t[0], false, t[0] == '${tempPersLeavePerson.leaveType}')); });
});
</script>
</body></html>
