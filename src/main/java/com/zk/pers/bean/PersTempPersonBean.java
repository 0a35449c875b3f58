package com.zk.pers.bean;

/**
 * A person registering from a device (JSON body of /v1/loginRegistrarPersPerson); photo is a base64 JPEG.
 */
public class PersTempPersonBean {
	private String pin;
	private String name;
	private String lastName;
	private String sn; 	// 设备序列号
	/**
	 * The image itself as base64 text; PersTempPerson keeps only the path of the file saved from
	 * it.
	 */
	private String photo;

	public PersTempPersonBean() {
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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
