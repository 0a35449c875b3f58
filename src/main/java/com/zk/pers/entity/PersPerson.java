package com.zk.pers.entity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 人员
 * 
 */
public class PersPerson implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	// primary
	private Integer id; 	// 主键ID
	/**
	 * Department and position are references to other entities, not copies.
	 */
	private PersDepartment dept; 	// 关联部门
	private PersPosition position; 	// 关联职位

	private String createOperator;
	private Date changeTime; 	// 修改时间
	private String pin; 	// 人员编号
	private String name; 	// 名称
	private String gender; 	// 性别
	private String photoPath; 	// 照片路径
	private Short status; 	// 状态
	private String namePell;
	private Short personType;

	private Date birthday; 	// 生日
	private String mobilePhone; 	// 手机
	private String email; 	// 邮箱
	private String personPwd; 	// 员工密码
	private String ssn; 	// 社保号
	private String carPlate; 	// 车牌号码
	private String selfPwd;
	
	private Date createTime;
	private Boolean isSendMail; 	// 是否发送邮件

	private Short exceptionFlag; 	// 考勤异常标记
	
	private Date hireDate;
	private String idCard; 	// 身份证号
	private String idCardPhysicalNo;
	
	/**
	 * Collections start empty rather than null, so callers can add without checking; the setters
	 * may still replace them with null.
	 */
	private List<PersAttribute> attributes = new ArrayList<>();
	/**
	 * May be null; getAttrMap then returns an empty map.
	 */
	private PersAttributeExt attributeExt;
	
	private Set<PersBioTemplate> persBioTemplateSet = new HashSet<>();
	private Set<PersCard> persCardSet = new HashSet<>();
	private Set<PersIssueCard> persIssueCardSet = new HashSet<>();
	
	/**
	 * Free key/value scratch map carried with the person, not tied to any fixed field.
	 */
	private Map<String, String> tempMap = new HashMap<>();
	private List<PersPersonChange> persPersonChangeList = new ArrayList<>();
	
	private List<PersCertificate> certificateList = new ArrayList<>();
	
	private String lastName;
	
	private String isFrom;
	
	public PersPerson() {
	}

	/**
	 * Takes a primitive, so the id set here is never null.
	 */
	public PersPerson(int id) {
		super();
		this.id = id;
	}
	
	/**
	 * 获取修改时间
	 * @return 修改时间
	 */
	public Date getChangeTime() {
		return changeTime;
	}

	/**
	 * 设置修改时间
	 * @param changeTime 修改时间
	 */
	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}



	/**
	 * 获取人物拼音
	 * @return 人物拼音
	 */
	public String getNamePell() {
		return namePell;
	}

	/**
	 * 设置人物拼音
	 * @param namePell 人物拼音
	 */
	public void setNamePell(String namePell) {
		this.namePell = namePell;
	}

	/**
	 * 获取类型
	 * @return 类型
	 */
	public Short getPersonType() {
		return personType;
	}

	/**
	 * 设置类型
	 * @param personType 类型
	 */
	public void setPersonType(Short personType) {
		this.personType = personType;
	}

	/**
	 * 获取生日
	 * @return 生日
	 */
	public Date getBirthday() {
		return birthday;
	}

	/**
	 * 设置生日
	 * @param birthday 生日
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * 获取手机号码
	 * @return 手机号码
	 */
	public String getMobilePhone() {
		return mobilePhone;
	}

	/**
	 * 设置手机号码
	 * @param mobilePhone 手机号码
	 */
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * 获取电子邮箱
	 * @return 电子邮箱
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 设置电子邮箱
	 * @param email 电子邮箱
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 获取ssn
	 * @return ssn
	 */
	public String getSsn() {
		return ssn;
	}

	/**
	 * 设置ssn
	 * @param ssn ssn
	 */
	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	/**
	 * 获取自己的密码
	 * @return 自己的密码
	 */
	public String getSelfPwd() {
		return selfPwd;
	}

	/**
	 * 设置自己的密码
	 * @param selfPwd 自己的密码
	 */
	public void setSelfPwd(String selfPwd) {
		this.selfPwd = selfPwd;
	}

	/**
	 * 获取id
	 * @return id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * 设置id
	 * @param id id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 获取人员所在部门
	 * @return 人员所在部门
	 */
	public PersDepartment getDept() {
		return dept;
	}

	/**
	 * 设置人员所在部门
	 * @param dept 人员所在部门
	 */
	public void setDept(PersDepartment dept) {
		this.dept = dept;
	}

	/**
	 * 获取创建者
	 * @return 创建者
	 */
	public String getCreateOperator() {
		return createOperator;
	}

	/**
	 * 设置创建者
	 * @param createOperator 创建者
	 */
	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}

	/**
	 * 获取创建时间
	 * @return 创建时间
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * 设置创建时间
	 * @param createTime 创建时间
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * 获取人员编号
	 * @return 人员编号
	 */
	public String getPin() {
		return pin;
	}

	/**
	 * 设置人员编号
	 * @param pin 人员编号
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * 获取名称
	 * @return 名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取性别
	 * @return 性别
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * 设置性别
	 * @param gender 性别
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * 获取状态
	 * @return 状态
	 */
	public Short getStatus() {
		return status;
	}

	/**
	 * 设置状态
	 * @param status 状态
	 */
	public void setStatus(Short status) {
		this.status = status;
	}

	/**
	 * 获取照片
	 * @return 照片
	 */
	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * 设置照片
	 * @param photoPath 照片
	 */
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * 获取属性
	 * @return 属性
	 */
	public List<PersAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * 设置属性
	 * @param attributes 属性
	 */
	public void setAttributes(List<PersAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * 获取attributeExt
	 * @return attributeExt
	 */
	public PersAttributeExt getAttributeExt() {
		return attributeExt;
	}

	/**
	 * 设置属性
	 * @param attributeExt 属性
	 */
	public void setAttributeExt(PersAttributeExt attributeExt) {
		this.attributeExt = attributeExt;
	}

	/**
	 * 获取员工密码
	 * @return 员工密码
	 */
	public String getPersonPwd() {
		return personPwd;
	}

	/**
	 * 设置员工密码
	 * @param personPwd 员工密码
	 */
	public void setPersonPwd(String personPwd) {
		this.personPwd = personPwd;
	}
	
	/**
	 * 获取汽车牌照号码
	 * @return 汽车牌照号码
	 */
	public String getCarPlate() {
		return carPlate;
	}

	/**
	 * 设置汽车牌照号码
	 * @param carPlate 汽车牌照号码
	 */
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}
	
	/**
	 * 获取persBioTemplateSet
	 * @return persBioTemplateSet
	 */
	public Set<PersBioTemplate> getPersBioTemplateSet() {
		return persBioTemplateSet;
	}


	/**
	 * 设置persBioTemplateSet
	 * @param persBioTemplateSet persBioTemplateSet
	 */
	public void setPersBioTemplateSet(Set<PersBioTemplate> persBioTemplateSet) {
		this.persBioTemplateSet = persBioTemplateSet;
	}

	/**
	 * 获取persCardSet
	 * @return persCardSet
	 */
	public Set<PersCard> getPersCardSet() {
		return persCardSet;
	}

	/**
	 * 设置persCardSet
	 * @param persCardSet persCardSet
	 */
	public void setPersCardSet(Set<PersCard> persCardSet) {
		this.persCardSet = persCardSet;
	}

	public Set<PersIssueCard> getPersIssueCardSet() {
		return persIssueCardSet;
	}

	public void setPersIssueCardSet(Set<PersIssueCard> persIssueCardSet) {
		this.persIssueCardSet = persIssueCardSet;
	}

	/**
	 * 获取是否发送邮件
	 * @return 是否发送邮件
	 */
	public Boolean getIsSendMail() {
		return isSendMail;
	}

	/**
	 * 设置是否发送邮件
	 * @param isSendMail 是否发送邮件
	 */
	public void setIsSendMail(Boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

	/**
	 * 获取临时Map<String, String>
	 * @return 临时Map<String, String>
	 */
	public Map<String, String> getTempMap() {
		return tempMap;
	}

	/**
	 * 设置临时Map<String, String>
	 * @param tempMap 临时Map<String, String>
	 */
	public void setTempMap(Map<String, String> tempMap) {
		this.tempMap = tempMap;
	}

	/**
	 * 获取变更人员列表
	 * 
	 * @return 变更人员列表
	 */
	public List<PersPersonChange> getPersPersonChangeList() {
		return persPersonChangeList;
	}

	/**
	 * 设置变更人员列表
	 * 
	 * @param persPersonChangeList 变更人员列表
	 */
	public void setPersPersonChangeList(List<PersPersonChange> persPersonChangeList) {
		this.persPersonChangeList = persPersonChangeList;
	}

	/**
	 * 获取考勤异常标记
	 * 
	 * @return 考勤异常标记
	 */
	public Short getExceptionFlag() {
		return exceptionFlag;
	}

	/**
	 * 设置考勤异常标记
	 * 
	 * @param exceptionFlag 考勤异常标记
	 */
	public void setExceptionFlag(Short exceptionFlag) {
		this.exceptionFlag = exceptionFlag;
	}

	/**
	 * 获取hireDate
	 * @return hireDate
	 */
	public Date getHireDate() {
		return hireDate;
	}

	/**
	 * 设置hireDate
	 * @param hireDate hireDate
	 */
	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}

	/**
	 * 获取身份证号
	 * @return 身份证号
	 */
	public String getIdCard() {
		return idCard;
	}

	/**
	 * 设置身份证号
	 * @param idCard 身份证号
	 */
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	/**
	 * 获取idCardPhysicalNo
	 * @return idCardPhysicalNo
	 */
	public String getIdCardPhysicalNo() {
		return idCardPhysicalNo;
	}

	/**
	 * 设置idCardPhysicalNo
	 * @param idCardPhysicalNo idCardPhysicalNo
	 */
	public void setIdCardPhysicalNo(String idCardPhysicalNo) {
		this.idCardPhysicalNo = idCardPhysicalNo;
	}

	/**
	 * 获取证书
	 * 
	 * @return 证书
	 */
	public List<PersCertificate> getCertificateList() {
		return certificateList;
	}

	/**
	 * 设置证书
	 * 
	 * @param certificateList 证书
	 */
	public void setCertificateList(List<PersCertificate> certificateList) {
		this.certificateList = certificateList;
	}

	/** 
	* @return Returns the lastName. 
	*/
	public String getLastName() {
		return lastName;
	}

	/** 
	* @param lastName The lastName to set. 
	*/
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getIsFrom() {
		return isFrom;
	}

	public void setIsFrom(String isFrom) {
		this.isFrom = isFrom;
	}

	public PersPosition getPosition() {
		return position;
	}

	public void setPosition(PersPosition position) {
		this.position = position;
	}
	
	/**
	 * Collects the 32 extension slots into a map keyed "attrValue1".."attrValue32", skipping null
	 * slots. Example: only slot 3 set to "x" gives {"attrValue3"="x"}. The returned map is new on
	 * each call, so changes to it do not affect the person.
	 */
	public Map getAttrMap() {
		Map<String, String> attrMap = new HashMap<>();
		
		if(attributeExt != null){
			// attrValue1..attrValue32 via reflection, non-null values only
			for (int j=1;j<33;j++) {
				try {
					// Lookup is on the runtime class's declared fields, so slots declared only in
					// a superclass of that runtime class would not be found.
					Field field = attributeExt.getClass().getDeclaredField("attrValue"+ (j));
					field.setAccessible(true);
					Object value = field.get(this.attributeExt);
					if(value != null){
						attrMap.put("attrValue"+j, value.toString());
					}
				} catch(Exception e) { 
					e.printStackTrace(); 
				}   
			}
		}
			
			return attrMap;
		
	}
}
