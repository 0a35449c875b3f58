/*
 * A serializable record of a person registered from a device who is not yet a full person. It
 * holds the pin, names, the path of the saved photo and the device's serial number.
 */
package com.zk.pers.entity;

import java.io.Serializable;

/**
 * 临时人员: registered from a device, waiting to become a person.
 */
public class PersTempPerson implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String pin; 	// 人员编号
	private String name;
	private String lastName;
	/**
	 * The controller test stores the value returned by PersPersonUtil.generateImg here. That value
	 * may carry a part after ?, which must be cut off before the path is resolved to a file.
	 */
	private String photoPath; 	// 照片路径
	private String sn; 	// 设备序列号

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
