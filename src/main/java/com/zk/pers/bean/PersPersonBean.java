/*
 * Collects a person's form fields along with access, elevator and attendance settings. Most
 * setters also copy their value into paramMap under keys such as "user.pin" or
 * "accPerson#startTime". setPersonInfo writes the basic fields onto a PersPerson entity. When a
 * new photo was uploaded, it also stores the photo, builds a cropped face image and sets the
 * entity's photo path. Values reach paramMap only through the setters, so fields assigned
 * directly, as the subclass constructors do, never appear there.
 */
package com.zk.pers.bean;

import com.zk.common.util.BeanUtils;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.Validator;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PersPersonBean {
	/**
	 * Used only to log photo-processing failures before they are rethrown.
	 */
	private static Logger logger = Logger.getLogger(PersPersonBean.class);
	protected Integer id;
	//所属部门
	protected Integer deptId;
	protected String deptCode;
	//人员编号
	protected String pin;
	//姓名
	protected String name;
	//英文姓名
	protected String lastName;
	//性别
	protected String gender;
	//个人密码
	protected String selfPwd;
	// 是否发送邮件
	protected Boolean isSendMail = false;
	//个人电话
	protected String mobilePhone;
	//人员密码
	protected String personPwd;
	//生日
	private String  birthdayStr;
	//车牌号码
	protected String carPlate;
	//邮箱
	protected String email;
	//人员类型
	protected Short personType = PersConstUtil.PERSON_TYPE_EMPLOYEE;
	//身份证
	protected String ssn ;
	/**
	 * Has no paramMap entry; setIsForm only stores the value.
	 */
	private String isForm;
	//证件类型
	protected String certType;
	//证件号码
	protected String certNumber;
	//生物识别编号
	private String fingerId;
	//生物识别模板
	private String	fingerTemplate;	
	//头像
	private String personPhoto;
	//头像上传后地址
	private String personPhotoPath;
	//基本信息卡片号
	private String cardNo;
	//补卡卡片号
	private String supplyCards;
	//异常标记
	private Short exceptionFlag;
	
	
	//门禁信息
	private String accCombOpenPersonId;
	/**
	 * Access fields are copied into paramMap under "accPerson#..." keys. The exceptions are the
	 * level fields, which use the bare keys "accPersonLevel", "addAccLevelIds", "delAccLevelIds"
	 * and "originAccLevelIds".
	 */
	private String accStartTime;
	private String accEndTime;
	private String accPrivilege;
	private Boolean accDelayPassage;
	//门禁
	private String accPersonLevel;
	private String accSuperAuth;
	private Boolean accDisabled;
	private Boolean accIsSetValidTime;
	private String accDelAccLevelIds;
	private String accAddAccLevelIds;
	private String accOriginAccLevelIds;
	
	// 电梯权限信息
	private String eleEndTime;
	/**
	 * Elevator times and super-auth use "elePerson#..." keys in paramMap. The level lists use the
	 * bare keys "addEleLevelIds", "delEleLevelIds" and "originEleLevelIds".
	 */
	private String eleStartTime;
	private Boolean eleIsSetValidTime;
	private String eleSuperAuth;
	private String eleAddEleLevelIds;
	private String eleDelEleLevelIds;
	private String eleOriginEleLevelIds;
	
	//考勤区域
	private Boolean attSelecIsAtt;
	private String attSelectArea;
	private String attSelectPea;
	
	//封装好的参数
	private Map<String,Object> paramMap = new HashMap<String, Object>();
	//人员属性
	private Map<String, String> attrMap = null;
	
	public PersPersonBean() {
		
	}
	/**
	 * Fills this bean from a stored person through the project's BeanUtils.copyProperties. Any
	 * checked failure is rethrown wrapped in a RuntimeException, so this constructor declares no
	 * exceptions.
	 */
	public PersPersonBean(PersPerson pp) {
		try {
			BeanUtils.copyProperties(this, pp);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
		// Like most setters here, this stores the field and then records the value in paramMap. A
		// later call with null clears the field but leaves the earlier map entry in place.
		addToMap("user.id", id);
	}
	public Integer getDeptId() {
		return deptId;
	}
	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
		addToMap("user.dept.id", deptId);
	}
	public String getDeptCode() {
		return deptCode;
	}
	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
		addToMap("user.pin", pin);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		addToMap("user.name", name);
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
		addToMap("user.lastName", lastName);
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
		addToMap("user.gender", gender);
	}
	public String getSelfPwd() {
		return selfPwd;
	}
	public void setSelfPwd(String selfPwd) {
		this.selfPwd = selfPwd;
		addToMap("user.selfPwd", selfPwd);
	}
	public Boolean getIsSendMail() {
		return isSendMail;
	}
	public void setIsSendMail(Boolean isSendMail) {
		this.isSendMail = isSendMail;
		addToMap("user.isSendMail", isSendMail);
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
		addToMap("user.mobilePhone", mobilePhone);
	}
	public Short getPersonType() {
		return personType;
	}
	public void setPersonType(Short personType) {
		this.personType = personType;
		addToMap("user.personType", personType);
	}
	public String getSsn() {
		return ssn;
	}
	public void setSsn(String ssn) {
		this.ssn = ssn;
		addToMap("user.ssn", ssn);
	}
	public String getPersonPwd() {
		return personPwd;
	}
	public void setPersonPwd(String personPwd) {
		this.personPwd = personPwd;
		addToMap("user.personPwd", personPwd);
	}
	public String getBirthdayStr() {
		return birthdayStr;
	}
	public void setBirthdayStr(String birthdayStr) {
		this.birthdayStr = birthdayStr;
		// The map key is "user.birthday" and the value stays the raw string; the date is parsed
		// only in setPersonInfo.
		addToMap("user.birthday", birthdayStr);
	}
	public String getCarPlate() {
		return carPlate;
	}
	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
		addToMap("user.carPlate", carPlate);
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
		addToMap("user.email", email);
	}
	public String getPersonPhoto() {
		return personPhoto;
	}
	public void setPersonPhoto(String personPhoto) {
		// Has no paramMap entry; the photo is used only by setPersonInfo.
		this.personPhoto = personPhoto;
	}
	public String getCertType() {
		return certType;
	}
	public void setCertType(String certType) {
		this.certType = certType;
		// Certificate fields use the "certificate." prefix rather than "user.".
		addToMap("certificate.certType", certType);
	}
	public String getCertNumber() {
		return certNumber;
	}
	public void setCertNumber(String certNumber) {
		this.certNumber = certNumber;
		addToMap("certificate.certNumber", certNumber);
	}
	public String getFingerId() {
		return fingerId;
	}
	public void setFingerId(String fingerId) {
		this.fingerId = fingerId;
		// Only the map value gets brackets; the field keeps the raw input. For example, "3" is
		// stored as "3" and mapped as "[3]". A blank but non-null string is mapped unchanged, and
		// null adds nothing.
		if(StringUtils.isNotBlank(fingerId)){
			fingerId = "["+fingerId+"]";
		}
		addToMap("fingerId", fingerId);
	}
	public String getFingerTemplate() {
		return fingerTemplate;
	}
	public void setFingerTemplate(String fingerTemplate) {
		this.fingerTemplate = fingerTemplate;
		// Wraps the map value in brackets the same way as fingerId: the map gets "[t]" while the
		// field keeps "t".
		if(StringUtils.isNotBlank(fingerTemplate)){
			fingerTemplate = "["+fingerTemplate+"]";
		}
		addToMap("fingerTemplate", fingerTemplate);
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
		addToMap("cardNo", cardNo);
	}
	public String getSupplyCards() {
		return supplyCards;
	}
	public void setSupplyCards(String supplyCards) {
		this.supplyCards = supplyCards;
		addToMap("supplyCards", supplyCards);
	}
	public String getAccCombOpenPersonId() {
		return accCombOpenPersonId;
	}
	public void setAccCombOpenPersonId(String accCombOpenPersonId) {
		this.accCombOpenPersonId = accCombOpenPersonId;
		addToMap("accPerson#accCombOpenPerson#id", accCombOpenPersonId);
	}
	public String getAccStartTime() {
		return accStartTime;
	}
	public void setAccStartTime(String accStartTime) {
		this.accStartTime = accStartTime;
		addToMap("accPerson#startTime", accStartTime);
	}
	public String getAccEndTime() {
		return accEndTime;
	}
	public void setAccEndTime(String accEndTime) {
		this.accEndTime = accEndTime;
		addToMap("accPerson#endTime", accEndTime);
	}
	public String getAccPrivilege() {
		return accPrivilege;
	}
	public void setAccPrivilege(String accPrivilege) {
		this.accPrivilege = accPrivilege;
		addToMap("accPerson#privilege", accPrivilege);
	}
	public Boolean getAccDelayPassage() {
		return accDelayPassage;
	}
	public void setAccDelayPassage(Boolean accDelayPassage) {
		this.accDelayPassage = accDelayPassage;
		addToMap("accPerson#delayPassage", accDelayPassage);
	}
	public String getAccPersonLevel() {
		return accPersonLevel;
	}
	public void setAccPersonLevel(String accPersonLevel) {
		this.accPersonLevel = accPersonLevel;
		addToMap("accPersonLevel", accPersonLevel);
	}
	public String getAccSuperAuth() {
		return accSuperAuth;
	}
	public void setAccSuperAuth(String accSuperAuth) {
		this.accSuperAuth = accSuperAuth;
		addToMap("accPerson#superAuth", accSuperAuth);
	}
	public Boolean getAccDisabled() {
		return accDisabled;
	}
	public void setAccDisabled(Boolean accDisabled) {
		this.accDisabled = accDisabled;
		addToMap("accPerson#disabled", accDisabled);
	}
	public Boolean getAccIsSetValidTime() {
		return accIsSetValidTime;
	}
	public void setAccIsSetValidTime(Boolean accIsSetValidTime) {
		this.accIsSetValidTime = accIsSetValidTime;
		addToMap("accPerson#isSetValidTime", accIsSetValidTime);
	}
	public String getAccDelAccLevelIds() {
		return accDelAccLevelIds;
	}
	public void setAccDelAccLevelIds(String accDelAccLevelIds) {
		this.accDelAccLevelIds = accDelAccLevelIds;
		addToMap("delAccLevelIds", accDelAccLevelIds);
	}
	public String getAccAddAccLevelIds() {
		return accAddAccLevelIds;
	}
	public void setAccAddAccLevelIds(String accAddAccLevelIds) {
		this.accAddAccLevelIds = accAddAccLevelIds;
		addToMap("addAccLevelIds", accAddAccLevelIds);
	}
	public String getAccOriginAccLevelIds() {
		return accOriginAccLevelIds;
	}
	public void setAccOriginAccLevelIds(String accOriginAccLevelIds) {
		this.accOriginAccLevelIds = accOriginAccLevelIds;
		addToMap("originAccLevelIds", accOriginAccLevelIds);
	}
	public String getEleEndTime() {
		return eleEndTime;
	}
	public void setEleEndTime(String eleEndTime) {
		this.eleEndTime = eleEndTime;
		addToMap("elePerson#endTime", eleEndTime);
	}
	public String getEleStartTime() {
		return eleStartTime;
	}
	public void setEleStartTime(String eleStartTime) {
		this.eleStartTime = eleStartTime;
		addToMap("elePerson#startTime", eleStartTime);
	}
	public Boolean getEleIsSetValidTime() {
		return eleIsSetValidTime;
	}
	public void setEleIsSetValidTime(Boolean eleIsSetValidTime) {
		this.eleIsSetValidTime = eleIsSetValidTime;
		addToMap("elePerson#isSetValidTime", eleIsSetValidTime);
	}
	public String getEleSuperAuth() {
		return eleSuperAuth;
	}
	public void setEleSuperAuth(String eleSuperAuth) {
		this.eleSuperAuth = eleSuperAuth;
		addToMap("elePerson#superAuth", eleSuperAuth);
	}
	public String getEleAddEleLevelIds() {
		return eleAddEleLevelIds;
	}
	public void setEleAddEleLevelIds(String eleAddEleLevelIds) {
		this.eleAddEleLevelIds = eleAddEleLevelIds;
		addToMap("addEleLevelIds", eleAddEleLevelIds);
	}
	public String getEleDelEleLevelIds() {
		return eleDelEleLevelIds;
	}
	public void setEleDelEleLevelIds(String eleDelEleLevelIds) {
		this.eleDelEleLevelIds = eleDelEleLevelIds;
		addToMap("delEleLevelIds", eleDelEleLevelIds);
	}
	public String getEleOriginEleLevelIds() {
		return eleOriginEleLevelIds;
	}
	public void setEleOriginEleLevelIds(String eleOriginEleLevelIds) {
		this.eleOriginEleLevelIds = eleOriginEleLevelIds;
		addToMap("originEleLevelIds", eleOriginEleLevelIds);
	}
	public Boolean getAttSelecIsAtt() {
		return attSelecIsAtt;
	}
	public void setAttSelecIsAtt(Boolean attSelecIsAtt) {
		this.attSelecIsAtt = attSelecIsAtt;
		addToMap("attPerson#selecIsAtt", attSelecIsAtt);
	}
	public String getAttSelectArea() {
		return attSelectArea;
	}
	public void setAttSelectArea(String attSelectArea) {
		this.attSelectArea = attSelectArea;
		addToMap("attPerson#selectArea", attSelectArea);
	}
	public String getAttSelectPea() {
		return attSelectPea;
	}
	public void setAttSelectPea(String attSelectPea) {
		this.attSelectPea = attSelectPea;
		addToMap("attPerson#selectPea", attSelectPea);
	}
	
	public String getIsForm() {
		return isForm;
	}
	public void setIsForm(String isForm) {
		this.isForm = isForm;
	}
	public Map<String, Object> getParamMap() {
		// Returns the live map, so any change a caller makes shows up in this bean.
		return paramMap;
	}
	public Map<String, String> getAttrMap() {
		// Null until setAttrMap is called.
		return attrMap;
	}
	public void setAttrMap(Map<String, String> attrMap) {
		this.attrMap = attrMap;
	}
	/**
	 * Null values are skipped. Once an entry is added, it can only be replaced by a later non-null
	 * value for the same key, never removed.
	 */
	public void addToMap(String paramName, Object obj) {
		if(null != obj ) {
			paramMap.put(paramName, obj);
		}
	}
	/**
	 * 前端页面的人員信息設置到人員對象
	 */
	public PersPerson setPersonInfo(PersPerson entity) {
		// Copies each basic field even when it is null, so a null here overwrites the entity's
		// value. Only the birthday, exception flag and photo path keep their old values when no
		// new one is given.
		entity.setPin(pin);
		entity.setName(name);
		entity.setLastName(lastName);
		entity.setCarPlate(carPlate);
		entity.setGender(gender);
		entity.setPersonType(personType);
		entity.setEmail(email);
		// The send-mail flag is forced false when there is no email or no flag.
		entity.setIsSendMail(null!=email && Boolean.TRUE.equals(isSendMail));
		entity.setMobilePhone(mobilePhone);
		// The name spelling is recomputed from the new name on every call.
		entity.setNamePell(PersPersonUtil.getPersonNameSpell(name));
		entity.setPersonPwd(personPwd);
		entity.setSelfPwd(selfPwd);
		// A null flag here keeps the entity's own flag, falling back to PERSON_ISNOTEXCEPTION when
		// the entity has none.
		if(null == exceptionFlag){
			entity.setExceptionFlag(entity.getExceptionFlag()!=null?entity.getExceptionFlag():PersConstUtil.PERSON_ISNOTEXCEPTION);
		}else{
			entity.setExceptionFlag(exceptionFlag);
		}
		entity.setSsn(ssn);
		// Every call resets the status to PERSON_NORMAL.
		entity.setStatus(PersConstUtil.PERSON_NORMAL);
		// A blank birthdayStr leaves the entity's existing birthday as it is; otherwise the string
		// is parsed in year-month-day style.
		if(StringUtils.isNotBlank(birthdayStr))
			entity.setBirthday(DateUtils.stringToDate(birthdayStr, DateUtils.DateStyle.YYYY_MM_DD));
		
		// The field writes above are already applied, so a failure in the photo steps leaves the
		// entity updated but without a new photo path.
		if(StringUtils.isNotBlank(personPhoto)) { 
				try {
					if(StringUtils.isNotBlank(personPhoto)){//如果上传了新图片
						String photoPath = PersPersonUtil.generateImg(personPhoto,"jpg");
						
						// The path from generateImg is treated as relative to the application
						// root. When the validator rejects it, no file work is done and the photo
						// path stays unchanged.
						if (Validator.isNotNull(photoPath)) {
							// 1. 生成图片存放人员图库里的路径
							String realPhotoPath = ClassUtil.getRootPath() + "pers"+ File.separator + "photo";
							File cropFaceFile = new File(realPhotoPath + File.separator + "cropFace" + File.separator + entity.getPin() + File.separator + entity.getPin() + ".jpg");
							// Rejects a pin that would place the crop file outside the cropFace
							// folder; for example, pin "../x" resolves to pers/photo/x.jpg. The
							// check runs before any file is written.
							if (!isInsideFolder(new File(realPhotoPath, "cropFace"), cropFaceFile)) {
								throw new IllegalArgumentException("invalid pin: " + entity.getPin());
							}
							long nowTime = System.currentTimeMillis();
							// The current time in milliseconds names the stored photo, so each
							// upload gets a new file; for example, 1234 gives "1234.jpg".
							String fileName = nowTime + ".jpg";
							File personPhotoFile = new File(new File(realPhotoPath), fileName);
							String tempPhotoPath = ClassUtil.getRootPath() + photoPath;
							// The temporary path may end in a "?t=" cache suffix, and only the
							// part before it names a real file.
							if(tempPhotoPath.indexOf("?t=")!=-1){
								tempPhotoPath = tempPhotoPath.split("\\?t=")[0];
							}
							File tempPicFile = new File(tempPhotoPath);
							// Thumbnailator scales the image to fit within 480 by 640, keeping its
							// aspect ratio, and writes it as JPEG into pers/photo.
							Thumbnails.of(tempPicFile).size(480, 640).outputFormat("jpg").toFile(personPhotoFile);
							// 2. 删除人员的人员临时照片
							PersPersonUtil.delHeadportrait(photoPath);
							// 3. 人员图片存储在root/pers/photo/当中,裁剪后的头像存到 root/pers/photo/cropFace/pin/pin.jpg
							String userPicPath = realPhotoPath + File.separator + fileName;
							String userCropFacePath = realPhotoPath + File.separator + "cropFace" + File.separator+ entity.getPin() + File.separator+ entity.getPin() + ".jpg";
							// The cropped face goes to cropFace/<pin>/<pin>.jpg. A result of -100
							// or lower counts as failure, and any crop file for this pin is then
							// deleted.
							int cropResult = PersPersonUtil.cropFacePicture(userPicPath, userCropFacePath);
							if (cropResult <= -100) {
								//裁剪失败时删除裁剪头像
								PersPersonUtil.delCropFace(entity.getPin());
							}
							// The stored path uses forward slashes and repeats the timestamp as a
							// "?t=" suffix; for example, "pers/photo/1234.jpg?t=1234".
							String personPhotoPath = "pers/photo/" + fileName+"?t="+nowTime;
							entity.setPhotoPath(personPhotoPath);
							
						}					
					}
				} catch (Exception e) {
					// Every failure, including the invalid-pin check and IO errors from resolving
					// canonical paths, is logged and rethrown as an unchecked exception.
					logger.error("copyFile failed", e);
					throw new RuntimeException(e);
				}
	}
		
		return entity;
		
	}
	/**
	 * Canonical paths resolve ".." and links before the comparison. The added separator stops a
	 * sibling folder such as "cropFaceX" from passing as inside "cropFace".
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	public Short getExceptionFlag() {
		return exceptionFlag;
	}
	public void setExceptionFlag(Short exceptionFlag) {
		// Has no paramMap entry. In setPersonInfo, null means the entity's own flag is kept.
		this.exceptionFlag = exceptionFlag;
	}
	public String getPersonPhotoPath() {
		return personPhotoPath;
	}
	public void setPersonPhotoPath(String personPhotoPath) {
		// Not read by setPersonInfo, which sets the entity's photo path itself.
		this.personPhotoPath = personPhotoPath;
	}

}
