/*
 * Queries departments: ids an auth user manages, counts of children and of normal departments,
 * lookups by code, and a name check under a parent. Restrictions combine with AND, and a top-level
 * department is one whose parentDept is null.
 */
package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.Validator;
import com.zk.pers.dao.IPersDepartmentDao;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.util.PersConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 人员所属部门dao层
 */
@Repository
public class PersDepartmentDao extends BaseDao<PersDepartment> implements IPersDepartmentDao {

	/*
	 * 获取用户管理部门
	 */
	@Override
	public List<Integer> getAuthUserDepartmentIds(Integer authUserId) {
		// Joining authUserSet keeps only the departments linked to the given auth user id.
		return find("SELECT pd.id from PersDepartment pd join pd.authUserSet au where au.id = ?",authUserId);
	}

	@Override
	public long getSubDeptCountByDeptId(int parentId) {
		Criteria crit = this.createCriteria();
		// Only direct children are counted, since grandchildren reference their own parent rather
		// than parentId.
		crit.createAlias("parentDept", "parentDept");
		crit.add(Restrictions.eq("parentDept.id", parentId));
		Object result = crit.setProjection(Projections.rowCount()).uniqueResult();
		
		return result == null ? 0 : (Long)result;

	}

	/*
	 * 获取编码不等于给定编码的顶级正常部门
	 * @see
	 * com.zk.pers.dao.IPersDepartmentDao#getVisDeptByCode(java.lang.String)
	 */
	@Override
	public List<PersDepartment> getVisDeptByCode(String code) {
		Criteria crit = createCriteria();
		// Only top-level DEPT_NORMAL departments are kept, minus the one with the given code.
		crit.add(Restrictions.isNull("parentDept"));
		crit.add(Restrictions.ne("code",code)).add(Restrictions.eq("status", PersConstUtil.DEPT_NORMAL));
		
		return crit.list();
	}

	/*
	 * @see com.zk.pers.dao.IPersDepartmentDao#getDeptCountsByStatus()
	 */
	@Override
	public long getDeptCountsByStatus() {
		Criteria crit = createCriteria();
		
		crit.add(Restrictions.eq("status", PersConstUtil.DEPT_NORMAL));
		
		Object result = crit.setProjection(Projections.rowCount()).uniqueResult();
		
		return result == null ? 0 : (Long)result;
	}

	/*
	 * @see com.zk.pers.dao.IPersDepartmentDao#getDeptByCode(java.lang.String)
	 */
	@Override
	public List<PersDepartment> getDeptByCode(String code) {
		Criteria crit = createCriteria();
		
		crit.add(Restrictions.eq("code", code));
		
		return crit.list();
	}

	/*
	 * @see com.zk.pers.dao.IPersDepartmentDao#getDeptListFilter()
	 */
	@Override
	public List<PersDepartment> getDeptListFilter() {
		Criteria crit = createCriteria();
		crit.add(Restrictions.eq("status", PersConstUtil.DEPT_NORMAL)).add(Restrictions.ne("code","visitor"));
		
		return crit.list();
	}

	/*
	 * @see
	 * com.zk.pers.dao.IPersDepartmentDao#getDeptByNameAndParentFilterId(java.lang
	 * .String, com.zk.pers.entity.PersDepartment, java.lang.Integer)
	 */
	@Override
	public List<PersDepartment> getDeptByNameAndParentFilterId(String name,
			PersDepartment parentDepartment, Integer deptId) {
		Criteria crit = null;
		// There are four branches. With deptId, that department is excluded via ne id; with a
		// parent, the name is matched among its children, otherwise among top-level departments.
		// For example, name Sales, parent 5 and deptId 9 find other departments named Sales under
		// 5.
		if (Validator.isNotNull(deptId)) {
			if(Validator.isNotNull(parentDepartment)){
				crit = createCriteria()
						.add(Restrictions.eq("name", name))
						.add(Restrictions.eq("parentDept.id", parentDepartment.getId()))
						.add(Restrictions.ne("id",deptId))
						;	
				
			}else{
				crit = createCriteria()
						.add(Restrictions.eq("name", name))
						.add(Restrictions.isNull("parentDept"))
						.add(Restrictions.ne("id",deptId))
						;
				
			}
			
		}else {
			if(Validator.isNotNull(parentDepartment)){
				crit = createCriteria()
						.add(Restrictions.eq("name", name))
						.add(Restrictions.eq("parentDept.id", parentDepartment.getId()));	
				
			}else{
				crit = createCriteria()
						.add(Restrictions.eq("name", name))
						.add(Restrictions.isNull("parentDept"));
				
			}	
		}		
		return crit.list();
	}

	/*
	 * @see com.zk.pers.dao.IPersDepartmentDao#getIdCountByCode()
	 */
	@Override
	public Integer getIdCountByCode() {
		Criteria crit = createCriteria();
		// Codes visitor and hotel are excluded, and so are null codes, because SQL's <> is not
		// true for null; the long count is narrowed to int.
		crit.add(Restrictions.ne("code", "visitor")).add(Restrictions.ne("code", "hotel"));
		Object result = crit.setProjection(Projections.rowCount()).uniqueResult();
		long deptCount = result == null ? 0 : (Long)result;
		return (int)deptCount;
	}

	@Override
	public List<Object[]> getNameAndId() {
		// Each row is an Object[] of {name, id}, in that order.
		return find("select name, id from PersDepartment");
	}

}
