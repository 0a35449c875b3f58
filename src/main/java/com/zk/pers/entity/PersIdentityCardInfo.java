/*
 * A serializable record of the details read from an identity card. It holds the holder's name,
 * gender, nation, address, birthday and identity number, the card's physical number, issuing body
 * and validity dates, and the path of a stored photo.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 身份证信息: data read from an identity card.
 */
public class PersIdentityCardInfo implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name; 	// 姓名
	/**
	 * Kept as free text as read from the card, not as a numeric code like the short codes used
	 * elsewhere.
	 */
	private String gender; 	// 性别
	private String nation; 	// 民族
	private String address; 	// 住址
	/**
	 * The identity number printed on the card, distinct from the physical card number on the next
	 * field. Both are text, so leading zeros survive.
	 */
	private String idCard; 	// 身份证号
	private String physicalNo; 	// 物理卡号
	private String issuedOrgan; 	// 签发机关
	/**
	 * Only a path is kept; the image itself is stored outside this record.
	 */
	private String photoPath; 	// 照片路径
	/**
	 * A java.util.Date, so along with the day it carries a time of day that may need ignoring when
	 * comparing.
	 */
	private Date birthday; 	// 生日
	/**
	 * startDate and endDate bound the card's validity period. Like birthday, each is a full Date,
	 * so each carries a time of day.
	 */
	private Date startDate; 	// 有效期开始
	private Date endDate; 	// 有效期结束

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPhysicalNo() {
		return physicalNo;
	}

	public void setPhysicalNo(String physicalNo) {
		this.physicalNo = physicalNo;
	}

	public String getIssuedOrgan() {
		return issuedOrgan;
	}

	public void setIssuedOrgan(String issuedOrgan) {
		this.issuedOrgan = issuedOrgan;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
