/*
 * Spring component that answers whether a certificate type code is used by any person certificate.
 * It queries the autowired business service by the certType field and wraps the yes/no answer in a
 * map.
 */
package com.zk.pers.innerinvoke;

import com.zk.base.innerinvoke.BaseCertTypeInnerInvokeAbstract;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.entity.PersCertificate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PersCertTypeInnerInvoke extends
		BaseCertTypeInnerInvokeAbstract {
	@Autowired
	private IPersCertificateBiz persCertificateBiz;
	private static Logger logger = Logger.getLogger(PersCertTypeInnerInvoke.class);

	/**
	 * The code is turned into a string for the lookup. For example, 3 becomes "3", and a null
	 * Integer becomes "null" by string concatenation.
	 */
	public Object checkCertTypeUsed(Integer code) {
		Map<String, Object> map = new HashMap<String, Object>();
		// 人员模块证件类型引用判断
		boolean flag = false;
		List<PersCertificate> persCertificateList = persCertificateBiz.findBy("certType",code+"");
		// A null or empty result both count as unused, leaving flag false.
		if(persCertificateList!=null && persCertificateList.size()>0){
			flag=true;
		}
		// The result map always has the single key "pers" mapped to a Boolean.
		map.put("pers", flag);
		return map;
	}
}
