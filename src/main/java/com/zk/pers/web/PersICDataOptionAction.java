/*
 * Serves two requests about IC cards: one turns a JSON card description into a packed byte buffer
 * and RC4-encrypts it, and the other parses a hex string read back from a card into a JSON object.
 * The writer fills a PersIcDataBufferUtil in steps chosen by CommCode. For manage cards, the bits
 * of ManageFunOpt choose which sections get set. The reader walks the hex string with a running
 * character position, where each byte takes two hex characters. Both paths handle the option bits
 * in the order 1, 2, 4, 8, and both report through writerRetResult.
 */
package com.zk.pers.web;

import com.zk.common.exception.ZKBusinessException;
import com.zk.common.web.BaseAction;
import com.zk.pers.util.PersCRC16Util;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersIcDataBufferUtil;
import com.zk.pers.util.PersRC4Util;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PersICDataOptionAction extends BaseAction{
	/**
	 * Sector number used for every command except reading the card number, and also stored as the
	 * start sector by the card-key option on manage cards.
	 */
	private static final int sector = 4;
	
	
	/**
	 * 构造发卡数据
	*/
	public String getEncryContent(){
		try {
			String myTime = request.getParameter("myTime");
			String param =  request.getParameter("param");
			JSONObject cardData = new JSONObject(param);
			
			// 实例化 加密卡数据
			PersIcDataBufferUtil icCardBuf = new PersIcDataBufferUtil();
			//  判断当前发卡类型
			int commCode = cardData.getInt("CommCode");
			
			// Reading only the card number sets no sector, key or field, so doPacket gets nothing
			// but the command code; every other command gets the sector and the fixed key.
			if(commCode != PersConstUtil.COMM_READ_CARDNO) {
				// 设置扇区和密钥
				icCardBuf.setSector((byte)sector);
				icCardBuf.setKey("FFFFFFFFFFFF");
				// 读卡信息和清空卡不需要值
				if(commCode != PersConstUtil.COMM_READ_CARDDATA && commCode != PersConstUtil.COMM_CANCEL_CARDDATA){
					// The byte-sized fields are narrowed by cast, so a value such as 300 keeps
					// only its low 8 bits and becomes 44.
					icCardBuf.setCardVer((byte)cardData.getInt("CardVersion"));
					icCardBuf.setCardNo(cardData.getInt("CardNo"));
					icCardBuf.setCardType((byte)cardData.getInt("CardType"));
					icCardBuf.setValidStartDate(cardData.getInt("ValidStartDate"));
					icCardBuf.setValidEndDate(cardData.getInt("ValidEndDate"));
					if(commCode == PersConstUtil.COMM_WRITE_USERCARD){
						//写用户卡
						icCardBuf.setPin(cardData.getInt("Pin"));
						icCardBuf.setDeviceID1(cardData.getInt("deviceID1"));
						icCardBuf.setPrivilege1(cardData.getInt("privilege1"));
						icCardBuf.setDeviceID2(cardData.getInt("deviceID2"));
						icCardBuf.setPrivilege2(cardData.getInt("privilege2"));
					}else if(commCode == PersConstUtil.COMM_WRITE_MANAGECARD){
						//写管理卡
						initManageCard(icCardBuf,cardData);
					}
				}
			}
			// doPacket gets the command code again and builds the bytes from whatever setters ran
			// above; the hex dump printed next is the plaintext before encryption.
			byte[] buf = icCardBuf.doPacket(commCode);
			System.out.println("加密前数据:"+ PersIcDataBufferUtil.bytesToHexString(buf));
			// The RC4 key is the fixed prefix joined with the client-supplied myTime, so the same
			// card data encrypts differently for each myTime; an absent parameter concatenates as
			// the text "null".
			msgStr = PersRC4Util.encryRC4String(buf, "quanetia-"+myTime);
			retStr = "ok";
			System.out.println("msgStr:"+msgStr);
		} catch (Exception e) {
			// Every failure, including JSON errors and NumberFormatException, sets status 400 and
			// is rethrown wrapped, so writerRetResult below runs only on success.
			retStr = "400";
			throw new ZKBusinessException(e);
		}
			
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * Writes the option byte, then the sections its bits select: 1 is the card key, 2 is time
	 * sync, 4 is door drive time and 8 is loss/recovery. Values 1 to 14 spell out each
	 * combination, e.g. 6 = 2 + 4 sets TimeSync and DoorDriverTime. Any other value, including 0
	 * and 15, takes the default branch and sets all four sections.
	 */
	private void initManageCard(PersIcDataBufferUtil icCardBuf,JSONObject cardData) throws JSONException{
		int funOpt = cardData.getInt("ManageFunOpt");
		
		icCardBuf.setManageFunOpt((byte)funOpt);
		
		// 功能选项按位组合：1 卡密钥，2 时间同步，4 门磁延时，8 挂失/解挂
		switch (funOpt) {
			case 1:
				funOpt1(icCardBuf,cardData);
				break;
			case 2:
				funOpt2(icCardBuf,cardData);
				break;
			case 3:
				funOpt1(icCardBuf,cardData);
				funOpt2(icCardBuf,cardData);
				break;
			case 4:
				funOpt4(icCardBuf,cardData);
				break;
			case 5:
				funOpt1(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				break;
			case 6:
				funOpt2(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				break;
			case 7:
				funOpt1(icCardBuf,cardData);
				funOpt2(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				break;
			case 8:
				funOpt8(icCardBuf,cardData);
				break;
			case 9:
				funOpt1(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			case 10:
				funOpt2(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			case 11:
				funOpt1(icCardBuf,cardData);
				funOpt2(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			case 12:
				funOpt4(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			case 13:
				funOpt1(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			case 14:
				funOpt2(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
			default:
				funOpt1(icCardBuf,cardData);
				funOpt2(icCardBuf,cardData);
				funOpt4(icCardBuf,cardData);
				funOpt8(icCardBuf,cardData);
				break;
		}
	}
	
	/**
	 * Card-key section: a fixed key plus the shared sector as start sector; cardData is not read.
	 */
	private void funOpt1(PersIcDataBufferUtil icCardBuf,JSONObject cardData) throws JSONException{
		icCardBuf.setCardKey("FFFFFFFFFFFF");
		icCardBuf.setrFSStart((byte)sector);
	}
	private void funOpt2(PersIcDataBufferUtil icCardBuf,JSONObject cardData) throws JSONException{
		icCardBuf.setTimeSync(cardData.getInt("TimeSync"));
	}
	private void funOpt4(PersIcDataBufferUtil icCardBuf,JSONObject cardData) throws JSONException{
		icCardBuf.setDoorDriverTime((byte)cardData.getInt("DoorDriverTime"));
	}
	private void funOpt8(PersIcDataBufferUtil icCardBuf,JSONObject cardData) throws JSONException{
		// The counts arrive as JSON strings and go through Short.valueOf, so non-numeric text or
		// text outside -32768..32767 throws NumberFormatException; CardNoArray is passed on as a
		// raw string.
		icCardBuf.setLossCardCount(Short.valueOf(cardData.getString("LossCardCount")));
		icCardBuf.setRecoveryCardCount(Short.valueOf(cardData.getString("RecoveryCardCount")));
		icCardBuf.setCardNoArray(cardData.getString("CardNoArray"));
	}
	
	
	/** 
	 * 验证IC卡
	 **/
	public String checkContent(){
		// The response object holds "packet Error" for a blank string or for a first byte other
		// than 106, and otherwise the fields from one of the two readers; a card type that matches
		// neither branch leaves it empty.
		JSONObject retObj = new JSONObject();
		try {
			String cardData = request.getParameter("ret");
			if(!StringUtils.isNotBlank(cardData)){
				retObj.put("result", "packet Error");
			}else{
				// The first byte (hex characters 0-2) is the instruction. The card type is the
				// third byte (characters 4-6). The second byte is read later as CardVersion.
				int instruction = Integer.valueOf(cardData.substring(0, 2),16);
				if(instruction == 106){
					// 卡类型
					int cardType = Integer.valueOf(cardData.substring(4, 6),16);
					if(cardType == PersConstUtil.USER_CARD_TYPE) {
						getCommonCard(cardData, retObj);
					}else if(cardType == PersConstUtil.MANAGE_CARD_TYPE || cardType == PersConstUtil.MANAGE_CARD_DRIVER ){
						getManageCard(cardData, retObj);
					}
				}else{
					retObj.put("result", "packet Error");
				}
			}
		} catch (JSONException e) {
			retStr = "400";
			throw new ZKBusinessException(e);
		}
		
		writerRetResult(retStr, retObj.toString());
		return null;
	}
	
	// 获取普通卡内容
	private void getCommonCard(String cardData, JSONObject retObj) throws JSONException{
		// 解析数据
		int pos = 2;
		
		// 加密前的字节数组 21 * 2 +3
		byte[] descContent = new byte[45];
		//获取16进制字节数组
		PersIcDataBufferUtil.hexStringToByte(cardData.substring(pos, cardData.length()-4), descContent);
		// CRC校验
		String crc16 = PersCRC16Util.crcTable(descContent,0,descContent.length);
		// The CRC covers the 45 bytes between the instruction byte and the last four hex
		// characters, which hold the expected value. hexStrExt brings the computed CRC to a
		// two-byte width, and the comparison ignores case.
		crc16 = PersIcDataBufferUtil.hexStrExt(crc16, 2);
		if(crc16.equalsIgnoreCase(cardData.substring(cardData.length()-4, cardData.length()))) {
			
			// 版本号
			retObj.put("CardVersion", Integer.valueOf(cardData.substring(pos, pos+2),16));
			pos += 2;
			// 类型
			retObj.put("CardType", Integer.valueOf(cardData.substring(pos, pos+2),16));
			pos += 2;
			// 卡号
			retObj.put("CardNo", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			pos += 8;
			// 有效期开始时间
			retObj.put("ValidStartDate", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			pos += 8;
			// 有效期结束时间
			retObj.put("ValidEndDate", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			// Advances 10 characters: the 8 of the end date plus one byte that is not reported, so
			// PIN starts at 32.
			pos += 10;
			// PIN
			retObj.put("Pin", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			pos += 8;
			// Password(不使用密码，默认为空)
			retObj.put("Password", "");
			// The six password bytes at characters 40-52 are passed over, and Password is always
			// reported empty.
			pos += 12;
			// deviceID1
			retObj.put("DeviceID1", Integer.valueOf(cardData.substring(pos, pos+2),16));
			pos += 2;
			// Privilege1
			retObj.put("Privilege1", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+10),5),16));
			pos += 10;
			// deviceID2
			retObj.put("DeviceID2", Integer.valueOf(cardData.substring(pos, pos+2),16));
			pos += 2;
			// Privilege2
			retObj.put("Privilege2", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+10),5),16));
			pos += 10;
			retObj.put("result", "ok");
		}else{
			// On a CRC mismatch only the error is reported and no field is added.
			retObj.put("result", "CRC Error");
		}
	}
	
	// 获取管理卡内容
	private void getManageCard( String cardData, JSONObject retObj) throws JSONException{
		// 解析数据
		int pos = 2;
		
		// 版本号
		retObj.put("CardVersion", Integer.valueOf(cardData.substring(pos, pos+2),16));
		// Unlike the user-card reader, this path makes no CRC comparison and adds no result entry.
		pos += 2;
		// 类型
		int cardType = Integer.valueOf(cardData.substring(pos, pos+2),16);
		retObj.put("CardType", cardType);
		pos += 2;
		// 卡号
		retObj.put("CardNo", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
		pos += 8;
		// 有效期开始时间
		retObj.put("ValidStartDate", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
		pos += 8;
		// 有效期结束时间
		retObj.put("ValidEndDate", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
		pos += 8;
		
		// Type 4 has only a door drive time byte after the end date at character 30; every other
		// manage type has the option byte there instead.
		if(cardType == 4){
			// 门磁延时时间
			retObj.put("DoorDriverTime", Integer.valueOf(cardData.substring(pos, pos+2),16));
		}else{
			// 功能选项
			int funOpt = Integer.valueOf(cardData.substring(pos, pos+2),16);
			retObj.put("ManageFunOpt", funOpt);
			pos += 2;
			
			// Sections are read in bit order 1, 2, 4, 8, and each returns the advanced position,
			// so this order sets the offsets. Example for 10 (2 + 8): the option byte is at 30,
			// TimeSync at 32-40, the loss count at 40-44, the recovery count at 44-48, and card
			// numbers start at 48. Values outside 1 to 14 take the default branch and read all
			// four sections.
			switch (funOpt) {
				case 1:
					pos = funOpt1(cardData, retObj, pos);
					break;
				case 2:
					pos = funOpt2(cardData, retObj, pos);
					break;
				case 3:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt2(cardData, retObj, pos);
					break;
				case 4:
					pos = funOpt4(cardData, retObj, pos);
					break;
				case 5:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					break;
				case 6:
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					break;
				case 7:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					break;
				case 8:
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 9:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 10:
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 11:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 12:
					pos = funOpt4(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 13:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				case 14:
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
				default:
					pos = funOpt1(cardData, retObj, pos);
					pos = funOpt2(cardData, retObj, pos);
					pos = funOpt4(cardData, retObj, pos);
					pos = funOpt8(cardData, retObj, pos);
					break;
			}
		}
	}
	// the card key (6 bytes) and its start sector (1 byte) are passed over, not shown
	private int funOpt1(String cardData, JSONObject retObj, int pos) throws JSONException{return pos + 14;}
	/**
	 * Reads a 4-byte TimeSync and returns the position just after it.
	 */
	private int funOpt2(String cardData, JSONObject retObj, int pos) throws JSONException{
		retObj.put("TimeSync", Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
		pos += 8;
		return pos;
	}
	// the door drive time (1 byte) is passed over
	private int funOpt4(String cardData, JSONObject retObj, int pos) throws JSONException{return pos + 2;}
	private int funOpt8(String cardData, JSONObject retObj, int pos) throws JSONException{
		// Two 2-byte counts are followed by lossCount card numbers and then recoveryCount card
		// numbers, 4 bytes each.
		int lossCount = Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+4),2),16);
		retObj.put("LossCardCount", lossCount);
		pos += 4;
		int recoveryCount = Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+4),2),16);
		retObj.put("RecoveryCardCount", recoveryCount);
		pos += 4;
		// One counter numbers both lists: with 2 lost and 1 recovered, the keys are CardNo1 and
		// CardNo2 for the lost cards and CardNo3 for the recovered one, beside the card's own
		// CardNo; counts of zero skip the loops.
		int count = 1;
		while (lossCount > 0) {
			retObj.put("CardNo"+count, Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			pos += 8;
			lossCount--;
			count++;
		}
		
		while (recoveryCount > 0) {
			retObj.put("CardNo"+count, Integer.valueOf(PersIcDataBufferUtil.hexStrExt(cardData.substring(pos, pos+8),4),16));
			pos += 8;
			recoveryCount--;
			count++;
		}
		// The position returned is past the last card number: with counts at 40 and three cards,
		// that is 40 + 8 + 3 × 8 = 72.
		return pos;
	}
	
}
