/*
 * Serves card print templates: checking name uniqueness, listing, saving, deleting, rendering one
 * person's front and back card images, and uploading photo or background images. Most handlers
 * read request parameters, call the template service, then answer through writerTemplateList with
 * every template plus an optional selected code. saveImages uses the uploaded files and
 * orientation that the setters bind before it runs; Spring's prototype scope gives each lookup a
 * new instance. getPicTemplate stores the chosen code in the application properties, and
 * delTemplate later reads that property to decide which code to reselect.
 */
package com.zk.pers.web;

import com.google.gson.Gson;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pers.biz.IPersCardPrintTemplateBiz;
import com.zk.pers.entity.PersCardPrintTemplate;
import com.zk.pers.util.PersConstUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class PersCardPrintTemplateAction
		extends
		CrudAction<PersCardPrintTemplate, IPersCardPrintTemplateBiz> {

	/**
	 * Uploaded photo; when set, saveImages copies this file and skips the size check.
	 */
	private File opImages;
	/**
	 * Uploaded card background, checked against the size implied by orientation.
	 */
	private File bgImage;
	/**
	 * Only TEMPLATE_VERTICAL selects the 635x1010 check; any other value, null included, selects
	 * 1010x635.
	 */
	private String orientation;
	private PersCardPrintTemplate persCardPrintTemplate = new PersCardPrintTemplate();

	/** 検証テンプレート名は重複 */
	public String isExist() {
		// When the original name is sent, a case-insensitive match with the bound name skips the
		// lookup and leaves isExist unchanged, so renaming "Card" to "CARD" passes; the lookup's
		// result is negated, so true means the name is free.
		if (request.getParameter("templateName") != null) {
			if (!persCardPrintTemplate.getName().toLowerCase()
					.equals(request.getParameter("templateName").toLowerCase()))
				isExist = !biz.isExist(persCardPrintTemplate);
		} else {
			isExist = !biz.isExist(persCardPrintTemplate);
		}
		writerRetResult(isExist);
		return null;
	}

	/** 印刷テンプレートリストを取得する */
	public void getCardPrint() {
		try {
			String tempalteCode = request.getParameter("tempalteCode");
			writerTemplateList(tempalteCode);
		} catch (JSONException e) {
			throw new ZKBusinessException(e.getMessage());
		}
	}

	/** 印刷テンプレートリスト情報を取得する */
	private void writerTemplateList(String templateCode) throws JSONException {
		// Gson serializes the whole list, and the text is reparsed so the array is a Jettison
		// JSONArray that JSONObject.put accepts.
		List<PersCardPrintTemplate> cardPrintTemplateList = biz.getAll();
		Gson gson = new Gson();
		JSONObject jsonObject = new JSONObject();
		String jsonStr = gson.toJson(cardPrintTemplateList);
		JSONArray jsonArray = new JSONArray(jsonStr);
		jsonObject.put("persPrintTemplates", jsonArray);
		if (Validator.isNotNull(templateCode)) {
			jsonObject.put("templateCode", templateCode);
		}
		// retStr and msgStr carry any status set earlier in the request, such as the refusal in
		// delTemplate.
		writerRetData(retStr, msgStr, jsonObject);
	}

	/** 印刷テンプレートを追加または更新する */
	public void saveTemplate() {
		String templateCode = request.getParameter("templateCode");
		String frontData = request.getParameter("frontData");
		String oppositeData = request.getParameter("oppositeData");
		String templateName = request.getParameter("templateName");
		try {
			// Both sides are parsed before anything is written, so malformed JSON on either side
			// aborts without saving.
			JSONArray frontPrintArray = new JSONArray(frontData);
			JSONArray oppoPrintArray = new JSONArray(oppositeData);
			// A blank code means a new template; the code the service returns is then the one
			// reselected in the response.
			if (StringUtils.isNotBlank(templateCode)) {
				biz.updateTemplate(templateName, templateCode, frontPrintArray,
						oppoPrintArray);
				writerTemplateList(templateCode);
			} else {
				templateCode = biz.saveTemplate(templateName, frontPrintArray,
						oppoPrintArray);
				writerTemplateList(templateCode);
			}
		} catch (JSONException e) {
			throw new ZKBusinessException(e.getMessage());
		}
	}

	/** 印刷テンプレートを削除する */
	public void delTemplate() {
		String templateCode = request.getParameter("templateCode");
		Properties appConfig = PropertiesUtil.getProperties();
		try {
			String installLanguage = EnvironmentUtil.getInstallLanguage();
			// Any other install language maps to en_US, so the protected codes are each default
			// prefix plus one of three suffixes, for example TEMPLATE_HORIZONTAL_DEFAULT +
			// "en_US".
			if ( !installLanguage.equalsIgnoreCase("zh_CN")
					&& !installLanguage.equalsIgnoreCase("en_US")
					&& !installLanguage.equalsIgnoreCase("es")) {
				installLanguage = "en_US";
			}
			if ((PersConstUtil.TEMPLATE_VERTICAL_DEFAULT + installLanguage)
					.equals(templateCode)
					|| (PersConstUtil.TEMPLATE_HORIZONTAL_DEFAULT + installLanguage)
							.equals(templateCode)) {
				// Deletion of a default template is refused with status 500, but the list is still
				// written so the page can refresh.
				retStr = "500";
				msgStr = "${common_prompt_initDataCanNotDel}";
				writerTemplateList(templateCode);
				return;
			}
			biz.delTemplate(templateCode);
			// If the deleted template was the stored selection, the list reselects
			// TEMPLATE_VERTICAL_DEFAULT; otherwise the stored selection is kept.
			if (appConfig.getProperty("pers.cardTempalteCode").equals(
					templateCode)) {
				writerTemplateList(PersConstUtil.TEMPLATE_VERTICAL_DEFAULT);
			} else {
				writerTemplateList(appConfig
						.getProperty("pers.cardTempalteCode"));
			}
		} catch (JSONException e) {
			throw new ZKBusinessException(e.getMessage());
		}
	}

	/** 印刷テンプレートのデータを取得する */
	public String getPicTemplate() {
		try {
			String personId = request.getParameter("personId");
			String templateCode = request.getParameter("templateCode");
			String imgBase64Str = "";
			JSONObject printData = new JSONObject();
			// The selection is stored before rendering, so it persists even if rendering then
			// fails.
			PropertiesUtil.setProperty("pers.cardTempalteCode", templateCode);

			// A missing or non-numeric personId throws NumberFormatException, which is rethrown as
			// a business exception.
			JSONArray frontArray = biz.getCardTemplate(templateCode, "front",
					Integer.parseInt(personId));
			imgBase64Str = biz.getPicTemplate(frontArray);
			// Every CR and LF is removed so each side is one unbroken base64 string in the JSON.
			printData.put("frontImgBase64",
					imgBase64Str.replaceAll("\r|\n", ""));
			JSONArray oppoArray = biz.getCardTemplate(templateCode, "opposite",
					Integer.parseInt(personId));
			imgBase64Str = biz.getPicTemplate(oppoArray);
			printData.put("oppoImgBase64", imgBase64Str.replaceAll("\r|\n", ""));
			printWriter(printData);
		} catch (NumberFormatException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (Exception e) {
			throw new ZKBusinessException(e.getMessage());
		}
		return null;
	}

	/** 写真、カードの背景の画像をアップロードします。 */
	public String saveImages() {
		String imgUrl = "";
		String templateImgPath = "";
		BufferedImage sourceImg = null;
		JSONObject imgData = new JSONObject();
		try {
			// With neither file uploaded, an empty JSON object is written.
			if (opImages != null || bgImage != null) {
				// 重複しないよう、現在のタイムスタンプでファイル名を付ける
				String newImage = System.currentTimeMillis() + ".jpg";
				// 画像保存パス
				templateImgPath = "/pers/xml/template/templateImg/images";
				// The target folder follows bgImage, while the copied content follows opImages
				// when that is set.
				if (bgImage != null) {
					templateImgPath = "/pers/xml/template/templateImg/bgImgs";
				}
				// 新しい画像ファイル
				File outputfile = new File(new File(ClassUtil.getRootPath()
						+ templateImgPath), newImage);
				// 保存先フォルダが存在しなければ作成する
				if (!outputfile.getParentFile().exists()) {
					outputfile.getParentFile().mkdirs();
					// 同名のファイルが既にあれば削除する
				} else if (outputfile.exists()) {
					outputfile.delete();
				}
				// 写真の複写
				if (opImages != null) {
					FileUtils.copyFile(opImages, outputfile);
					sourceImg = readImage(outputfile);
				} else {
					// 背景画像テンプレートのコピー
					FileUtils.copyFile(bgImage, outputfile);
					sourceImg = readImage(outputfile);
					// For example, a 1010x635 background sent with vertical orientation fails here
					// because its width is not 635.
					if (PersConstUtil.TEMPLATE_VERTICAL.equals(orientation)) {// 縦サイズ（宽度x高度）
						if (sourceImg.getWidth() != 635
								|| sourceImg.getHeight() != 1010) {// 限制图片宽高
							retStr = "400";
							msgStr = String
									.format(PageUtil
											.i18n("${pers_cardTemplate_imgError}"),
											"635*1010");
							throw new ZKBusinessException("500", msgStr);
						}
					} else {// 横サイズ
						if (sourceImg.getWidth() != 1010
								|| sourceImg.getHeight() != 635) {// 限制图片宽高
							retStr = "400";
							msgStr = String
									.format(PageUtil
											.i18n("${pers_cardTemplate_imgError}"),
											"1010*635");
							throw new ZKBusinessException("500", msgStr);
						}
					}
				}

				// The returned URL is relative to the application root path used for the output
				// file.
				imgUrl = templateImgPath + "/" + newImage;
				imgData.put("ret", "ok");
				imgData.put("msg", imgUrl);
				// sourceImg is non-null here because readImage throws instead of returning null.
				imgData.put("width", sourceImg.getWidth());
				imgData.put("height", sourceImg.getHeight());
			}
		} catch (IOException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (JSONException e) {
			throw new ZKBusinessException(e.getMessage());
		}
		printWriter(imgData);
		return null;
	}

	/** The copied image; a file that is no readable image is removed again. */
	private BufferedImage readImage(File outputfile) throws IOException {
		// ImageIO.read returns null when no installed reader recognises the file format.
		BufferedImage image = ImageIO.read(outputfile);
		if (image == null) {
			outputfile.delete();
			throw new ZKBusinessException("500", PageUtil.i18n("${common_commStatus_failedReadFile}"));
		}
		return image;
	}

	/** 印刷テンプレートの詳細を取得する */
	public String getByTemplateCode() {
		String templateCode = request.getParameter("code");
		// Without a code no attribute is set, so the edit page opens with no template loaded.
		if (StringUtils.isNotBlank(templateCode)) {
			PersCardPrintTemplate tempCardPrintTemplate = biz
					.findUniqueBy("code", templateCode);
			request.setAttribute("tempCardPrintTemplate",
					tempCardPrintTemplate);
		}
		return "editTemplate";
	}

	public File getOpImages() {
		return opImages;
	}

	public void setOpImages(File opImages) {
		this.opImages = opImages;
	}

	public File getBgImage() {
		return bgImage;
	}

	public void setBgImage(File bgImage) {
		this.bgImage = bgImage;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public PersCardPrintTemplate getPersCardPrintTemplate() {
		return persCardPrintTemplate;
	}

	public void setPersCardPrintTemplate(
			PersCardPrintTemplate persCardPrintTemplate) {
	}
}
