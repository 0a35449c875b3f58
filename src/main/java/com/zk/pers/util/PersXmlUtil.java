/*
 * Turns a personnel import spreadsheet into row maps keyed by primary-key value, checked against
 * column rules and against field rules read from an XML file on the classpath. getExcelData opens
 * the workbook, loads the XML rules through getPersAttributeRule and the JAXB helpers, and reads
 * each sheet from a header row whose cell comments define every column's field name and flags.
 * Later rows are checked against those flags and against a per-field split delimiter, with
 * getCellValue reducing each cell to a trimmed string. The first violation aborts the whole import
 * with a localized message giving the 1-based row and column.
 */
package com.zk.pers.util;

import com.zk.common.util.PageUtil;
import com.zk.pers.bean.PersAttributeRuleBean;
import com.zk.pers.bean.PersRuleBean;
import com.zk.pers.bean.PersXmlWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class PersXmlUtil {
	
	/**
	 * Keys are "ruleName-fieldName", for example "exportInfoTemplate-pin", which is the form
	 * getExcelData looks up. The LinkedHashMap keeps the XML order. If reading or parsing fails,
	 * the trace is printed and the entries added before the failure are returned, so the result
	 * can be empty but is never null.
	 */
	public static Map<String,PersAttributeRuleBean> getPersAttributeRule(){
		Map<String,PersAttributeRuleBean> map = null;
		try {
			map = new LinkedHashMap<String,PersAttributeRuleBean>();
			// The classpath root URL is joined to a relative path, which gives a URL string that
			// StreamSource uses as a system ID.
			List<PersRuleBean> rules = parseXmlToList(PersRuleBean.class, PersRuleBean.class.getResource("/")+"modifyConf/exportRule-pers.xml");
			for (PersRuleBean persRuleBean : rules) {
				List<PersAttributeRuleBean> fields = persRuleBean.getFields();
				for (PersAttributeRuleBean attrRule : fields) {
					String key = persRuleBean.getName()+"-"+attrRule.getName();
					map.put(key, attrRule);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
    private static <T> List<T> unmarshal(Unmarshaller unmarshaller,Class<T> clazz, String xmlLocation) throws JAXBException {
        StreamSource xml = new StreamSource(xmlLocation);
        // The generic wrapper is unmarshalled declared-type, and its items come back as instances
        // of whatever class the context was built with.
        PersXmlWrapper<T> wrapper= (PersXmlWrapper<T>) unmarshaller.unmarshal(xml, PersXmlWrapper.class).getValue();
        return wrapper.getItems();
    }

    public static <T> List parseXmlToList(Class<T> topLevelClass, String xmlLocation) throws Exception {
        // The element class is registered next to the wrapper so that JAXB can bind the wrapper's
        // items to it.
        JAXBContext jc = JAXBContext.newInstance(PersXmlWrapper.class,topLevelClass);
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        return unmarshal(unmarshaller, topLevelClass, xmlLocation);
    }
	/**
	 * 解析excel数据
	 * @param file excel文件
	 * @param line 从第line行开始读数据，该行为字段属性行
	 * @return Map&lt;String, Map<String, String&gt;&gt;
	 * @throws Exception 读取excel时错误、空列名、重复列名、无主键、缺少必需列、空必填项、主键或唯一列数据重复
	 */
	public static Map<String, Map<String, String>> getExcelData(File file, int line) throws Exception {
		//根据系统人员导入提取Excel数据，key为人员编号（主键），value为该行数据字段对应的key
		Map<String, Map<String, String>> results = new LinkedHashMap<String, Map<String,String>>();
		//主键字段名
		String key = null;
		//封装一行的数据，key为字段名，value为该列数据
		Map<String, String> obj;
		// Reassigned for every cell from fieldAttrs, which is filled once from the header row and
		// then read for every data row.
		PersAttributeRuleBean fieldAttr = null;
		//key为对应Excel列号，value为该列属性
		Map<Short, PersAttributeRuleBean> fieldAttrs = new HashMap<Short, PersAttributeRuleBean>();
		//校验唯一性
		Set<String> values = null;
		//key为唯一列字段名，value为该字段下的数据值，判断Excel数据是否重复
		Map<String, Set<String>> uniques = new HashMap<String, Set<String>>();
		//校验列名重复性
		Set<String> columns = new HashSet<String>();
		Row row = null;
		// Set only once, from the first non-null row at or after the header, so it fixes the
		// column count for every later row and sheet.
		int rowSize = 0;
		Cell cell = null;
		Workbook wb = getWorkBook(file);
        Map<String, PersAttributeRuleBean> rules = getPersAttributeRule();
		// Each entry is "fieldName:messageKey". The header must contain both field names, and the
		// key after the colon only localizes the error text.
		String[] mustField = new String[]{"pin:${pers_person_pin}","dept.code:${pers_dept_deptNo}"};
		// 循环工作表Sheet
		for (int sheetIndex = 0; sheetIndex < wb.getNumberOfSheets(); sheetIndex++) {
			Sheet st = wb.getSheetAt(sheetIndex);
			// Only the column-name set is cleared per sheet, so each sheet needs its own header
			// row. fieldAttrs, uniques and rowSize carry over, and duplicates are caught across
			// sheets.
			columns.clear();
			// 循环行Row，从第line行（字段属性行）开始
			for (int rowIndex = line-1; rowIndex <= st.getLastRowNum(); rowIndex++) {
				row = st.getRow(rowIndex);
				if (row == null) {
					continue;
				}
				//获取一行的最后一列列号
				int tempRowSize = row.getLastCellNum();
				//初始化获取一行最后一列列号
				if (rowSize == 0 && tempRowSize > rowSize) {
					rowSize = tempRowSize;
				}
				key = null;
				obj = new LinkedHashMap<String, String>();
				// 循环列Cell
				for (short columnIndex = 0; columnIndex < rowSize; columnIndex++) {
					//初始化字段属性
					cell = row.getCell(columnIndex);
					// The column's rule is looked up before the null check: an absent cell in an
					// optional mapped column still stores "" under the field name, which keeps obj.size()
					// equal to the header column count.
					fieldAttr = fieldAttrs.get(columnIndex);
					if (cell == null) {
						if (fieldAttr!=null) {
							//必填项
							if (rowIndex != line-1 && !fieldAttr.getEmpty() && row.getPhysicalNumberOfCells() > 0) {
								throw new Exception(String.format(PageUtil.i18n("${pers_import_valueEmpty}"), rowIndex+1,columnIndex+1));
							}
							//放经过字段验证后的Excel数据
							obj.put(fieldAttr.getName(), "");
							continue;
						}
					} else {
						//第一行是字段属性
						if (rowIndex == line-1) {
							if (cell.getCellComment() == null) {
								// Only a trailing header cell without a comment is tolerated.
								// Shrinking rowSize ends this loop and excludes the column from
								// all later rows, while a commentless cell in any other position
								// aborts.
								if (columnIndex == rowSize - 1) {
									rowSize--;
									continue;
								}
								throw new Exception(String.format(PageUtil.i18n("${pers_import_noComment}"),rowIndex+1,columnIndex+1));
							}
							String text = cell.getCellComment().getString().getString();
							//字段属性映射
							if (StringUtils.isBlank(text)) {
								throw new Exception(String.format(PageUtil.i18n("${pers_import_noComment}"),rowIndex+1,columnIndex+1));
							} else {
								// The comment text is parsed into the field name and its flags,
								// together with the cell's position.
								fieldAttr = new PersAttributeRuleBean(text,rowIndex,columnIndex);
								fieldAttrs.put(columnIndex, fieldAttr);
							}
							//是主键或唯一索引，则赋个初值
							if (fieldAttr.getPrimaryKey() || fieldAttr.getUniqueKey()) {
								uniques.putIfAbsent(fieldAttr.getName(), new HashSet<String>());
								if (fieldAttr.getPrimaryKey()) {
									// During the header row key holds the primary-key field name;
									// it only proves such a column exists and is reset before each
									// data row.
									key = fieldAttr.getName();
								}
							}
							if (!columns.add(fieldAttr.getName())) {
								throw new Exception(String.format(PageUtil.i18n("${pers_import_fieldRepeat}"), rowIndex+1,columnIndex+1,fieldAttr.getName()));
							}
						} else if (fieldAttr != null) {
							// 字段属性行之后为数据
					        String value = getCellValue(cell);
							//根据自定义template字段信息判断
					        if(StringUtils.isNotBlank(value)) {
					        	//数据校验
					        	PersAttributeRuleBean rule = rules.get("exportInfoTemplate"+"-"+fieldAttr.getName());
					        	//唯一性
					        	if (fieldAttr.getPrimaryKey() || fieldAttr.getUniqueKey()) {
					        		values = uniques.get(fieldAttr.getName());
					        		//做员工对应多部门
					        		if (rule!=null && StringUtils.isNotBlank(rule.getSplit())) {
					        			// String.split treats the rule's delimiter as a regex.
					        			// With "," the value "D01,D02" adds D01 and D02
					        			// separately, so a later row containing D02 fails as a
					        			// duplicate even though its whole value differs.
					        			String[] split = value.split(rule.getSplit());
					        			for (String deptNo : split) {
					        				//保证部门编号唯一
					        				if (!values.add(deptNo)) {
					        					throw new Exception(String.format(PageUtil.i18n("${pers_import_dataRepeat}"), rowIndex+1,columnIndex+1,value));
					        				}
					        			}
					        		}else if(!values.add(value)){
										throw new Exception(String.format(PageUtil.i18n("${pers_import_dataRepeat}"), rowIndex+1,columnIndex+1,value));
									}
					        		if(fieldAttr.getPrimaryKey()) {
					        			// The row's map key is the whole cell text, not the split
					        			// parts.
					        			key = value;
					        		}
					        	}
					        	//判断正则，暂不强制要求满足
								if (rule!=null &&StringUtils.isNotBlank(rule.getRegex()) && !value.matches(rule.getRegex())) {
								}
					        } else {
					        	//必填项
					        	if (!fieldAttr.getEmpty() && StringUtils.isBlank(value)) {
					        		throw new Exception(String.format(PageUtil.i18n("${pers_import_valueEmpty}"), rowIndex+1,columnIndex+1));
					        	}
					        }
							//放经过字段验证后的Excel数据
							obj.put(fieldAttr.getName(), value);
						}
					}
				}
				//第一行用来验证列名
				if (rowIndex == line-1) {
					if (key == null) {
						throw new Exception(PageUtil.i18n("${pers_import_primaryKey}"));
					}
					for (String field : mustField) {
						String[] split = field.split(":");
						if (!columns.contains(split[0])) {
							throw new Exception(String.format(PageUtil.i18n("${pers_import_mustField}"), PageUtil.i18n(split[1])));
						}
					}
				} else {
					//必须要有主键
					if (StringUtils.isNotBlank(key) && obj.size() == columns.size()) {
						// Rows are kept only if the primary-key cell was non-blank and every
						// header column produced an entry. A later row with the same key would
						// replace an earlier one, but the uniqueness check throws first.
						results.put(key, obj);
					}
				}
			}
		}
		wb = null;
		return results;
	}

	private static Workbook getWorkBook(File file) throws Exception {
		BufferedInputStream in = null;
		Workbook work = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			// WorkbookFactory picks the format from the stream content, so both .xls and .xlsx
			// files are accepted.
			work = WorkbookFactory.create(in);
		} catch (IOException | InvalidFormatException e) {
			// I/O and format errors become one localized exception, and the original cause is not
			// kept.
			throw new Exception(PageUtil.i18n("${common_commStatus_failedReadFile}"));
		} finally {
			if (in != null)
				in.close();
		}
		return work;
	}
	
	/**
	 * 根据类型获取单元格值
	 * @param cell
	 *            单元格对象
	 * @return 单元格值
	 */
    private static String getCellValue(Cell cell) {
        String value = "";
        switch (cell.getCellType()) {
	        case Cell.CELL_TYPE_STRING:// 文本
	            value = cell.getStringCellValue();
	            break;
	        case Cell.CELL_TYPE_BOOLEAN:// 布尔
	            value = cell.getBooleanCellValue() ? "Y" : "N";
	            break;
	        case Cell.CELL_TYPE_FORMULA:// 公式
	        	// A string-typed cached result that is empty falls through to the numeric check,
	        	// fails it and leaves "".
	        	String formulaValue = cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING ? cell.getStringCellValue() : "";
	            if (!formulaValue.equals("")) {
	                value = cell.getStringCellValue();
	            } else if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_NUMERIC) {
	                // A formula with a numeric result is read as a number, e.g. 12.0 becomes "12.0".
	                value = cell.getNumericCellValue() + "";
	            }
	            break;
	        case Cell.CELL_TYPE_NUMERIC:// 数字
	            if (DateUtil.isCellDateFormatted(cell)) {
	                Date date = cell.getDateCellValue();
	                if (date != null) {
	                    value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	                } else {
	                    value = "";
	                }
	            } else {
	                // The "0" pattern drops the fraction and never uses exponent notation: 1.0E8
	                // becomes "100000000", and 12.5 becomes "12" because DecimalFormat rounds
	                // half-even.
	                value = new DecimalFormat("0").format(cell.getNumericCellValue());
	            }
	            break;
	        case Cell.CELL_TYPE_ERROR:// 故障
	        	// Error cells keep the initial "".
	        	break;
	        case Cell.CELL_TYPE_BLANK:// 空值
	            value = "";
	            break;
	        default:
	            value = "";
        }
        // Trimming means a cell holding only spaces counts as blank in the required-field check.
        return value.trim();
    }
}
