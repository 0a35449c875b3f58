<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Wiegand format form (persWiegandFmtAction!getById): tempWiegandFmt and the start/count of each bit field; saved by !edit
     (mode 1 builds cardFmt:parityFmt from the start/count fields, mode 2 takes cardFmt and parityFmt as given). --%>
<html><head><title>Wiegand format</title></head><body>
<h3>Wiegand format</h3>
<form method="post" action="persWiegandFmtAction!edit.action">
<input type="hidden" name="wiegandFmt.id" value="${tempWiegandFmt.id}"/>
<p>Name <input name="wiegandFmt.name" value="${fn:escapeXml(tempWiegandFmt.name)}"/>
 Bits <input name="wiegandFmt.wiegandCount" value="${tempWiegandFmt.wiegandCount}"/>
 Site code <input name="wiegandFmt.siteCode" value="${fn:escapeXml(tempWiegandFmt.siteCode)}"/>
 Default <input type="checkbox" name="wiegandFmt.isDefaultFmt" value="true" ${tempWiegandFmt.isDefaultFmt ? 'checked' : ''}/></p>
<p>Mode <select name="wiegandFmt.wiegandMode"><option value="1">1 (start/count)</option>
 <option value="2" ${tempWiegandFmt.wiegandMode == 2 ? 'selected' : ''}>2 (format strings)</option></select></p>
<p>Odd parity start <input name="oStart" value="${oStart}"/> count <input name="oCount" value="${oCount}"/>;
 even parity start <input name="eStart" value="${eStart}"/> count <input name="eCount" value="${eCount}"/></p>
<p>Card no. start <input name="cStart" value="${cStart}"/> count <input name="cCount" value="${cCount}"/>;
 site code start <input name="sStart" value="${sStart}"/> count <input name="sCount" value="${sCount}"/>;
 manufacturer start <input name="mStart" value="${mStart}"/> count <input name="mCount" value="${mCount}"/>
 (facility start ${fStart}, count ${fCount})</p>
<p>Parity bits <input name="firstParity" value="${firstParity}"/> <input name="secondParity" value="${secondParity}"/></p>
<p>Card format <input name="wiegandFmt.cardFmt" size="70" value="${fn:escapeXml(tempWiegandFmt.cardFmt)}"/><br/>
 Parity format <input name="wiegandFmt.parityFmt" size="70" value="${fn:escapeXml(tempWiegandFmt.parityFmt)}"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
