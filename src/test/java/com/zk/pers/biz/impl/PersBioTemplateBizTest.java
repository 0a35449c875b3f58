package com.zk.pers.biz.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.entity.PersPerson;

/** Saving a person's fingerprint, vein and face templates as the person form sends them. */
public class PersBioTemplateBizTest extends PersTestSupport {

	@Autowired
	private IPersBioTemplateBiz bioTemplateBiz;

	@Test
	public void saveTemplates() {
		PersPerson person = person("t4001", dept("tB0", null, 1));
		session().flush();
		String templates = "select bio_type, template_no, template_no_index, version, template from pers_biotemplate"
				+ " where person_id = ? order by bio_type, template_no, template_no_index";
		// The first array holds finger ids and the second their templates, in the same order. The
		// rows read bio_type/template_no/template_no_index/version/template.
		bioTemplateBiz.saveFPDataToDB("[\"1\",\"2\"]", "[\"fpA\",\"fpB\"]", person, new HashMap<String, Object>());
		// Each "a_b" pair gives template_no a and template_no_index b, so "0_2" is stored as 0/2.
		bioTemplateBiz.saveFvTemp("0_1,0_2", "fvA,fvB", person);
		bioTemplateBiz.saveFaceTemp("0_0", "faceA", person);
		assertEquals(Arrays.asList("1/1/0/10/fpA", "1/2/0/10/fpB", "2/0/0/7/faceA", "7/0/1/3/fvA", "7/0/2/3/fvB"),
				rows(templates, person.getId()));
		// The order of fingerTemplate is not fixed, so its parts are sorted before comparing.
		assertEquals("fpA,fpB", String.join(",", new TreeSet<String>(Arrays.asList(
				bioTemplateBiz.getFingerMapByPin("t4001").get("fingerTemplate").split(",")))));

		// finger 1 left out is deleted and reported, finger 2 takes the new data; no face leaves the faces, no vein removes the veins
		Map<String, Object> params = bioTemplateBiz.saveFPDataToDB("[\"2\"]", "[\"fpC\"]", person, new HashMap<String, Object>());
		assertEquals("[1]", params.get("delFingerIds").toString());
		bioTemplateBiz.saveFaceTemp("", "", person);
		bioTemplateBiz.saveFvTemp("", "", person);
		assertEquals(Arrays.asList("1/2/0/10/fpC", "2/0/0/7/faceA"), rows(templates, person.getId()));
	}
}
