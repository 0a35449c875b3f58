// Stand-in for the platform's pinyin helper (pinyin4j): full spelling and initials of Chinese names.
package com.zk.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	/** The lower-case pinyin of every Chinese character, without tones; other characters stay. */
	public static String converterToSpell(String text) {
		return convert(text, false);
	}

	/** The first letter of the pinyin of every Chinese character; other characters stay. */
	public static String converterToFirstSpell(String text) {
		return convert(text, true);
	}

	private static String convert(String text, boolean initialsOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spell = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
			if (readings == null || readings.length == 0) {
				spell.append(c);
			} else {
				spell.append(initialsOnly ? readings[0].substring(0, 1) : readings[0]);
			}
		}
		return spell.toString();
	}
}
