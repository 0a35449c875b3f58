// Stand-in for the platform's certificate type entity (base_cert_type): code and name of an identity document type.
package com.zk.base.entity;

import java.io.Serializable;

/** Mapped with field access: the pers module only reads the code (and queries certCode / certName by name). */
public class BaseCertType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer certCode;
	private String certName;

	public Integer getCertCode() {
		return certCode;
	}
}
