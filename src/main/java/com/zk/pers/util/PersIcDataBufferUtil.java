package com.zk.pers.util;

import java.io.UnsupportedEncodingException;

/**
 * @description: 数据包工具类
 */
public class PersIcDataBufferUtil {

    private static String hexString = "0123456789ABCDEF";//格式化数据格式

    private byte headOne = (byte) 0xAA;		// 包头字节1 *
    private byte headTwo = (byte) 0xBB;		// 包头字节2 *
    private byte sector = 0x00;				// 物理扇区号
    private byte sectorCount = 0x01;		// 操作扇区数 *
    private byte[] key = new byte[6];		// 密钥 * 11
    private byte startFlag = 0x6A;			// 开始8位(0x6A) *
    private byte cardVer = 0x00;			// 以后的卡版本控制
    private byte cardType = 0x00;			// 0:普通卡 1:管理卡/巡更卡 2:排花卡 3:救命卡
    private byte[] cardNo = new byte[4];	// 卡号,最后一个数字，不支持小数点后面的数字
    private byte[] ValidStartDate = new byte[4]; // 有效开始时间，分钟/小时/天/年 0000-9999  2000-2254
    private byte[] ValidEndDate = new byte[4];  // 有效结束时间，分钟/小时/天/年 0000-9999  2000-2254
    private byte[] pin = new byte[4];  // 工号
    private byte[] password = new byte[6]; // 密码
    private int deviceID1 = 0;  // 设备时区1
    private int deviceID2 = 0;  // 设备时区2
    private byte[] privilege1 = new byte[5]; // 权限1说明
    private byte[] privilege2 = new byte[5]; // 权限2说明
    private byte manageFunOpt = 0x00;   // 管理卡功能字节选择
    private byte[] cardKey = new byte[6]; // 卡密码
    private byte rFSStart = 0x00; // 卡密码起始开始扇区
    private int timeSync = 0; // 同步时间
    private byte doorDriverTime = 0x00; // 门驱动时间
    private short lossCardCount = 0x0000; // 挂失卡数量
    private short recoveryCardCount = 0x0000; // 恢复卡数量
    private String cardNoArray = ""; // 卡号列表

    public void setSector(byte sector) {
        this.sector = sector;
    }

    public void setSectorCount(byte sectorCount) {
        this.sectorCount = sectorCount;
    }

    public void setKey(String strKey) {
        strKey = strKey.toUpperCase();
        hexStringToByte(strKey, key);
    }

    public void setCardVer(byte cardVer) {
        this.cardVer = cardVer;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public void setCardNo(int cardNo) {
        // The number is written as 8 hex digits, then the byte pairs are reversed, so the card
        // number lands low byte first; for example 0x1234 gives "00001234", then "34120000", then
        // bytes 34 12 00 00.
        String temp = hexStrExt(Integer.toHexString(cardNo), this.cardNo.length);
        hexStringToByte(temp, this.cardNo);
    }

    public void setPin(int pin) {
        String temp = hexStrExt(Integer.toHexString(pin), this.pin.length);
        hexStringToByte(temp, this.pin);
    }

    public void setValidStartDate(int validStartDate) {
        String temp = hexStrExt(Integer.toHexString(validStartDate), ValidStartDate.length);
        hexStringToByte(temp, ValidStartDate);
    }

    public void setValidEndDate(int validEndDate) {
        String temp = hexStrExt(Integer.toHexString(validEndDate), ValidEndDate.length);
        hexStringToByte(temp, ValidEndDate);
    }

    public void setDeviceID1(int deviceID1) {
        this.deviceID1 = deviceID1;
    }

    public void setDeviceID2(int deviceID2) {
        this.deviceID2 = deviceID2;
    }

    public void setPrivilege1(int privilege1) {
        String temp = hexStrExt(Integer.toHexString(privilege1), this.privilege1.length);
        hexStringToByte(temp, this.privilege1);
        System.out.println("privilege1:" + bytesToHexString(this.privilege1));
    }

    public void setPrivilege2(int privilege2) {
        String temp = hexStrExt(Integer.toHexString(privilege2), this.privilege2.length);
        hexStringToByte(temp, this.privilege2);
    }

    public void setManageFunOpt(byte manageFunOpt) {
        this.manageFunOpt = manageFunOpt;
    }

    public void setCardKey(String cardKey) {
        // 12 hex digits, like the key of setKey
        hexStringToByte(cardKey, this.cardKey);
    }

    public void setDoorDriverTime(byte doorDriverTime) {
        this.doorDriverTime = doorDriverTime;
    }

    public void setrFSStart(byte rFSStart) {
        this.rFSStart = rFSStart;
    }

    public void setTimeSync(int timeSync) {
        this.timeSync = timeSync;
    }

    public void setLossCardCount(short lossCardCount) {
        this.lossCardCount = lossCardCount;
    }

    public void setRecoveryCardCount(short recoveryCardCount) {
        this.recoveryCardCount = recoveryCardCount;
    }

    public void setCardNoArray(String cardNoArray) {
        this.cardNoArray = cardNoArray;
    }

    /**
     * 取十六进制字符对应的数值
     * @param c
     * @return
     */
    private static byte charToByte(char c) {
        // Characters that are not upper-case hex give -1, so the input must be upper case.
        return (byte) hexString.indexOf(c);
    }

    private boolean isHexString(String strHex) {
        char[] chHex = strHex.toCharArray();
        for (int i = 0; i < strHex.length(); i++) {
            if ( !(chHex[i] >= '0' && chHex[i] <= '9') && !(chHex[i] >= 'A' && chHex[i] <= 'F'))
                return false;
        }
        return true;
    }

    /**
     * 将16进制的字符串转换为字节
     * @param strHex
     * @param buf
     */
    public static void hexStringToByte(String strHex, byte[] buf) {
        // An odd trailing digit is ignored, and buf must have room for at least length/2 bytes.
        int nLen = strHex.length() / 2;
        for (int i = 0; i < nLen; i++) {
            buf[i] = Integer.valueOf(strHex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        System.out.println(strHex + "==" + bytesToHexString(buf));
        return;
    }

    /**
     * 将hex转换为string类型
     * @param hexStr
     * @return
     */
    public static String hexToString(String hexStr){
        byte[] baKeyword = new byte[hexStr.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            baKeyword[i] = (byte) (0xff & Integer.parseInt(hexStr.substring(i * 2,i * 2 + 2),16));
        }
        try {
            hexStr = new String(baKeyword,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hexStr;
    }

    /**
     * 将short转为byte 每位之间*
     * @param value
     * @param buf
     * @param nOffset
     */
    public static void copyShortToBuffer(short value, byte[] buf, int nOffset) {
        // Low byte first: 0x1234 is written as 34 12.
        buf[nOffset+1] = (byte) ((value&0xFF00)>>8);
        buf[nOffset+0] = (byte) (value & 0xff);
    }

    /**
     * 将int转为byte 每位之间*
     * @param value
     * @param buf
     * @param nOffset
     */
    private void copyIntToBuffer(int value, byte[] buf, int nOffset) {
        // Low byte first: 0x11223344 is written as 44 33 22 11.
        buf[nOffset+3] = (byte) ((value&0xFF000000)>>24);
        buf[nOffset+2] = (byte) ((value&0x00FF0000)>>16);
        buf[nOffset+1] = (byte) ((value&0x0000FF00)>>8);
        buf[nOffset+0] = (byte) (value & 0x000000FF);
    }

    /**
     * 4个bitebyte 转int
     * @param buf
     * @param nOffset
     * @return
     */
    public static int byteArrayToInt(byte[] buf,int nOffset){
        return ((buf[nOffset+3]<<24)&0xFF000000)|((buf[nOffset+2]<<16)&0x00FF0000)|((buf[nOffset+1]<<8)&0x0000FF00)|(buf[nOffset+0]&0x000000FF);
    }

    /**
     * 2个byte转short
     * @param buf
     * @param nOffset
     * @return
     */
    public static short byteArrayToShort(byte[] buf,int nOffset){
        return (short) (((buf[nOffset+1]<<8)&0xFF00)|(buf[nOffset+0]&0xff));
    }

    /**
     * 将long转为byte，低位在前
     * @param value
     * @param buf
     * @param nOffset
     */
    private void copyLongToBuffer(long value, byte[] buf, int nOffset) {
        int nLongSize = 8;
        for (int i = 0; i < nLongSize; i++) {
            // The loop shifts by 0, 8, …, 56 bits, so the long is written low byte first.
            buf[nOffset + i] = (byte)(value >>> (56 - ((nLongSize - i) - 1) * 8));
        }
    }

    /**
     * 将字节数组按低位在前转为int
     * @param bRefArr
     * @return
     */
    public static int byteToInt(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bRefArr.length; i++) {
            bLoop = bRefArr[i];
            // With more than 4 bytes, the upper shifts wrap around in the int arithmetic, so only
            // inputs of 4 bytes or fewer are meaningful.
            iOutcome += (bLoop & 0xFF) << (8 * i);
        }
        return iOutcome;
    }

    /**
     * 根据读写方式决定包体并发包*
     * @param mode
     * @return
     */
    public byte[] doPacket(int mode) {
        byte[] packBuf = null;
        if (mode == PersConstUtil.COMM_WRITE_MANAGECARD && (this.manageFunOpt & 0x08) != 0) {
            // A loss card needs 22 fixed bytes plus 4 per listed card number, and 7, 4 and 1 more
            // when the card key, time or door option is combined with it; with 10 numbers alone that
            // is 62 bytes, which rounds up to 2 sectors of 48.
            int sectorCount = 22 + (cardNoArray.split(",").length) * 4
                    + (manageFunOpt & 1) * 7 + (manageFunOpt & 2) * 2 + (manageFunOpt & 4) / 4;
            // At 48 bytes or fewer, sectorCount keeps whatever was set before, 1 by default.
            if (sectorCount > 48) {
                this.sectorCount = (byte) (sectorCount / 48);//取出扇区个数
                if (sectorCount % 48 != 0) this.sectorCount = (byte) ((sectorCount / 48) + 1);
            }
            // The 11 header bytes are 2 head bytes, the command, the sector, the sector count and
            // the 6 key bytes.
            packBuf = new byte[11 + sectorCount];
        } else {
            // Every other mode uses 11 header bytes plus one 48-byte sector.
            packBuf = new byte[59];
        }

        int hPos = 0;
        packBuf[hPos] = headOne; // 包头0
        hPos++;
        packBuf[hPos] = headTwo; // 包头1
        hPos++;
        // A manage-card write goes out under the user-card write command; only the body it carries
        // is different.
        packBuf[hPos] = (byte) (mode == PersConstUtil.COMM_WRITE_MANAGECARD ? PersConstUtil.COMM_WRITE_USERCARD : mode); // 命令字
        // Mode 0 sends only the two head bytes and the command; the rest of the 59 bytes stay
        // zero.
        if(mode != PersConstUtil.COMM_READ_CARDNO){
            hPos++;
            packBuf[hPos] = sector; // 物理扇区号
            hPos++;
            packBuf[hPos] = sectorCount; //操作扇区数
            hPos++;
            System.arraycopy(key, 0, packBuf, hPos, 6); //密钥
            hPos += 6;
            byte[] buf = null;
            if (mode == PersConstUtil.COMM_WRITE_USERCARD) {
                buf = setUserPacket();
            } else if (mode == PersConstUtil.COMM_WRITE_MANAGECARD) {
                buf = setManagePacket();
            }else{
                buf = new byte[48];
            }
            System.arraycopy(buf, 0, packBuf, hPos, buf.length);
        }
        return packBuf;
    }

    /**
     * 包数据格式封装* 普通卡/管理卡
     * @return 普通用户数据封包
     */
    private byte[] setUserPacket() {
        byte[] buf = new byte[48];
        int nPos = 0;
        buf[nPos] = startFlag; // 开始标志字节
        nPos++;
        buf[nPos] = cardVer; // 以后的卡版本控制
        nPos++;
        buf[nPos] = cardType; // 0:普通卡 1:管理卡 2:排花卡 3:救命卡
        nPos++;

        System.arraycopy(cardNo, 0, buf, nPos, 4);// 卡号
        nPos += 4;

        System.arraycopy(ValidStartDate, 0, buf, nPos, 4); // 有效开始时间
        nPos += 4;

        System.arraycopy(ValidEndDate, 0, buf, nPos, 4);// 有效结束时间
        // This advances by 5, not 4, so one zero byte is left between the end date and the pin.
        nPos += 5;

        System.arraycopy(pin, 0, buf, nPos, 4);// 员工号sn<==>pin
        nPos += 4;

        System.arraycopy(password, 0, buf, nPos, 6);// 密码
        nPos += 6;

        // Only one position is skipped here, so the first 4 bytes of privilege1 overwrite the
        // upper three bytes of deviceID1.
        copyIntToBuffer(deviceID1, buf, nPos); // 设备1时区
        nPos ++;
        System.arraycopy(privilege1, 0, buf, nPos, 5);// 权限1
        nPos += 5;

        copyIntToBuffer(deviceID2, buf, nPos); // 设备2时区
        nPos ++;
        System.arraycopy(privilege2, 0, buf, nPos, 5);// 权限2
        nPos += 5;

        // The CRC covers bytes 1 through 46 and is written low byte first into the last two bytes,
        // 46 and 47.
        byte[] crc16R = new byte[2];
        String crcStr = PersCRC16Util.crcTable(buf, 1, buf.length - 2);
        String temp = hexStrExt(crcStr, crc16R.length);
        hexStringToByte(temp, crc16R);
        System.arraycopy(crc16R, 0, buf, 46, crc16R.length);

        return buf;
    }

    /**
     * 包数据格式封装* 管理卡
     * @return 管理卡数据封包
     */
    private byte[] setManagePacket() {
        byte[] buf = null;
        // The size here must match the size doPacket computed for a loss option (0x08 to 0x0f);
        // otherwise the copy into packBuf will not fit.
        if ((this.manageFunOpt & 0x08) != 0)
            buf = new byte[22+(cardNoArray.split(",").length)*4+(manageFunOpt&1)*7+(manageFunOpt&2)*2+(manageFunOpt&4)/4];
        else
            buf = new byte[48];
        int nPos = 0;
        buf[nPos] = startFlag; // 开始标志字节
        nPos++;
        buf[nPos] = cardVer; // 以后的卡版本控制
        nPos++;
        buf[nPos] = cardType; // 0:普通卡  1:管理卡 2:排花卡  3:救命卡
        nPos++;

        System.arraycopy(cardNo, 0, buf, nPos, 4); // 卡号
        nPos += 4;

        System.arraycopy(ValidStartDate, 0, buf, nPos, 4); // 有效开始时间
        nPos += 4;

        System.arraycopy(ValidEndDate, 0, buf, nPos, 4); // 有效结束时间
        nPos += 4;

        // Option 0x04 alone writes no function byte, so its door drive time takes the place of
        // that byte.
        if (this.manageFunOpt != 0x04) {
            buf[nPos] = manageFunOpt;// 管理卡功能选项
            nPos += 1;
        }

        // The options' fields follow one another in the order 1, 2, 4, 8: each helper returns the
        // position after its fields, where the next one writes over the CRC the one before wrote.
        switch (manageFunOpt) {
            case 0x01: // 设备操作管理卡
                nPos = funOpt1(buf, nPos);
                break;
            case 0x02: // 时间管理卡
                nPos = funOpt2(buf, nPos);
                break;
            case 0x03: // 设备操作/记录管理卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt2(buf, nPos);
                break;
            case 0x04: // 系统点名卡
                nPos = funOpt4(buf, nPos);
                break;
            case 0x05: // 设备操作/系统点名卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt4(buf, nPos);
                break;
            case 0x06: // 时间/系统点名卡
                nPos = funOpt2(buf, nPos);
                nPos = funOpt4(buf, nPos);
                break;
            case 0x07: // 设备操作/记录/系统点名卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt2(buf, nPos);
                nPos = funOpt4(buf, nPos);
                break;
            case 0x08: // 挂失管理卡
                nPos = funOpt8(buf, nPos);
                break;
            case 0x09: // 设备操作/挂失卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            case 0x0a: // 时间/挂失卡
                nPos = funOpt2(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            case 0x0b: // 设备操作/记录/挂失卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt2(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            case 0x0c: // 系统点名/挂失卡
                nPos = funOpt4(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            case 0x0d: // 设备操作/系统点名/挂失卡
                nPos = funOpt1(buf, nPos);
                nPos = funOpt4(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            case 0x0e: // 时间/系统点名/挂失卡
                nPos = funOpt2(buf, nPos);
                nPos = funOpt4(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
            default:// 全部 0x0f
                nPos = funOpt1(buf, nPos);
                nPos = funOpt2(buf, nPos);
                nPos = funOpt4(buf, nPos);
                nPos = funOpt8(buf, nPos);
                break;
        }
        return buf;
    }

    /**
     * 设备操作管理卡
     * @param buf
     * @param nPos
     */
    private int funOpt1(byte[] buf, int nPos) {
        // cardKey is 6 bytes, followed by 1 byte for the start sector, 7 bytes in all.
        System.arraycopy(cardKey, 0, buf, nPos, 6);// 卡密码
        nPos += 6;
        buf[nPos] = rFSStart;// 卡密码起始开始扇区
        nPos += 1;
        return nPos;
    }

    /**
     * 时间管理卡
     * @param buf
     * @param nPos
     */
    private int funOpt2(byte[] buf, int nPos) {
        // The CRC is written right after the time, at nPos (20 for this option alone), and covers
        // the bytes from offset 1 up to it.
        copyIntToBuffer(timeSync, buf, nPos);// 同步时间
        nPos += 4;

        byte[] crc16R = new byte[2];
        String crcStr = PersCRC16Util.crcTable(buf, 1, nPos);
        String temp = hexStrExt(crcStr, crc16R.length);
        hexStringToByte(temp, crc16R);
        System.arraycopy(crc16R, 0, buf, nPos, crc16R.length);
        return nPos;
    }

    /**
     * 系统点名卡
     * @param buf
     * @param nPos
     */
    private int funOpt4(byte[] buf, int nPos) {
        // The CRC is written right after the door drive time, at nPos (16 for this option alone),
        // and covers the bytes from offset 1 up to it.
        buf[nPos] = doorDriverTime;
        nPos++;

        byte[] crc16R = new byte[2];
        String crcStr = PersCRC16Util.crcTable(buf, 1, nPos);
        String temp = hexStrExt(crcStr, crc16R.length);
        hexStringToByte(temp, crc16R);
        System.arraycopy(crc16R, 0, buf, nPos, crc16R.length);
        return nPos;
    }

    /**
     * 挂失管理卡
     * @param buf
     * @param nPos
     */
    private int funOpt8(byte[] buf, int nPos) {
        copyShortToBuffer(lossCardCount, buf, nPos);// 挂失卡数量
        nPos += 2;

        copyShortToBuffer(recoveryCardCount, buf, nPos);// 恢复卡数量
        nPos += 2;

        // Every entry in cardNoArray must be a decimal int (an empty list is no card); a non-number
        // throws NumberFormatException. Each entry takes 4 bytes, low byte first.
        int cardCount = 0;
        String[] cardNoStr = cardNoArray.isEmpty() ? new String[0] : cardNoArray.split(",");
        byte[] cardNoAry = new byte[cardNoStr.length * 4];
        for (String cardNo : cardNoStr) {
            byte[] cardno = new byte[4];
            String temp = PersIcDataBufferUtil.hexStrExt(Integer.toHexString(Integer.valueOf(cardNo)), cardno.length);
            PersIcDataBufferUtil.hexStringToByte(temp, cardno);
            System.arraycopy(cardno, 0, cardNoAry, cardCount, cardno.length);
            cardCount += 4;
        }

        System.arraycopy(cardNoAry, 0, buf, nPos, cardNoAry.length);
        nPos += cardNoAry.length;

        byte[] crc16R = new byte[2];
        String crcStr = PersCRC16Util.crcTable(buf, 1, nPos);
        String temp = hexStrExt(crcStr, crc16R.length);
        hexStringToByte(temp, crc16R);
        // The CRC is written right after the card list, at nPos, and covers the bytes from offset 1
        // up to it.
        System.arraycopy(crc16R, 0, buf, nPos, crc16R.length);
        return nPos;
    }

    /**
     * 将byte数组SRC的值转成string
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not "".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将hex字符串转换成2进制字符串
     * @param hexStr
     * @return
     */
    public static String hexStringToBinaryString(String hexStr) {
        // Null or odd-length input gives null; each hex digit becomes exactly 4 bits.
        if (hexStr == null || hexStr.length() % 2 != 0)
            return null;
        String bString = "";
        String tmp = "";
        for (int i = 0; i < hexStr.length(); i++) {
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexStr.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * 将字符串转成hex字符串
     * @param str
     * @return
     */
    public static String strToHex(String str) {
        // The bytes come from the platform default charset, so the result depends on that setting.
        byte[] bytes = str.getBytes();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }

    /**
     * hex字符串左补0至len字节后按字节倒序，比如 1234 转换后生成 3412
     * @param hexStr
     * @param len
     * @return
     */
    public static String hexStrExt(String hexStr, int len) {
        int count = 0;
        String retData="";
        // A string longer than len*2 is not cut down, and an odd-length one makes substring throw
        // at the last step.
        if (hexStr.length() < len * 2) {
            count = len * 2 - hexStr.length();
            for (int i = 0; i < count; i++) {
                hexStr = "0" + hexStr;
            }
        }
        for(int j=hexStr.length();j>0;j-=2){
            retData += hexStr.substring(j-2, j);
        }
        return retData;
    }

    public static void main(String[] args) throws UnsupportedEncodingException {
    }
}
