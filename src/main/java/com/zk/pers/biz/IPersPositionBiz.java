package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersPosition;

import java.util.List;
import java.util.Map;

/**
 * Business operations for positions, also called posts, including parent lookup and delete checks.
 */
public interface IPersPositionBiz extends IBaseBiz<PersPosition> {
    /**
     * 判断删除岗位时 是否有人员存在于 该岗位上
     *
     * @param ids
     * @Title: isMayDel
     * @return: Map<String,String>
     */
    public Map<String, String> isMayDel(String[] ids);

    //根据id批量删除岗位
    public void delById(String[] ids);

    //按岗位名称和上级岗位查找岗位
    public List<PersPosition> getPositionByNameAndParentFilterId(String name, PersPosition parentPosition, Integer id);


}
