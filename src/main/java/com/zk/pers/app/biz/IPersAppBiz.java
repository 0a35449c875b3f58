package com.zk.pers.app.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.pers.bean.PersPersonBean;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public interface IPersAppBiz {

    /** 
     * 保存和编辑人员
     * @param personBean
     * @return 响应结果
     */
    public String updatePerson(PersPersonBean personBean);

    /** 
     * 获取人员表的数据量 
     */
    public JSONObject getPersonDataCount();
    
    /** 
     * 获取门禁权限组
     * @param pin
     * @param accLevelArray
     * @return 门禁权限组数组
     */
    public JSONArray getAccLevels(String pin,JSONArray accLevelArray);
    
    /** 
     * 获取部门树
     * @param authUser
     * @return 部门树形集合
     */
    public JSONArray getDeptTree(AuthUser authUser);

}
