/*
 * Declares service operations for person certificates, addressed by a single pin, by a collection
 * of pins, or by certificate number, pin and type.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;

public interface IPersCertificateBiz extends IBaseBiz<PersCertificate> {
    public void deleteCertificateByPins(Collection<String> pins);

    public List<?> getPersPinAndCert();

    /**
     * Returns a boxed Integer, so a caller that unboxes it must allow for null.
     */
    public Integer getCountbyCertAndPin(String certNumber, String pin,String certType);

    public void deletCertificateByPin(String pin);

    public void updatePersonCertificate(PersPerson persPerson, String certNumber,
                                        String certType);

}
