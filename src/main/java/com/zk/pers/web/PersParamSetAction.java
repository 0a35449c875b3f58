/*
 * Loads the personnel settings from the shared application properties into request attributes for
 * the settings page, and writes the submitted form values back into those properties. getParam and
 * edit touch the same pers.* keys but do not match one for one: edit also writes
 * pers.ocrDriveVerson, pers.ocrCertNoType and pers.cardSupportLetter, which getParam does not
 * load. Some form parameter names differ from their property keys, for example driverLinkType is
 * stored under pers.ocrDriveVerson and certNoType under pers.ocrCertNoType. edit reads the request
 * parameters directly rather than through bound fields.
 */
package com.zk.pers.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.BaseAction;
import com.zk.pers.util.PersConstUtil;

import java.util.Properties;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersParamSetAction extends BaseAction {

	/**
	 * 设置参数加载
	 * 
	 * @return
	 */
	public String getParam(){
		// Each value is passed through as the raw property string, so a key missing from the
		// properties reaches the page as a null attribute.
		Properties appConfig = PropertiesUtil.getProperties();
		request.setAttribute("pinLen", appConfig.getProperty("pers.pinLen"));
		request.setAttribute("pinSupportLetter", appConfig.getProperty("pers.pinSupportLetter"));
		request.setAttribute("pinSupportDefault", appConfig.getProperty("pers.pinSupportDefault"));
		request.setAttribute("cardsSupport", appConfig.getProperty("pers.cardsSupport"));
		request.setAttribute("cardLen", appConfig.getProperty("pers.cardLen"));
		request.setAttribute("cardHex", appConfig.getProperty("pers.cardHex"));
		request.setAttribute("cardsReadMode", appConfig.getProperty("pers.cardsReadMode"));
		request.setAttribute("IDReadMode", appConfig.getProperty("pers.IDReadMode"));
		request.setAttribute("physicalNoToCardNo", appConfig.getProperty("pers.physicalNoToCardNo"));
		request.setAttribute("pinRetain", appConfig.getProperty("pers.pinRetain"));
		request.setAttribute("pinCheck", appConfig.getProperty("pers.pinCheck"));
		request.setAttribute("pinSupportIncrement", appConfig.getProperty("pers.pinSupportIncrement"));
		// Fixed flag, not read from the properties, that the page receives alongside the settings.
		request.setAttribute("editPage", true);
		return "getParam";
	}
	
	/**
	 * 设置参数保存
	 * 
	 * @return
	 */
	@LogProp
	public String edit(){
		// Each submitted parameter overwrites its property as given; no value is parsed or
		// range-checked here.
		PropertiesUtil.setProperty("pers.pinLen",request.getParameter("pinLen"));
		PropertiesUtil.setProperty("pers.pinSupportLetter",request.getParameter("pinSupportLetter"));
		PropertiesUtil.setProperty("pers.pinSupportDefault",request.getParameter("pinSupportDefault"));
		PropertiesUtil.setProperty("pers.cardHex",request.getParameter("cardHex"));
		PropertiesUtil.setProperty("pers.cardsSupport",request.getParameter("cardsSupport"));
		PropertiesUtil.setProperty("pers.ocrDriveVerson",request.getParameter("driverLinkType"));
		// pers.cardSupportLetter is derived from the card number format rather than submitted: it
		// becomes "true" only when cardHex equals PersConstUtil.CARD_HEXADECIMAL, and "false" for
		// any other value.
		if (request.getParameter("cardHex").equals(PersConstUtil.CARD_HEXADECIMAL)) {
			PropertiesUtil.setProperty("pers.cardSupportLetter", "true");
		}else {
			PropertiesUtil.setProperty("pers.cardSupportLetter", "false");
		}
		PropertiesUtil.setProperty("pers.cardLen",request.getParameter("cardLen"));
		PropertiesUtil.setProperty("pers.cardsReadMode",request.getParameter("cardsReadMode"));
		// The ID read mode and the physical-number-to-card-number setting are saved together, and
		// only when IDReadMode passes Validator.isNotNull; otherwise both keep their stored
		// values.
		if(Validator.isNotNull(request.getParameter("IDReadMode"))){
			PropertiesUtil.setProperty("pers.IDReadMode",request.getParameter("IDReadMode"));
			PropertiesUtil.setProperty("pers.physicalNoToCardNo",request.getParameter("physicalNoToCardNo"));
		}
		PropertiesUtil.setProperty("pers.pinRetain",request.getParameter("pinRetain"));
		PropertiesUtil.setProperty("pers.pinCheck",request.getParameter("pinCheck"));
		PropertiesUtil.setProperty("pers.pinSupportIncrement",request.getParameter("pinSupportIncrement"));
		PropertiesUtil.setProperty("pers.ocrCertNoType",request.getParameter("certNoType"));
		// The result is written straight to the response from the inherited retStr and msgStr, and
		// null is returned instead of a result name.
		writerRetResult(retStr, msgStr);
		return null;
	}
}
