/*
 * Declares the main service contract for PersPerson records on top of IBaseBiz. It covers lookups
 * by pin, name, department and password, deletion, import, statistics and photo download. Ids and
 * pins arrive in several forms (single Strings, String arrays, Lists and Collections), so callers
 * must match the form each method expects. importData and importPersonData each keep already
 * stored persons apart from new ones, and several check methods take a setting value and return
 * nothing.
 */
package com.zk.pers.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONObject;

public interface IPersPersonBiz extends IBaseBiz<PersPerson> {
    /**
     * Maps a List of pins to a List of String ids.
     */
    List<String> getIdsByPins(List<String> pinList);

    /**
     * Declared to throw a checked Exception, so callers must catch it or rethrow it.
     */
    public JSONObject dataCount() throws Exception;

    /**
     * Takes the same user, pin and name filter as getPersonListByPinAndName, so the two can be
     * paired to give a total count and one page.
     */
    public Integer getPersonCountByPinAndName(AuthUser user, String pin, String name);

    /**
     * pageNo and pageSize page the results, and the filter follows the visibility of the session user.
     */
    public List<PersPerson> getPersonListByPinAndName(AuthUser user, String pin, String name, int pageNo,
                                                      int pageSize);

    /**
     * Has the same signature as getPersonByPin below.
     */
    public PersPerson getPersPersonByPin(String pin);

    /**
     * Takes the ids as one String, while delRealByPin takes a List of pins.
     */
    public void delRealById(String idsStr);

    public void delRealByPin(List<String> pins);

    /**
     * Takes the ids as a single String, as delRealById does.
     */
    public List<PersPerson> findByIds(String ids);

    /**
     * There are two editPerson overloads: this one takes the entity with an untyped map and a
     * String map, and the other takes a PersPersonBean.
     */
    public void editPerson(PersPerson person, Map<String, Object> paramMap, Map<String, String> attrMap);

    public void editPerson(PersPersonBean personBean);

    /**
     * Hands the ids of the persons with these pins to the other modules, as imported into curSystem.
     */
    public void insertPersonForChildTable(String pinStrs, String curSystem);

    /**
     * Also takes the ids as one String.
     */
    public void updateToRecoverNormal(String idsStr);

    /**
     * updatePersonData holds people already stored, kept apart from new persons during import.
     */
    public void importData(List<PersPerson> personData, List<PersPerson> updatePersonData, String pinStrList, Map<String, String> cardList, Map<String, String> tempPinList);

    public boolean isException();

    public PersPerson getPersonByPin(String pin);

    /**
     * 按用户部门和卡号获取人员列表
     *
     * @param deptIdInt
     * @param deptCode
     * @Title: getVisPersonByDeptAndCode
     * @return: List<PersPerson>
     */
    public List<PersPerson> getVisPersonByDeptAndCode(Integer deptIdInt, String deptCode);

    /**
     * 按部门和工号或姓名获取人员列表
     *
     * @param deptName
     * @param deptCode
     * @param pinOrName
     * @Title: getVisPersonByDeptAndPinOrName
     * @return: List<PersPerson>
     */
    List<PersPerson> getVisPersonByDeptAndPinOrName(String deptName, String deptCode, String pinOrName);

    /**
     * 按卡号获取人员列表
     *
     * @param deptCode
     * @Title: getVisPersonByCode
     * @return: List<PersPerson>
     */
    public List<PersPerson> getVisPersonByCode(String deptCode);

    public void checkPinLetters(String pinSupportLetter);

    public void checkMaxPinLenthWithDev(Integer pinLen);

    public List<String> getPersonIdsByCardState();

    /**
     * personId and personPwd are both Strings here, and getCountByPersonPwd and
     * getCountByVisPinAndPwd take the password the same way.
     */
    public Integer getCountByPersonIdAndPwd(String personId, String personPwd);

    Integer getCountByPersonPwd(String personPwd);

    List<PersPerson> getPersonByPinAndStatus(String pin);

    List<String> getPersonPwdList();

    public List<?> getAllPerson();

    public List<Integer> getPersonIdByPin(String pin);

    //获得某部门下的人员数量
    public int getPersPersonCountByDeptId(int deptId);

    //批量修改人员部门
    public void batchUpdatePersonDepart(Integer departId, String[] personIds, String changeReason, String flag);

    //批量修改 人员岗位
    public void batchUpdatePosition(Integer positionId, String[] personIds, String changeReason);

    /**
     * With isUpdate true, existing persons are overwritten; the returned map holds counts.
     */
    public Map<String, Integer> importPersonData(Map<String, PersDepartment> persdepartMap, Collection<String> pins,
                                                 Collection<PersPersonBean> values, boolean isUpdate);

    public List<String> getForcePwdList();

    Integer getCountByVisPinAndPwd(String visPin, String personPwd);

    Map<String, Integer> getPersonCardStatistics();

    Map<String, Integer> getBiotemplateCountStatices();

    /**
     * Returns a primitive int, while checkMaxPinLenthWithDev takes a boxed Integer length.
     */
    public int getMaxPinLenth();

    /**
     * Pages its results like getPersonListByPinAndName but takes no AuthUser.
     */
    public List<PersPerson> getHotelPersonByPinAndName(String pin, String name, int pageNo, int pageSize);

    public Integer getIdCountByPersonType(short personType);

    public Map<String, Map<Integer, String>> getPersonLevelByDeptId(String deptId);

    void checkPinIncrement(String pinSupportIncrement);

    /**
     * Writes into the given HttpServletResponse and returns nothing; the caller supplies the
     * temporary path, folder and file.
     */
    void downLoadPersonPhoto(String tempPath, File tempFolder, File tempFile, HttpServletRequest request, HttpServletResponse response);

    /**
     * This method and getPinListByPinList both take a List of pins; this one returns a count and
     * the other returns a list of pins.
     */
    public Integer getPinCountByPinList(List<String> pinList);

    public List<String> getPinListByPinList(List<String> pinList);

    public List<PersPerson> getPersonsByPwdAndPin(String pwd, String pin);

    public List<Object> getMaxPin();

    public int getBiophotoCount();

}
