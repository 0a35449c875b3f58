/*
 * Checks the parameter-setting action: getParam exposes current pers settings to the page, and
 * edit writes the posted values into PropertiesUtil under pers keys. save copies all properties
 * first and writes each copied value back in finally, so later tests start from the original
 * settings even when an assertion fails.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

import com.zk.common.util.PropertiesUtil;

/** persParamSetAction. */
public class PersParamSetActionTest extends PersActionTestSupport {

	private static final String BEAN = "persParamSetAction";

	@Test
	public void load() throws Exception {
		assertEquals("getParam", result(BEAN, "getParam"));
		// pinLen and cardHex mirror their pers properties, and editPage is Boolean true rather
		// than a string.
		assertEquals(Arrays.asList(PropertiesUtil.getValue("pers.pinLen"), PropertiesUtil.getValue("pers.cardHex"), true),
				Arrays.asList(attr("pinLen"), attr("cardHex"), attr("editPage")));
	}

	@Test
	public void save() throws Exception {
		Properties before = (Properties) PropertiesUtil.getProperties().clone();
		try {
			assertEquals("ok", json(BEAN, "edit", "pinLen", "12", "pinSupportLetter", "true", "pinSupportDefault", "false", "cardHex", "1",
					"cardsSupport", "true", "driverLinkType", "2", "cardLen", "40", "cardsReadMode", "1", "IDReadMode", "2",
					"physicalNoToCardNo", "true", "pinRetain", "false", "pinCheck", "true", "pinSupportIncrement", "true", "certNoType", "3")
					.getString("ret"));
			// The posted certNoType 3 is read back under pers.ocrCertNoType; each other key is
			// compared with a posted value of the same number or flag.
			assertEquals(Arrays.asList("12", "true", "40", "2", "true", "false", "2", "3"), Arrays.asList(PropertiesUtil.getValue("pers.pinLen"),
					PropertiesUtil.getValue("pers.cardSupportLetter"), PropertiesUtil.getValue("pers.cardLen"),
					PropertiesUtil.getValue("pers.IDReadMode"), PropertiesUtil.getValue("pers.physicalNoToCardNo"),
					PropertiesUtil.getValue("pers.pinRetain"), PropertiesUtil.getValue("pers.ocrDriveVerson"),
					PropertiesUtil.getValue("pers.ocrCertNoType")));
		} finally {
			for (String key : before.stringPropertyNames()) {
				PropertiesUtil.setProperty(key, before.getProperty(key));
			}
		}
	}
}
