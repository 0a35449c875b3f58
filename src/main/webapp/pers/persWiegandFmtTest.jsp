<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Wiegand format test (persWiegandFmtTestAction!getWiegandFmtStr): wgFmt = "cardFmt:parityFmt" built from the fields posted. --%>
<html><head><title>Wiegand format test</title></head><body>
<h3>Wiegand format test</h3>
<p>Format: <b>${fn:escapeXml(wgFmt)}</b></p>
<form method="post" action="persWiegandFmtTestAction!getWiegandFmtStr.action">
<p>Mode <select name="mode"><option value="wgModeOne">start/count</option>
 <option value="wgModeTwo" ${param.mode == 'wgModeTwo' ? 'selected' : ''}>format strings</option></select>
 Bits <input name="wgCount" value="${fn:escapeXml(param.wgCount)}"/></p>
<p>Odd <input name="oStart" value="${fn:escapeXml(param.oStart)}"/> <input name="oCount" value="${fn:escapeXml(param.oCount)}"/>
 Even <input name="eStart" value="${fn:escapeXml(param.eStart)}"/> <input name="eCount" value="${fn:escapeXml(param.eCount)}"/></p>
<p>Card no. <input name="cStart" value="${fn:escapeXml(param.cStart)}"/> <input name="cCount" value="${fn:escapeXml(param.cCount)}"/>
 Facility <input name="fStart" value="${fn:escapeXml(param.fStart)}"/> <input name="fCount" value="${fn:escapeXml(param.fCount)}"/>
 Site code <input name="sStart" value="${fn:escapeXml(param.sStart)}"/> <input name="sCount" value="${fn:escapeXml(param.sCount)}"/>
 Manufacturer <input name="mStart" value="${fn:escapeXml(param.mStart)}"/> <input name="mCount" value="${fn:escapeXml(param.mCount)}"/></p>
<p>Parity bits <input name="firstParity" value="${fn:escapeXml(param.firstParity)}"/> <input name="secondParity" value="${fn:escapeXml(param.secondParity)}"/></p>
<p>Card format <input name="cardFmt" size="70" value="${fn:escapeXml(param.cardFmt)}"/>
 Parity format <input name="parityFmt" size="70" value="${fn:escapeXml(param.parityFmt)}"/></p>
<input type="submit" value="Test"/>
</form>
</body></html>
