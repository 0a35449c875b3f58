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

/**
 * Business operations for persons, covering lookup, import, passwords, pins and photos.
 */
public interface IPersPersonBiz extends IBaseBiz<PersPerson> {
    List<String> getIdsByPins(List<String> pins);

    public JSONObject dataCount() throws Exception;

    public Integer getPersonCountByPinAndName(AuthUser userInSession, String pin, String Name);

    /**
     * start and limit page the results, and the filter follows the visibility of the session user.
     */
    public List<PersPerson> getPersonListByPinAndName(AuthUser userInSession, String paramPin, String Name, int start,
                                                      int limit);

    public PersPerson getPersPersonByPin(String pin);

    public void delRealById(String string);

    public void delRealByPin(List<String> pins);

    public List<PersPerson> findByIds(String byids);

    /**
     * Extended fields are passed apart from the core person fields.
     */
    public void editPerson(PersPerson oldPerson, Map<String, Object> personInfoMap, Map<String, String> extendedFields);

    public void editPerson(PersPersonBean personBean);

    /**
     * Moves child-table rows from the original primary pin to the current primary pin.
     */
    public void insertPersonForChildTable(String originalPrimaryPin, String currentPrimaryPin);

    public void updateToRecoverNormal(String personalId);

    /**
     * existPersons holds people already stored, kept apart from new persons during import.
     */
    public void importData(List<PersPerson> persons, List<PersPerson> existPersons, String filePath, Map<String, String> attrMap, Map<String, String> extattrMap);

    /**
     * Reports whether the last operation ended in an exception, so the result depends on call
     * order.
     */
    public boolean isException();

    public PersPerson getPersonByPin(String pin);

    /**
     * 按用户部门和卡号获取人员列表
     *
     * @param visibleDeptId
     * @param visibleCode
     * @Title: getVisPersonByDeptAndCode
     * @return: List<PersPerson>
     */
    public List<PersPerson> getVisPersonByDeptAndCode(Integer visibleDeptId, String visibleCode);

    /**
     * 按部门和工号或姓名获取人员列表
     *
     * @param visibleDeptId
     * @param deptOrPin
     * @param deptCodeOrName
     * @Title: getVisPersonByDeptAndPinOrName
     * @return: List<PersPerson>
     */
    List<PersPerson> getVisPersonByDeptAndPinOrName(String visibleDeptId, String deptOrPin, String deptCodeOrName);

    /**
     * 按卡号获取人员列表
     *
     * @param visibleCode
     * @Title: getVisPersonByCode
     * @return: List<PersPerson>
     */
    public List<PersPerson> getVisPersonByCode(String visibleCode);

    public void checkPinLetters(String pin);

    /**
     * Checks pins against the largest pin length devices allow.
     */
    public void checkMaxPinLenthWithDev(Integer maxBit);

    public List<String> getPersonIdsByCardState();

    public Integer getCountByPersonIdAndPwd(String pin, String password);

    Integer getCountByPersonPwd(String oldpwd);

    List<PersPerson> getPersonByPinAndStatus(String deptOrPin);

    List<String> getPersonPwdList();

    public List<?> getAllPerson();

    public List<Integer> getPersonIdByPin(String visibleCode);

    //获得某部门下的人员数量
    public int getPersPersonCountByDeptId(int deptidList);

    //批量修改人员部门
    public void batchUpdatePersonDepart(Integer oldVersion, String[] uuid, String treeCode, String userInSession);

    //批量修改 人员岗位
    public void batchUpdatePosition(Integer oldVersion, String[] uuid, String userInSession);

    /**
     * With isReplace true, existing persons are overwritten; the returned map holds counts.
     */
    public Map<String, Integer> importPersonData(Map<String, PersDepartment> deptMap, Collection<String> extAttrs,
                                                 Collection<PersPersonBean> data, boolean isReplace);

    public List<String> getForcePwdList();

    Integer getCountByVisPinAndPwd(String currentPin, String pwd);

    Map<String, Integer> getPersonCardStatistics();

    Map<String, Integer> getBiotemplateCountStatices();

    public int getMaxPinLenth();

    public List<PersPerson> getHotelPersonByPinAndName(String pin, String name, int start, int limit);

    public Integer getIdCountByPersonType(short personType);

    public Map<String, Map<Integer, String>> getPersonLevelByDeptId(String deptId);

    void checkPinIncrement(String personPin);

    /**
     * Writes the photo archive to the response, so the response must not have been committed.
     */
    void downLoadPersonPhoto(String filenameTemp, File photoJarFile, File photoUeir, HttpServletRequest request, HttpServletResponse response);

    public Integer getPinCountByPinList(List<String> newPins);

    public List<String> getPinListByPinList(List<String> newPins);

    public List<PersPerson> getPersonsByPwdAndPin(String string, String currentPin);

    /**
     * Returns a raw object list, so callers must know its element types.
     */
    public List<Object> getMaxPin();

    public int getBiophotoCount();

}
