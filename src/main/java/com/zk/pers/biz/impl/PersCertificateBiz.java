/*
 * Manages person certificates. It passes bulk deletes, counts and listings to the DAO, deletes by
 * a single pin through SQL, and creates one certificate from a number and a type given as either a
 * numeric code or a name.
 */
package com.zk.pers.biz.impl;

import com.zk.base.biz.impl.BaseCertTypeBiz;
import com.zk.base.entity.BaseCertType;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.dao.IPersCertificateDao;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员证件业务实现类
 * 
 */

@Service
public class PersCertificateBiz extends
		BaseBiz<PersCertificate, IPersCertificateDao> implements
		IPersCertificateBiz {
	
	/**
	 * Resolves a certificate type code or name to the stored type.
	 */
	@Autowired
	private BaseCertTypeBiz certTypeBiz;

	@Override
	public void deleteCertificateByPins(Collection<String> pins) {
		dao.deleteCertificateByPins(pins);
	}

	@Override
	public List<?> getPersPinAndCert() {
		return dao.getPersPinAndCert();
	}

	@Override
	public Integer getCountbyCertAndPin(String certNumber,String pin,String certType) {
		return dao.getCountbyCertAndPin(certNumber,pin,certType);
	}

	@Override
	public void deletCertificateByPin(String pin) {
		// Removes every certificate of the person with this pin through a subquery; the "="
		// comparison needs the subquery to yield at most one id.
		dao.excuteSQL("delete from pers_certificate where person_id =(select id from pers_person where pin=?)",new Object[]{pin});
		
	}

	/**
	 * Does nothing when certNumber is blank. An all-digit certType is looked up by certCode, and
	 * anything else by certName, so "1" finds code 1. When no type matches, code "2" is stored.
	 * Each call saves a new certificate with status 0 and leaves existing ones untouched.
	 */
	@Override
	public void updatePersonCertificate(PersPerson persPerson,String certNumber,String certType) {
		// 获取certNumber号码不为空 新建certificate
		if(StringUtils.isNotBlank(certNumber))
		{
			PersCertificate certificate = new PersCertificate();
			certificate.setCertNumber(certNumber);
			Pattern pattern = Pattern.compile("[0-9]+");
			//可能为证件代码  也可能为证件名称
			BaseCertType baseCertType = null ;
			if(pattern.matcher(certType).matches()){
				baseCertType = certTypeBiz.findUniqueBy("certCode", Integer.valueOf(certType));
			}else{
				baseCertType = certTypeBiz.findUniqueBy("certName", certType);
			}
			certificate.setCertType(Validator.isNull(baseCertType)?"2":baseCertType.getCertCode().toString());
			certificate.setCertStatus((short)0);
			certificate.setPerson(persPerson);
			this.save(certificate);
		}
	}
	


}
