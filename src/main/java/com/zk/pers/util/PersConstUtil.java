package com.zk.pers.util;

import com.zk.common.util.PropertiesUtil;

/**
* @describe: 人员模块常量
*/

public class PersConstUtil {
	public static final Integer INIT_DATA_COUNT = 10;//最大动态卡权限数据
	
	public static final Integer MAX_TOTAL_BIT = 80;//最大动态卡权限位数总合
	public static final Integer AUTO_WG_FORMAT = 1;//自动匹配韦根格式
	//韦根模式
	public static final Short WG_DEFAULT_MODE = 1;//默认无奇偶校验模式
	public static final Short WG_CUSTOM_MODE = 2;//自定义模式
	//奇偶校验方式
	public static final char ODD_PARITY = 'o';//奇校验
	public static final char EVEN_PARITY = 'e';//偶校验
	public static final char CID = 'c';//卡号
	public static final char SITE_CODE = 's';//区域号
	public static final char FACILITY_CODE = 'f';//设备号
	public static final char MANUFACTORY_CODE = 'm';//厂商码
	public static final char ODD_AND_EVEN_PARITY = 'b';//奇偶
	public static final char NOT_PARITY = 'x';//无校验
	public static final char ODD_OR_EVEN_PARITY = 'p';//偶奇
	
	/**
	 * Both defaults are 0. An unused template slot is therefore written as 0 in both its number
	 * and its index.
	 */
	public static final short PERS_BIOTEMPLATE_DEF_NO = 0;//默认值(不用的模板单元标记为删除0)
	public static final short PERS_BIOTEMPLATE_DEF_NO_INDEX = 0;//模板号序默认值(不用的模板单元标记为删除)
	
	//卡状态
	public static final short CARD_VALID = 1;//卡状态(正常)
	/**
	 * Card status codes are not consecutive and have gaps. Keep each value as it is, because
	 * callers compare against these exact numbers.
	 */
	public static final short CARD_LOSS = 3;//卡状态(挂失)
	public static final short CARD_BLOCK_UP = 5;//卡状态(锁定)
	public static final short CARD_SOLUTLINKED = 7;//卡状态(无权限返回值)
	public static final short CARD_OVERDUE = 4;//卡状态(过期)
	public static final short CARD_INVALID = 6;//卡状态(无效)
	public static final short CARD_WRITE_MGRCARD = 10;//卡状态(写管理卡)
	public static final short CARD_WRITE_USERCARD = 11;//卡状态(写普通卡)
	
	//未找到人员
	public static final short INEXISTENCE = 12;//未找到

	//卡的使用状态(卡类型)
	/*
	 * 可用值:
		0-普通卡
		1-管理卡-添加
		2-管理卡-删除
		4-临时卡
		5-黑名单卡
	 */
	//CardUUId卡 卡类型都为普通卡
	public static final String POS_CARD = "0";
	public static final String MANAGE_CARD = "1";
	public static final String OPERATE_CARD = "2";
	public static final String TEMPORARY_CARD = "4";
	public static final String PROHIBIT_CARD = "5";
	
	//主从卡状态
	public static final short MAIN_CARD = 0;//主卡
	public static final short DEPUTY_CARD = 1;//从卡
	
	//韦根类型
	public static final short WITH_SITE_CODE = 1;//带区域号
	public static final short WITHOUT_SITE_CODE = 2;//不带区域号
	
	//卡号进制
	public static final String CARD_DECIMAL = "0";//卡号十进制
	/**
	 * These values match the "0" test on pers.cardHex in PersCardUtil.
	 */
	public static final String CARD_HEXADECIMAL = "1";//卡号十六进制
	
	//人员状态
	public static final short PERSON_NORMAL = 0;//正常可用
	/**
	 * Person status values are shorts, while PERSON_ENABLE and PERSON_DISABLE below are strings.
	 * Compare each one with the matching type.
	 */
	public static final short PERSON_DEL = 1;//已删除
	public static final short PERSON_DIMISSION = 2;//已经离职
	
	//人员异常
	public static final short PERSON_ISNOTEXCEPTION = 0;//不是异常
	public static final short PERSON_ISEXCEPTION = 1;//是异常
	public static final short PERSON_PWD_EXCEPTION = 2;//密码冲突
	public static final short PERSON_PIN_EXCEPTION = 3;//PIN冲突
	
	//部门状态
	public static final short DEPT_NORMAL = 0;//正常可用
	public static final short DEPT_DEL = 1;//已删除
	/**
	 * Hidden departments sit beside normal and deleted ones as a third status value.
	 */
	public static final short DEPT_HIDDEN = 2;//隐藏(为了存储访客)
	//部门编码
	public static final String PERSON_VIS_DEPT_CODE = "visitor";//访客部门编码
	public static final String PERSON_HOTEL_DEPT_CODE = "hotel";//酒店部门编码
	//人员状态
	public static final String PERSON_ENABLE = "0";//人员使能状态(有效)
	public static final String PERSON_DISABLE = "1";//人员使能状态(无效)
	
	//人员类型
	public static final short PERSON_TYPE_EMPLOYEE = 0;//员工
	public static final short PERSON_TYPE_VISITOR = 1;//访客
	public static final short PERSON_TYPE_HOTEL = 2;//酒店
	
	/**
	 * This is a single comma-separated list with no spaces. Each entry must stay a single field
	 * name.
	 */
	public static final String PERSON_ATTR_FIELD = "street,nation,emp_type,"
			+ "office_address,office_phone,home_phone,job_title,"
			+ "birthplace,polit_status,country,hire_type,home_address,postcode";
	
	//模板格式
	public static final short TEMPLATE_FP = 1;//指纹
	/**
	 * These template format values match the bio types in BioTemplateConstants (1, 2, 7 and 8).
	 * Change both together.
	 */
	public static final short TEMPLATE_FACE = 2;//人脸
	public static final short TEMPLATE_VEIN = 7;//指静脉
	public static final short TEMPLATE_PALM = 8;//掌脉
	public static final short TEMPLATE_NOINDEX = 0;//照片
	/**
	 * This is parsed once when the class loads. A missing or non-numeric pers.pinLen makes class
	 * initialization fail.
	 */
	public static final short PIN_LENGTH = Short.parseShort(PropertiesUtil.getValue("pers.pinLen"));//Pin长度
	public static final String CUR_SYSTEM = "curSystem";//系统名称
	public static final String PERSON_SELFPWD = "123456";//人员默认自己密码
	
	//读卡器下发的指令
	public static int COMM_READ_CARDNO = 0;//0-读卡号
	public static int COMM_READ_CARDDATA = 1;//1-读卡数据
	public static int COMM_WRITE_USERCARD = 2;//2-写普通卡
	public static int COMM_WRITE_MANAGECARD = 3;//3-写管理卡
	public static int COMM_CANCEL_CARDDATA = 4;//4-通用命令，表示读写器处于空闲状态，取消正在进行的操作
	//读卡的类型
	public static int MANAGE_CARD_TYPE = 2;//2-管理卡
	public static int USER_CARD_TYPE = 3;//3-普通卡
	//读卡器类型
	public static int MANAGE_CARD_DRIVER = 2;//0—Hid模式；1—KeyBoard模式；2—DLL模式
	//读卡器写卡类型
	public static String COMMCODE_USERCARD = "2";//2-写普通卡
	public static String COMMCODE_MGRCARD = "3";//3-写管理卡
	//卡版本号
	public static String CARD_VERSION = "01";//卡版本号
	//卡类型
	public static String CARD_TYPE_MGR = "2";//管理卡
	public static String CARD_TYPE_USER = "3";//普通卡
	public static String CARD_TYPE_OPENCLOSE = "4";//通开卡
	//模板方向
	public static String TEMPLATE_VERTICAL_DEFAULT = "default";//默认方向-垂直向上
	public static String TEMPLATE_HORIZONTAL_DEFAULT = "defaultH";//默认方向-水平向上
	public static String TEMPLATE_VERTICAL = "vertical";//指定方向-垂直向上
	public static String TEMPLATE_HORIZONTAL = "horizontal";//指定方向-水平向上
	public static String CARD_SPLIT = "&";//写卡数据分隔符
	
	public static final short IDENTITY_CARD = 1;//身份证
	public static final short INTELLIGENT_CARD = 0;//智能卡
	
	/**
	 * This is a negative flag value, so it stays outside the range of ordinary counts and indexes.
	 */
	public static final int CROP_PICTURE_FLAG = -100;//剪切图片标记
	
	//静态内部类-生物模板常量
	public static class BioTemplateConstants{
		public static final Short VALID_FLAG_ENABLE = 1;//模板状态有效(1)
		//指纹
		public static final Short FP_BIO_TYPE = 1;//指纹类型
		public static final String FP_BIO_VERSION = "10";//指纹版本号
		public static final String FP_BIO_VERSION_12 = "12";//指纹版本号(门控新)
		//人脸
		public static final Short FACE_BIO_TYPE = 2;//人脸类型
		public static final String FACE_BIO_VERSION = "7";//人脸版本号
		//指静脉
		public static final Short VEIN_BIO_TYPE = 7;//指静脉类型
		public static final String VEIN_BIO_VERSION = "3";//指静脉版本号
		//掌脉
		public static final Short PALM_BIO_TYPE = 8;//掌脉类型
		public static final String PALM_BIO_VERSION = "5";//掌脉版本号
	}
}
