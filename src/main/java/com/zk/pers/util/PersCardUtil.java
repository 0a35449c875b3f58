package com.zk.pers.util;

import com.zk.common.util.PropertiesUtil;

/**
* @describe: 卡号相关的工具类
*/

public class PersCardUtil {
	
	/**
	 * 检查卡号是否超位
	 * @param cardNo 卡号
	 * @return 未超位返回true
	 */
	public static boolean checkCardBit(String cardNo){
		//默认未超位
		boolean isBeyond = false;
		//卡最大位数
		Integer cardBitLen = Integer.parseInt(PropertiesUtil.getValue("pers.cardLen"));
		//十六进制标记
		String cardHex = PropertiesUtil.getValue("pers.cardHex");
		String cardNoBinary = "";
		// Only the value "0" means decimal. Any other pers.cardHex value makes the card number be
		// read as hexadecimal.
		if(cardHex.equals(PersConstUtil.CARD_DECIMAL)){//十进制
			cardNoBinary = PersPersonUtil.convertCardNo(cardNo, 10, 2);
		}else{//十六进制
			//十六进制卡号转二进制
			cardNoBinary = PersPersonUtil.convertCardNo(cardNo, 16, 2);
		}
		// The card number is checked by its binary digit count. For example, decimal 255 becomes
		// 11111111, which is 8 bits and passes when pers.cardLen is at least 8.
		isBeyond = cardNoBinary.length() > cardBitLen;
		return !isBeyond;
	}

}
