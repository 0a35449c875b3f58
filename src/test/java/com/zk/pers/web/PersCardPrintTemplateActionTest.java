/*
 * Tests the card print template action against a temporary web root, so the template XML and
 * images the action writes land in a throwaway copy instead of src/main/webapp. setUp copies
 * pers/xml and pers/images there and replaces servletContext, which must happen before any request
 * since result builds its mock request from that field. Saved templates are checked both in
 * pers_cardprinttemplate and in their CardPrint.<code>.xml file, previews by decoding their Base64
 * JPEGs, and uploads by the files they leave. One test calls the service straight from two threads
 * to see that concurrent vertical and horizontal renders each keep their own size.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.zk.pers.biz.IPersCardPrintTemplateBiz;
import com.zk.pers.entity.PersCardPrintTemplate;
import com.zk.pers.entity.PersPerson;

/** persCardPrintTemplateAction, on a web root holding a copy of pers/xml and pers/images. */
public class PersCardPrintTemplateActionTest extends PersActionTestSupport {

	private static final String BEAN = "persCardPrintTemplateAction";

	/**
	 * One text element: the person's name at a pixel position, size, colour and font, with units
	 * written as "px".
	 */
	private static final String ROW = "{\"cell\":\"printData.person.name\",\"type\":\"text\",\"left\":\"20px\",\"top\":\"150px\",\"width\":\"150\","
			+ "\"height\":\"20\",\"color\":\"rgb(0, 0, 0)\",\"fontFamily\":\"SansSerif\",\"fontSize\":\"12px\"}";

	/**
	 * A card side: the vertical background image, then the name element; used as front and back.
	 */
	private static final String SIDE = "[{\"type\":\"background\",\"back\":\"pers/xml/template/templateImg/bgImgs/cardV.jpg\"}," + ROW + "]";

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so tests do not see each
	 * other's files.
	 */
	@Rule
	public TemporaryFolder webRoot = new TemporaryFolder();

	/** The service as each action gets it. */
	@Autowired
	private ObjectProvider<IPersCardPrintTemplateBiz> templateBizs;

	@Before
	public void setUp() throws Exception {
		for (String folder : new String[] { "pers/xml", "pers/images" }) {
			FileUtils.copyDirectory(new File("src/main/webapp", folder), new File(webRoot.getRoot(), folder));
		}
		// The "file:" prefix makes the mock context resolve resources and real paths in the file
		// system under the copy.
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
	}

	private File template(String code) {
		// Each template's layout is stored in a file named after its code.
		return new File(webRoot.getRoot(), "pers/xml/template/CardPrint." + code + ".xml");
	}

	@Test
	public void list() throws Exception {
		// data holds the selected code and the template list, with defaulten_US first.
		JSONObject data = json(BEAN, "getCardPrint", "tempalteCode", "defaulten_US").getJSONObject("data");
		assertEquals("defaulten_US", data.getString("templateCode"));
		assertEquals("defaulten_US", data.getJSONArray("persPrintTemplates").getJSONObject(0).getString("code"));
	}

	@Test
	public void openEditor() throws Exception {
		assertEquals("editTemplate", result(BEAN, "getByTemplateCode", "code", "defaultHen_US"));
		// The stored template for the code goes into tempCardPrintTemplate for the editor.
		assertEquals("Default template (horizontal)", ((PersCardPrintTemplate) attr("tempCardPrintTemplate")).getName());
	}

	@Test
	public void saveAndDelete() throws Exception {
		// An empty templateCode creates a new template; the reply carries the code it was given.
		JSONObject saved = json(BEAN, "saveTemplate", "templateCode", "", "templateName", "tTemplate", "frontData", SIDE, "oppositeData", SIDE);
		String code = saved.getJSONObject("data").getString("templateCode");
		assertEquals("tTemplate", rows("select name from pers_cardprinttemplate where code = ?", code).get(0));
		// The save writes the template's XML file as well as its row.
		assertTrue(FileUtils.readFileToString(template(code), "UTF-8").contains("<cell>printData.person.name</cell>"));
		// Saving under an existing code updates that template; "[]" leaves the back side with no
		// elements.
		assertEquals("ok", json(BEAN, "saveTemplate", "templateCode", code, "templateName", "tTemplate2", "frontData", SIDE, "oppositeData", "[]")
				.getString("ret"));
		assertEquals("tTemplate2", rows("select name from pers_cardprinttemplate where code = ?", code).get(0));
		JSONObject deleted = json(BEAN, "delTemplate", "templateCode", code);
		// After a delete the reply names defaulten_US as the template to show next.
		assertEquals(Arrays.asList("ok", "defaulten_US"), Arrays.asList(deleted.getString("ret"), deleted.getJSONObject("data").getString("templateCode")));
		assertEquals("0", rows("select count(*) from pers_cardprinttemplate where code = ?", code).get(0));
		// The XML file goes with the row.
		assertTrue(!template(code).exists());
	}

	@Test
	public void preview() throws Exception {
		PersPerson person = person("t5801", dept("t5D1", null, 1));
		flushAndClear();
		String reply = reply(BEAN, "getPicTemplate", "personId", String.valueOf(person.getId()), "templateCode", "defaulten_US");
		JSONObject images = new JSONObject(reply);
		for (String side : new String[] { "frontImgBase64", "oppoImgBase64" }) {
			// Each side decodes to a JPEG of 324 by 512 pixels, the vertical card size.
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(images.getString(side))));
			assertEquals(Arrays.asList(324, 512), Arrays.asList(image.getWidth(), image.getHeight()));
		}
	}

	@Test
	public void previewsAtOnce() throws Exception { // two operators' previews at the same time, a vertical and a horizontal card
		// One thread per orientation, so the two renders overlap.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		Future<?>[] sizes = new Future<?>[2];
		for (int i = 0; i < 2; i++) {
			IPersCardPrintTemplateBiz biz = templateBizs.getObject();
			// the service keeps the folder of rendered cards from its start (here no request's): the copy's
			Object target = AopTestUtils.getTargetObject(biz);
			ReflectionTestUtils.setField(target, "templateImgPath", webRoot.getRoot().getAbsolutePath());
			// i = 0 gives the vertical background, i = 1 the horizontal one; sizes here carry no
			// "px".
			JSONArray faces = new JSONArray("[{\"type\":\"background\",\"back\":\"pers/xml/template/templateImg/bgImgs/card"
					+ (i == 0 ? "V" : "H") + ".jpg\"},{\"type\":\"text\",\"cell\":\"Ann\",\"left\":\"20\",\"top\":\"150\",\"width\":\"150\","
					+ "\"height\":\"20\",\"color\":\"0, 0, 0\",\"fontFamily\":\"SansSerif\",\"fontSize\":\"12\"}]");
			// Ten renders per task collect their widths; a set holding a single width shows that
			// no render took the other thread's card size.
			sizes[i] = pool.submit(() -> {
				Set<Integer> widths = new HashSet<Integer>();
				for (int n = 0; n < 10; n++) {
					// The MIME decoder skips line breaks and other characters outside the Base64
					// alphabet in the service's string.
					byte[] jpg = Base64.getMimeDecoder().decode(biz.getPicTemplate(faces));
					widths.add(ImageIO.read(new ByteArrayInputStream(jpg)).getWidth());
				}
				return widths;
			});
		}
		// Lets both submitted tasks finish and accepts no new ones.
		pool.shutdown();
		// get waits for each task and rethrows its failure; 324 is the vertical width and 512 the
		// horizontal one.
		assertEquals(Arrays.asList(Collections.singleton(324), Collections.singleton(512)), Arrays.asList(sizes[0].get(), sizes[1].get()));
	}

	@Test
	public void uploadImages() throws Exception {
		File image = webRoot.newFile("t5.jpg");
		// A blank 1010 by 635 RGB JPEG, the size a horizontal background must have.
		ImageIO.write(new BufferedImage(1010, 635, BufferedImage.TYPE_INT_RGB), "jpg", image);
		// A File value is bound only to the action, as an upload, not added as a request
		// parameter.
		JSONObject photo = new JSONObject(reply(BEAN, "saveImages", "opImages", image));
		// For a photo, msg is the stored file's path relative to the web root.
		assertTrue(new File(webRoot.getRoot(), photo.getString("msg")).isFile());
		JSONObject background = new JSONObject(reply(BEAN, "saveImages", "bgImage", image, "orientation", "horizontal"));
		// A horizontal background of the right size is accepted, and the reply gives its width and
		// height.
		assertEquals(Arrays.asList("ok", 1010, 635), Arrays.asList(background.getString("ret"), background.getInt("width"), background.getInt("height")));
		assertTrue(background.getString("msg").startsWith("/pers/xml/template/templateImg/bgImgs/"));
	}

	@Test
	public void nameFree() throws Exception {
		assertEquals("true", reply(BEAN, "isExist", "persCardPrintTemplate.name", "tTemplate"));
		// templateName is the edited template's current name; matching it, even in another case,
		// is not a clash.
		assertEquals("true", reply(BEAN, "isExist", "persCardPrintTemplate.name", "Default template (vertical)", "templateName",
				"default template (VERTICAL)"));
	}

	@Test
	public void errorPaths() throws Exception {
		// a built-in template cannot be deleted
		JSONObject refused = json(BEAN, "delTemplate", "templateCode", "defaulten_US");
		// A built-in template is refused with code 500, and its XML file stays.
		assertEquals(Arrays.asList("500", "Initial data cannot be deleted."), Arrays.asList(refused.getString("ret"), refused.getString("msg")));
		assertTrue(template("defaulten_US").isFile());
		// a background of the wrong size
		File image = webRoot.newFile("t5.jpg");
		ImageIO.write(new BufferedImage(1010, 635, BufferedImage.TYPE_INT_RGB), "jpg", image);
		// The same 1010 by 635 image fails as a vertical background, which must be 635 wide and
		// 1010 high.
		assertEquals("The background image must be 635*1010 pixels.",
				json(BEAN, "saveImages", "bgImage", image, "orientation", "vertical").getString("msg"));
		// a photo that is no image: refused, and not kept
		File text = webRoot.newFile("t5.txt");
		FileUtils.writeStringToFile(text, "no image", "UTF-8");
		assertEquals("The file could not be read.", json(BEAN, "saveImages", "opImages", text).getString("msg"));
		// The images folder stays empty, so the unreadable upload was not stored.
		assertEquals(0, new File(webRoot.getRoot(), "pers/xml/template/templateImg/images").list().length);
		// a template name taken, bad template data
		assertEquals("false", reply(BEAN, "isExist", "persCardPrintTemplate.name", "Default template (vertical)"));
		// "{" is not a JSON array of elements, so the save fails with code 500.
		assertEquals("500", json(BEAN, "saveTemplate", "templateName", "tBad", "frontData", "{", "oppositeData", "[]").getString("ret"));
	}
}
