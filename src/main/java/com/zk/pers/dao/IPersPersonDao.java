/*
 * Persistence for PersPerson, adding lookups by department, pin, name and password, pin and
 * password counts, pin checks over lists, and several queries returning untyped lists that callers
 * must cast themselves.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;

public interface IPersPersonDao extends IBaseDao<PersPerson> {

    /**
     * Both the column name and the raw Collection of values come from the caller, so the element
     * type is not checked at compile time.
     */
    List<PersPerson> findByIds(String column, Collection value);

    List<PersPerson> getVisPersonByDeptAndCode(Integer deptIdInt, String deptCode);

    List<PersPerson> getVisPersonByDeptAndPinOrName(String deptName, String deptCode, String pinOrName);

    List<PersPerson> getVisPersonByDeptNameAndCode(String deptName, String deptCode);

    List<PersPerson> getVisPersonByCode(String deptCode);

    List<String> getPersonIdsByCardState();

    Integer getCountByPersonIdAndPwd(String personId, String personPwd);

    Integer getCountByPersonPwd(String personPwd);

    int checkPinIsExistLetters();

    int getMaxPinLenth();

    List<?> getPersonException();

    List<PersPerson> getPersonByPinAndStatus(String pin);

    List<String> getPersonPwdList();

    List<?> getAllPerson();

    List<Integer> getPersonIdByPin(String pin);

    Integer getCountByVisPinAndPwd(String visPin, String personPwd);
    /**
     * Takes pageNo and pageSize for paging, unlike the other lookups here.
     */
    List<PersPerson> getHotelPersonByPinAndName(String pin, String name, int pageNo, int pageSize);
    Integer getIdCountByPersonType(short personType);

    Integer getPinCountByPinList(List<String> pinList);

    List<String> getPinListByPinList(List<String> pinList);

    List<PersPerson> getPersonsByPwdAndPin(String pwd, String pin);

    /**
     * Returns List<Object>, so the caller decides how to read the result.
     */
    List<Object> getMaxPin();
}
