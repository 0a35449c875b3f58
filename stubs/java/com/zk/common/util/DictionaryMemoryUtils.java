// Stand-in for the platform's cached system dictionaries: leaveType and nationality, held here as data.
package com.zk.common.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class DictionaryMemoryUtils {

	private static final DictionaryMemoryUtils INSTANCE = new DictionaryMemoryUtils();

	/** nick name -> (code -> text, which PageUtil.i18n leaves as it is). */
	private final Map<String, Map<String, String>> dictionaries = new LinkedHashMap<String, Map<String, String>>();

	private DictionaryMemoryUtils() {
		Map<String, String> leaveType = new LinkedHashMap<String, String>();
		leaveType.put("1", "Resignation");
		leaveType.put("2", "Dismissal");
		leaveType.put("3", "Retirement");
		leaveType.put("4", "Transfer");
		leaveType.put("5", "Other");
		dictionaries.put("leaveType", leaveType);
		Map<String, String> nationality = new LinkedHashMap<String, String>();
		for (String country : Locale.getISOCountries()) {
			nationality.put(country, new Locale("", country).getDisplayCountry(Locale.ENGLISH));
		}
		dictionaries.put("nationality", nationality);
	}

	public static DictionaryMemoryUtils getInstance() {
		return INSTANCE;
	}

	public Map<String, String> getMapByNickName(String nickName) {
		return dictionaries.get(nickName);
	}

	@SuppressWarnings("rawtypes")
	public Map getDictionarysMap() {
		return dictionaries;
	}
}
