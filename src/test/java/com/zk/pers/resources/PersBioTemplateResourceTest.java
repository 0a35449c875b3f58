/*
 * Calls the bio template resource directly with JSON bodies and reads back the stored templates of
 * pin t9301 as "number:data" pairs. A second add with an existing template number replaces that
 * template's data instead of adding a row. Deletion works by a comma list of numbers or by type
 * alone. Unknown pins and malformed input return nonzero ret codes.
 */
package com.zk.pers.resources;

import static com.zk.pers.resources.PersPersonResourceTest.json;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.zk.pers.PersTestSupport;

/** /api/bioTemplate through the resource bean. */
public class PersBioTemplateResourceTest extends PersTestSupport {

	@Autowired
	private PersBioTemplateResource resource;

	/**
	 * Joined through the person table so only pin t9301's templates are listed, ordered by
	 * template number.
	 */
	private static final String TEMPLATES = "select template_no || ':' || template from pers_biotemplate b join pers_person p on p.id = b.person_id"
			+ " where p.pin = 't9301' order by template_no";

	/**
	 * Wraps the given template objects in a data array and requires ret "0".
	 */
	private void add(String templates) throws Exception {
		JSONObject reply = json(resource.addBioTemplate(json("{'data':[" + templates + "]}")));
		assertEquals("0", reply.getString("ret"));
	}

	@Test
	public void addThenUpdate() throws Exception {
		person("t9301", dept("tR4", null, 1));
		add("{'personPin':'t9301','bioData':' tA ','templateNo':'1'},{'personPin':'t9301','bioData':'tB','templateNo':'2'}");
		add("{'personPin':'t9301','bioData':'tA2','templateNo':'1'}");
		assertEquals(Arrays.asList("1:tA2", "2:tB"), rows(TEMPLATES));
		// An unknown pin gives ret -200 and one entry in the fail array.
		JSONObject reply = json(resource.addBioTemplate(json("{'data':[{'personPin':'tNobody','bioData':'x'}]}")));
		assertEquals("-200", reply.getString("ret"));
		assertEquals(1, reply.getJSONArray("fail").length());
	}

	@Test
	public void delBioTemplateDeletes() throws Exception {
		person("t9301", dept("tR4", null, 1));
		add("{'personPin':'t9301','bioData':'tA','templateNo':'1'},{'personPin':'t9301','bioData':'tB','templateNo':'2'},"
				+ "{'personPin':'t9301','bioData':'tC','templateNo':'3'}");
		// A comma list removes templates 1 and 3 and leaves 2.
		assertEquals("0", json(resource.delBioTemplate(json("{'personPin':'t9301','bioType':'1','templateNo':'1,3'}"))).getString("ret"));
		assertEquals(Arrays.asList("2:tB"), rows(TEMPLATES));
		// Without templateNo, every template of that type for the pin is removed.
		assertEquals("0", json(resource.delBioTemplate(json("{'personPin':'t9301','bioType':'1'}"))).getString("ret"));
		assertEquals(Arrays.asList(), rows(TEMPLATES));
		assertEquals("-200", json(resource.delBioTemplate(json("{'personPin':'tNobody','bioType':'1'}"))).getString("ret"));
		// A malformed bio type gives -202.
		assertEquals("-202", json(resource.delBioTemplate(json("{'personPin':'t9301','bioType':'1;x'}"))).getString("ret"));
	}
}
