// Stand-in for the platform's import file readers: the rows of a text/CSV file or of an XLS sheet as string arrays.
package com.zk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ImportUtil {

	/** The lines from startRow on, split at commas; charset "" means UTF-8. */
	public static String[][] getCsvData(File file, int startRow, String charset) throws IOException {
		Charset cs = charset == null || charset.isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset);
		List<String> lines = Files.readAllLines(file.toPath(), cs);
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = startRow; i < lines.size(); i++) {
			rows.add(lines.get(i).replace("\uFEFF", "").split(",", -1));
		}
		return rows.toArray(new String[0][]);
	}

	/** The cells' texts of the first sheet's rows from startRow on; a missing row is null. */
	public static String[][] getExcelData(File file, int startRow) throws IOException {
		try (InputStream in = new FileInputStream(file); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			List<String[]> rows = new ArrayList<String[]>();
			for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row == null) {
					rows.add(null);
					continue;
				}
				String[] cells = new String[Math.max(row.getLastCellNum(), 0)];
				for (int c = 0; c < cells.length; c++) {
					cells[c] = row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)).trim();
				}
				rows.add(cells);
			}
			return rows.toArray(new String[0][]);
		}
	}
}
