package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;

public interface IPersPersonDao extends IBaseDao<PersPerson> {

    /**
     * Takes a raw Collection, so element types are not checked at compile time.
     */
    List<PersPerson> findByIds(String field, Collection ids);

    List<PersPerson> getVisPersonByDeptAndCode(Integer id, String code);

    List<PersPerson> getVisPersonByDeptAndPinOrName(String deptId, String pin, String name);

    List<PersPerson> getVisPersonByDeptNameAndCode(String departmentName, String deptKey);

    List<PersPerson> getVisPersonByCode(String pin);

    List<String> getPersonIdsByCardState();

    /**
     * The password comes before the pin, which is the reverse of the method name's order.
     */
    Integer getCountByPersonIdAndPwd(String pwd, String pin);

    Integer getCountByPersonPwd(String pin);

    /**
     * PersTempPersonDao declares a method with the same name and return type.
     */
    int checkPinIsExistLetters();

    int getMaxPinLenth();

    List<?> getPersonException();

    List<PersPerson> getPersonByPinAndStatus(String pin);

    List<String> getPersonPwdList();

    List<?> getAllPerson();

    List<Integer> getPersonIdByPin(String pin);

    /**
     * The password comes first here as well.
     */
    Integer getCountByVisPinAndPwd(String pwd, String pin);
    List<PersPerson> getHotelPersonByPinAndName(String pin, String name, int personType, int lastHotelPerson);
    Integer getIdCountByPersonType(short personType);

    Integer getPinCountByPinList(List<String> pins);

    List<String> getPinListByPinList(List<String> pins);

    /**
     * Takes a pin argument named pinWhere.
     */
    List<PersPerson> getPersonsByPwdAndPin(String pwd, String pinWhere);

    List<Object> getMaxPin();
}
