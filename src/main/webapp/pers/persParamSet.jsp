<%@ page contentType="text/html;charset=UTF-8"%><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<%-- Person parameters (persParamSetAction!getParam): the pers.* settings; saved by !edit (cardHex is required). --%>
<html><head><title>Person parameters</title></head><body>
<h3>Person parameters</h3>
<form method="post" action="persParamSetAction!edit.action">
<p>PIN length <input name="pinLen" value="${fn:escapeXml(pinLen)}"/>
 letters <input name="pinSupportLetter" value="${fn:escapeXml(pinSupportLetter)}"/>
 default <input name="pinSupportDefault" value="${fn:escapeXml(pinSupportDefault)}"/>
 increment <input name="pinSupportIncrement" value="${fn:escapeXml(pinSupportIncrement)}"/>
 retain <input name="pinRetain" value="${fn:escapeXml(pinRetain)}"/>
 check <input name="pinCheck" value="${fn:escapeXml(pinCheck)}"/></p>
<p>Several cards <input name="cardsSupport" value="${fn:escapeXml(cardsSupport)}"/>
 card length <input name="cardLen" value="${fn:escapeXml(cardLen)}"/>
 card format (0 decimal, 1 hex) <input name="cardHex" value="${fn:escapeXml(cardHex)}"/>
 card read mode <input name="cardsReadMode" value="${fn:escapeXml(cardsReadMode)}"/></p>
<p>ID read mode <input name="IDReadMode" value="${fn:escapeXml(IDReadMode)}"/>
 physical no. as card no. <input name="physicalNoToCardNo" value="${fn:escapeXml(physicalNoToCardNo)}"/>
 OCR driver <input name="driverLinkType"/> OCR certificate type <input name="certNoType"/></p>
<input type="submit" value="Save"/>
</form>
</body></html>
