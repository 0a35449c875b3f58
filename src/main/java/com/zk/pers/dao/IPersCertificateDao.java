/*
 * Persistence for PersCertificate, adding deletion by a collection of pins, an untyped
 * pin-and-certificate query, and a count by certificate number, pin and type.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersCertificate;

import java.util.Collection;
import java.util.List;

public interface IPersCertificateDao extends IBaseDao<PersCertificate> {

    void deleteCertificateByPins(Collection<String> pins);

    List<?> getPersPinAndCert();

    Integer getCountbyCertAndPin(String certNumber, String pin, String certType);

}
