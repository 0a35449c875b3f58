// Stand-in for the platform's import file reader: the rows of an uploaded sheet (xls, xlsx) or text file (csv, txt) as texts.
package com.zk.common.util;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Both readers give the rows from startRow (0-based) on, as many cells each (the widest row's), "" for an empty cell. */
public class ImportUtil {

	/** The first sheet's rows, each cell as the sheet shows it; empty rows at the end are left out. */
	public static String[][] getExcelData(File file, int startRow) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Workbook workbook = WorkbookFactory.create(file)) {
			Sheet sheet = workbook.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				List<String> cells = new ArrayList<String>();
				for (int j = 0; row != null && j < row.getLastCellNum(); j++) {
					cells.add(row.getCell(j) == null ? "" : formatter.formatCellValue(row.getCell(j), evaluator).trim());
				}
				rows.add(cells);
			}
		}
		return table(rows);
	}

	/**
	 * The lines split at commas; a field in double quotes may hold commas and doubled quotes. charset: the file's
	 * encoding, UTF-8 when blank (a byte order mark is skipped).
	 */
	public static String[][] getCsvData(File file, int startRow, String charset) throws Exception {
		Charset encoding = StringUtils.isBlank(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset);
		List<String> lines = Files.readAllLines(file.toPath(), encoding);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = startRow; i < lines.size(); i++) {
			String line = i == 0 ? StringUtils.removeStart(lines.get(0), "\uFEFF") : lines.get(i);
			List<String> cells = new ArrayList<String>();
			StringBuilder cell = new StringBuilder();
			boolean quoted = false;
			for (int k = 0; k < line.length(); k++) {
				char c = line.charAt(k);
				if (c == '"' && quoted && k + 1 < line.length() && line.charAt(k + 1) == '"') {
					cell.append(c);
					k++;
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					cells.add(cell.toString().trim());
					cell.setLength(0);
				} else {
					cell.append(c);
				}
			}
			cells.add(cell.toString().trim());
			rows.add(cells);
		}
		return table(rows);
	}

	private static String[][] table(List<List<String>> rows) {
		while (!rows.isEmpty() && StringUtils.isAllBlank(rows.get(rows.size() - 1).toArray(new String[0]))) {
			rows.remove(rows.size() - 1);
		}
		int width = 0;
		for (List<String> row : rows) {
			width = Math.max(width, row.size());
		}
		String[][] table = new String[rows.size()][width];
		for (int i = 0; i < rows.size(); i++) {
			for (int j = 0; j < width; j++) {
				table[i][j] = j < rows.get(i).size() ? rows.get(i).get(j) : "";
			}
		}
		return table;
	}
}
