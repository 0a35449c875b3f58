/*
 * Stores card print templates as a database record plus an XML layout file. It also renders a
 * template preview into a JPEG that is returned as Base64, and turns a saved layout into JSON
 * filled with one person's data. saveTemplate and updateTemplate write the layout through
 * createTemplateXml and then persist the record; delTemplate removes both, and getCardTemplate
 * reads the XML back. getPicTemplate draws elements in array order on the shared image and
 * graphics fields: a background element must come before any drawn element, because it creates
 * them, and saveImage releases them at the end.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.pers.biz.IPersCardPrintTemplateBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersCardPrintTemplateDao;
import com.zk.pers.entity.PersCardPrintTemplate;
import com.zk.pers.entity.PersPerson;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 打印模板biz实现类
 * 
 * Prototype-scoped: the image, graphics, font and position fields hold one preview's state, so each action (one a
 * request) gets a service of its own.
 */
@Service
@Scope("prototype")
public class PersCardPrintTemplateBiz extends
		BaseBiz<PersCardPrintTemplate, IPersCardPrintTemplateDao> implements
		IPersCardPrintTemplateBiz {

	/**
	 * Used by getCardTemplate to load the person whose data fills the layout.
	 */
	@Autowired
	private IPersPersonBiz persPersonBiz;

	/**
	 * 初始化字体
	 */
	private Font font = new Font("华文彩云", Font.PLAIN, 24);
	/**
	 * 画笔初始化
	 */
	private Graphics2D g = null;
	/**
	 * 图片对象
	 */
	private BufferedImage buffImage = null;
	/**
	 * 字体大小
	 */
	private int fontsize = 0;
	/**
	 * 在图片中的坐标
	 */
	private int x = 0;
	/**
	 * Together with x, holds the position of the last string drawn; the array overload of
	 * modifyImage advances these between strings.
	 */
	private int y = 0;

	/**
	 * Width and height of the current background, set when a background element is read;
	 * modifyImage compares text positions against them, and they stay 0 until then.
	 */
	int w = 0;
	int h = 0;
	/**
	 * Directory for rendered preview JPEGs; saveImage creates it when it is missing.
	 */
	String templateImgPath = ClassUtil.getRootPath()
			+ "/pers/xml/template/templateImg";

	/**
	 * Each new template gets a random UUID as its code, and the code also names the XML file. The
	 * file is written before the record is saved, so if writing throws, no record is stored. A
	 * current user is required because its username is read directly.
	 */
	@Override
	public String saveTemplate(String templateName, JSONArray frontPrint,
			JSONArray oppoPrint) {
		PersCardPrintTemplate printTemplate = new PersCardPrintTemplate();
		printTemplate.setName(templateName);
		String templateCode = UUID.randomUUID().toString();
		printTemplate.setCode(templateCode);
		// 生成模板xml
		String xmlPath = "/pers/xml/template/CardPrint." + templateCode
				+ ".xml";
		printTemplate.setXmlPath(xmlPath);
		createTemplateXml(frontPrint, oppoPrint, ClassUtil.getRootPath()
				+ xmlPath);
		// 设置操作时间和操作人
		AuthUser user = AuthPermUtil.getCurrentUser();
		Date time = new Date();
		printTemplate.setCreateTime(time);
		printTemplate.setChangeTime(time);
		printTemplate.setCreateOperator(user.getUsername());
		printTemplate.setChangeOperator(user.getUsername());
		save(printTemplate);
		return templateCode;
	}

	/**
	 * An unknown code does nothing. The XML is rewritten at the path stored at creation, so code
	 * and path never change; only the name, change time and change operator are updated.
	 */
	@Override
	public void updateTemplate(String templateName, String templateCode,
			JSONArray frontPrintArray, JSONArray oppoPrintArray) {
		PersCardPrintTemplate printTemplate = findUniqueBy("code", templateCode);
		if (printTemplate != null) {
			// 创建xml
			createTemplateXml(frontPrintArray, oppoPrintArray,
					ClassUtil.getRootPath() + printTemplate.getXmlPath());
			printTemplate.setName(templateName);
			// 设置操作时间和操作人
			AuthUser user = AuthPermUtil.getCurrentUser();
			Date time = new Date();
			printTemplate.setChangeTime(time);
			printTemplate.setChangeOperator(user.getUsername());
			merge(printTemplate);
		}
	}

	/**
	 * When no record matches, the path is rebuilt from the code, so an XML file left without a
	 * record is still removed. The record is deleted first, and the file only when isTemplateFile
	 * accepts it.
	 */
	@Override
	public void delTemplate(String templateCode) {
		PersCardPrintTemplate printTemplate = findUniqueBy("code", templateCode);
		// 删除xml
		File file = null;
		if (printTemplate == null) {
			file = new File(ClassUtil.getRootPath()
					+ "/pers/xml/template/CardPrint." + templateCode + ".xml");
		} else {
			file = new File(ClassUtil.getRootPath() + printTemplate.getXmlPath());
			delete(printTemplate);
		}
		if (file.exists() && isTemplateFile(file)) {
			file.delete();
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links first, so base + "/../x.xml" ends
	 * up outside the template directory and gives false. The appended separator keeps a sibling
	 * such as "template2" from matching the prefix. An IOException while resolving also gives
	 * false.
	 */
	private boolean isTemplateFile(File file) {
		try {
			String basePath = new File(ClassUtil.getRootPath()
					+ "/pers/xml/template").getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds rows/front and rows/opposite. On each side the first JSON object becomes a background
	 * element and each later one becomes a row, with one child per key that holds the value as
	 * text. Example: front [{back:…},{type:text,cell:…}] gives front/background/back plus
	 * front/row/type and front/row/cell. An existing file is overwritten, and any IO or JSON error
	 * becomes a ZKBusinessException.
	 */
	@Override
	public void createTemplateXml(JSONArray frontPrints, JSONArray oppoPrints,
			String xmlPath) {
		Document document = DocumentHelper.createDocument();

		Element rowsElement = document.addElement("rows");
		Element frontElement = rowsElement.addElement("front");
		Element oppoElement = rowsElement.addElement("opposite");

		try {
			Element rowElement = null;
			// 正面
			for (int i = 0; i < frontPrints.length(); i++) {
				// 遍历子节点
				if (i == 0) {
					rowElement = frontElement.addElement("background");
				} else {
					rowElement = frontElement.addElement("row");
				}
				JSONObject frontPrint = frontPrints.getJSONObject(i);
				for (Iterator frontKeys = frontPrint.keys(); frontKeys.hasNext();) {
					String frontKey = frontKeys.next().toString();
					Element cellElement = rowElement.addElement(frontKey);
					// getString writes numbers and booleans in their text form, so getCardTemplate
					// reads every value back as a string.
					cellElement.setText(frontPrint.getString(frontKey));
				}
			}

			// 反面
			for (int i = 0; i < oppoPrints.length(); i++) {
				// 遍历子节点
				if (i == 0) {
					rowElement = oppoElement.addElement("background");
				} else {
					rowElement = oppoElement.addElement("row");
				}
				JSONObject oppoPrint = oppoPrints.getJSONObject(i);
				for (Iterator oppoKeys = oppoPrint.keys(); oppoKeys.hasNext();) {
					String oppoKey = oppoKeys.next().toString();
					Element cellElement = rowElement.addElement(oppoKey);
					cellElement.setText(oppoPrint.getString(oppoKey));
				}
			}

			// 创建文件
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			// try-with-resources closes the stream even when writing fails; closing the writer
			// flushes its buffer first.
			try (FileOutputStream out = new FileOutputStream(new File(xmlPath))) {
				XMLWriter writer = new XMLWriter(out, format);
				writer.write(document);
				writer.close();
			}
		} catch (UnsupportedEncodingException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (FileNotFoundException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (IOException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (JSONException e) {
			throw new ZKBusinessException(e.getMessage());
		}
	}

	/**
	 * Later elements paint over earlier ones. For every non-background element, left, top, width
	 * and height are parsed as doubles and truncated, and every drawn coordinate is then doubled:
	 * left 10.7 becomes 10 and is drawn at x 20. A JSON error becomes a plain RuntimeException.
	 */
	@Override
	public String getPicTemplate(JSONArray faceArray) {
		// 初始化图片参数
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		Color color = new Color(0, 0, 0);
		List<Integer> colors = new ArrayList<Integer>();

		for (int i = 0; i < faceArray.length(); i++) {
			try {
				JSONObject dataCloum = faceArray.getJSONObject(i);
				if (!"background".equals(dataCloum.get("type").toString())) {
					// 转换图片参数
					left = Double.valueOf(dataCloum.get("left").toString())
							.intValue();
					top = Double.valueOf(dataCloum.get("top").toString())
							.intValue();
					width = Double.valueOf(dataCloum.get("width").toString())
							.intValue();
					height = Double.valueOf(dataCloum.get("height").toString())
							.intValue();
					// A value such as "255, 0, 0" splits on comma-space, and its first three parts
					// become red, green and blue.
					String[] c = dataCloum.get("color").toString()
							.split(", ");
					colors = BaseStringUtil.toList(c);
					color = new Color(colors.get(0), colors.get(1), colors
							.get(2));
				}

				// 判断是否是背景，是读取背景
				switch (dataCloum.get("type").toString()) {
				// 背景
				case "background":
					// 修改图片
					buffImage = loadImageLocal(ClassUtil.getRootPath()
							+ dataCloum.get("back").toString());
					w = buffImage.getWidth();
					h = buffImage.getHeight();
					g = buffImage.createGraphics();
					break;

				// 头像
				case "photo":
					BufferedImage d;
					if (dataCloum.has("cell")
							&& StringUtils.isNotBlank(dataCloum
									.getString("cell"))) {
						// The regex matches a literal "?t", and only the part before it names the
						// file, so "a.jpg?t123" loads "a.jpg".
						String[] frontList = dataCloum.get("cell").toString()
								.split("[?]t");

						// The photo is center-cropped and scaled to the doubled width and height.
						// When there is no cell, a default image is used instead.
						d = loadImageLocal(ClassUtil.getRootPath()
								+ frontList[0]);

						// 修改照片大小
						d = imageZoom(d, width * 2, height * 2);

						// 将照片添加上模版
						modifyImagetogeter(d, left * 2, top * 2);
					} else {
						d = loadImageLocal(ClassUtil.getRootPath()
								+ "pers/images/userImage.gif");
						// 修改照片大小
						d = imageZoom(d, width * 2, height * 2);

						// 将照片添加上模版
						modifyImagetogeter(d, left * 2, top * 2);
					}
					break;
				// 图片
				case "images":
					// 直接添加图片进模版
					BufferedImage imgs = loadImageLocal(ClassUtil
							.getRootPath() + dataCloum.get("cell").toString());

					modifyImagetogeter(imgs, left * 2, top * 2);
					break;

				// 线条
				case "line":
					// Draws from (left, top) to (left+width, top+height), both doubled, so a
					// height of 0 gives a horizontal line.
					g.setColor(color);
					g.drawLine(left * 2, top * 2, (left + width) * 2,
							(top + height) * 2);
					break;

				// 文字
				case "txt":
				case "text":
					// drawString places text by its baseline, so the y passed is the doubled top
					// plus 35. The font size is doubled like the positions.
					g.setColor(color);

					modifyImage(dataCloum.get("cell").toString(), left * 2,
							top * 2 + 35, dataCloum.get("fontFamily")
									.toString(), Double.valueOf(
									dataCloum.get("fontSize").toString())
									.intValue() * 2);
				default:
					break;
				}
			} catch (JSONException e) {
				throw new RuntimeException();
			}
		}
		// Each call writes a new randomly named file and returns its Base64 content.
		return saveImage(UUID.randomUUID() + ".jpg");
	}

	/**
	 * 加载本地图片
	 * 
	 * @param imgName
	 * @return
	 */
	public BufferedImage loadImageLocal(String imgName) {
		// Returns null when the file can't be read; ImageIO.read also returns null when no
		// installed reader knows the format.
		try {
			return ImageIO.read(new File(imgName));
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imgName
	 * @return
	 */
	public BufferedImage loadImageUrl(String imgName) {
		try {
			// A malformed address throws MalformedURLException, which is an IOException, so it
			// also gives null.
			URL url = new URL(imgName);
			return ImageIO.read(url);
		} catch (IOException e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * 生成新图片
	 * 
	 * @param newImage
	 */
	public String saveImage(String newImage) {
		// Returns an empty string when no background was loaded. Otherwise it writes the JPEG,
		// reads it back as Base64, then disposes g and clears buffImage, so the next drawing needs
		// a new background first.
		String imgBase64Str = "";
		// 判断图片图片对象是否存在，防止用户在为曾加载图片时就调用保存方法
		if (buffImage != null && buffImage != null)
			try {
				File outputfile = new File(new File(templateImgPath), newImage);
				// A missing directory is created; if the directory exists, a file of the same name
				// is deleted before writing.
				if (!outputfile.getParentFile().exists()) {
					outputfile.getParentFile().mkdirs();
				} else if (outputfile.exists()) {
					outputfile.delete();
				}
				ImageIO.write(buffImage, "jpg", outputfile);
				imgBase64Str = BaseImgEncodeUtil.encodeBase64(outputfile
						.getAbsolutePath());
				g.dispose();
				g = null;
				buffImage.flush();
				buffImage = null;
			} catch (IOException e) {
				throw new ZKBusinessException(e.getMessage());
			}
		return imgBase64Str;
	}

	/**
	 * 设置字体样式和大小
	 * 
	 * @param fontStyle
	 *            字体样式
	 * @param fontSize
	 *            字体大小
	 */
	public void setFont(String fontStyle, int fontSize) {
		// fontsize is kept because both modifyImage overloads use it to place text that falls
		// outside the image and to step between strings.
		fontsize = fontSize;
		font = new Font(fontStyle, Font.PLAIN, fontSize);
	}

	/**
	 * 修改图片
	 * 
	 * @param d
	 *            BufferedImage
	 * @param x
	 * @param y
	 */
	public void modifyImagetogeter(BufferedImage d, int x, int y) {
		// Draws at the image's own size with its top-left corner at (x, y); whatever falls beyond
		// the background is clipped by the graphics.
		int w = d.getWidth();
		int h = d.getHeight();
		g.drawImage(d, x, y, w, h, null);
	}

	/**
	 * 添加文字
	 * 
	 * @param content
	 *            字符
	 * @param x
	 *            在图片中x轴坐标
	 * @param y
	 *            在图片中y轴坐标
	 */
	public void modifyImage(Object content, int x, int y, String fontStyle,
			int fontSize) {
		setFont(fontStyle, fontSize);
		g.setFont(font);
		// A point must lie inside the background on both axes. Otherwise the text moves to x = w
		// and y = h - fontsize + 2; for example w 600, h 400, font size 40 and y 420 give (600,
		// 362).
		if (y < h && x < w) {
			this.x = x;
			this.y = y;
		} else {
			this.y = h - fontsize + 2;
			this.x = w;
		}
		if (content != null) {
			g.drawString(content.toString(), this.x, this.y);
		}
	}

	/**
	 * 添加字符
	 * 
	 * @param contentArr
	 *            字符数组
	 * @param x
	 *            在图片中的x坐标
	 * @param y
	 *            在图片中的y坐标
	 * @param xory
	 *            true（x轴加） false（y轴加）
	 */
	public void modifyImage(Object[] contentArr, int x, int y, boolean xory) {

		// Uses whatever font is current. With xory true, each string moves x by length * fontsize
		// / 2 + 5, so "ABCD" at size 20 moves it 4*20/2+5 = 45. With false, y moves by fontsize +
		// 2.
		if (font != null)
			g.setFont(font);
		if (y < h && x < w) {
			this.x = x;
			this.y = y;
		} else {
			this.y = h - fontsize + 2;
			this.x = w;
		}
		if (contentArr != null) {
			int arrlen = contentArr.length;
			if (xory == true) {
				for (int i = 0; i < arrlen; i++) {
					g.drawString(contentArr[i].toString(), this.x, this.y);
					// 按字符数估算宽度后右移
					this.x += contentArr[i].toString().length() * fontsize / 2
							+ 5;
				}
			} else {
				for (int i = 0; i < arrlen; i++) {
					g.drawString(contentArr[i].toString(), this.x, this.y);
					this.y += fontsize + 2;
				}
			}
		}
	}

	/**
	 * 缩放图片
	 * 
	 * @param d
	 *            BufferedImage
	 * @param newWidth
	 * @param newHeight
	 * @return BufferedImage
	 */
	public BufferedImage imageZoom(BufferedImage d, int newWidth, int newHeight) {
		// Crops the center of the source to the target aspect ratio and then scales the crop
		// smoothly, so the picture keeps its proportions. Example: 400x300 to 100x100 gives wRatio
		// 4 > hRatio 3 and newRatio 1, so the crop starts at x (400-300)/2 = 50, 300 wide and full
		// height, and is then scaled to 100x100.
		int w = d.getWidth();
		int h = d.getHeight();
		float wRatio = w / (float) newWidth;
		float hRatio = h / (float) newHeight;
		float newRatio = newWidth / (float) newHeight;
		if (wRatio > hRatio) {
			d = d.getSubimage((int) (w - h * newRatio) / 2, 0,
					(int) (h * newRatio), h);
		} else {
			d = d.getSubimage(0, (int) (h - w / newRatio) / 2, w,
					(int) (w / newRatio));
		}
		BufferedImage r = new BufferedImage(newWidth, newHeight,
				BufferedImage.TYPE_INT_RGB);
		r.getGraphics().drawImage(
				d.getScaledInstance(newWidth, newHeight, BufferedImage.SCALE_SMOOTH), 0, 0, null);
		return r;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONArray getCardTemplate(String templateCode, String faces, Integer personId) throws Exception {
		// Returns one JSON object per background or row element of the chosen side, with person
		// fields substituted. A path that resolves outside the template directory throws
		// FileNotFoundException.
		JSONArray dataArray = new JSONArray();
		PersPerson person = persPersonBiz.get(personId);
		SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysShortDataFmt()); 
		// 初始化xml解析参数
		String xmlPath = ClassUtil.getRootPath()
				+ "/pers/xml/template/CardPrint." + templateCode + ".xml";
		SAXReader reader = new SAXReader();
		// 禁止DOCTYPE声明，防止外部实体注入
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		File xmlFile = new File(xmlPath);
		if (!isTemplateFile(xmlFile)) {
			throw new FileNotFoundException(xmlPath);
		}
		Document document = reader.read(xmlFile);
		// 获得xml的根节点
		Element root = document.getRootElement();
		// The XPath /rows/ plus faces selects that side, e.g. front or opposite; a name that
		// matches nothing gives an empty array.
		List<Element> faceNodes = root.selectNodes("/rows/" + faces);
		// 遍历正反面
		for (Element face : faceNodes) {
			// 遍历子节点
			List<Element> rowNodes = face.elements();
			for (Element row : rowNodes) {
				// 遍历子节点属性
				List<Element> dataNodes = row.elements();
				// 遍历xml属性字节点，组装json返回
				JSONObject object = new JSONObject();
				for (Element dataColum : dataNodes) {
					// 解析属性名称
					String dataName = dataColum.getName();
					// 解析属性值
					String dataValue = dataColum.getStringValue();
					// 如果属性是文本和照片，填充打印数据
					if ("text".equals(dataValue) || "photo".equals(dataValue)) {
						// 判断是否是type属性
						if ("type".equals(dataName)) {
							// Substitution runs when a type element valued text or photo is
							// reached, and it reads the cell already put in object. This means
							// cell must precede type within the row; otherwise object.get throws
							// JSONException.
							switch (object.get("cell").toString()) {
							case "printData.person.name":
								String perName = person.getName() == null ? "" : person.getName();
								String perLastName = person.getLastName() == null ? "" : person.getLastName();
								// First name, a space, then last name, so "Ann" with no last name
								// becomes "Ann ".
								object.put("cell", perName +" "+perLastName);
								break;
							case "printData.person.pin":
								object.put("cell", person.getPin() == null ? "" : person.getPin());
								break;
							case "printData.person.photo":
								object.put("cell", person.getPhotoPath());
								break;
							case "printData.person.entryDate":
								// The entry date is the person's creation time, formatted with the
								// system short date format.
								object.put("cell", sdf.format(person.getCreateTime()));
								break;
							case "printData.person.department":
								object.put("cell", person.getDept().getName() == null ? "" : person.getDept().getName());
								break;
							case "printData.person.mobilephone":
								object.put("cell", person.getMobilePhone() == null ? "" : person.getMobilePhone());
								break;
							case "printData.person.gender":
								String gender = person.getGender() == null ? "" : person.getGender();
								if ("M".equals(gender)) {
									// M and F map to localized labels; any other value passes
									// through unchanged.
									gender = PageUtil.i18n("${pers_person_male}");
								}else if ("F".equals(gender)) {
									gender = PageUtil.i18n("${pers_person_female}");
								}
								object.put("cell", gender);
								break;
							case "printData.person.email":
								object.put("cell", person.getEmail() == null ? "" : person.getEmail());
								break;
							default:
								break;
							}
						}
					}
					// left, top and fontSize drop their last two characters, so "120px" becomes
					// "120". color drops four leading characters and the last one, so "rgb(255, 0,
					// 0)" becomes "255, 0, 0", the form getPicTemplate splits.
					if ("left".equals(dataName) || "top".equals(dataName)
							|| "fontSize".equals(dataName)) {
						object.put(dataName, dataValue.substring(0,
								dataValue.length() - 2));
					} else if ("color".equals(dataName)) {
						object.put(dataName, dataValue.substring(4,
								dataValue.length() - 1));
					} else {
						object.put(dataName, dataValue);
					}
				}
				dataArray.put(object);
			}
		}
		return dataArray;
	}

}
