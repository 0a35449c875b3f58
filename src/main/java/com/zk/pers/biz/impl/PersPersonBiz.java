/*
 * Implements person management on top of Hibernate: lookups, dashboard and statistics counts,
 * create and edit, bulk import, hard delete, restore, batch department and position moves, and
 * checks on PIN rules. Writes go through the generic DAO and sibling services for cards,
 * issue-card records, biometric templates, certificates, extended attributes and ID-card data.
 * After each main change, the person inner-invoke component is passed the ids, person objects or
 * parameter maps so other modules can react. Person rows are saved before their dependent records,
 * because those records need the person's id. Some counts and lists are limited to the departments
 * the user may see.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseFileUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersAttributeExtBiz;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersPersonChangeBiz;
import com.zk.pers.biz.IPersPositionBiz;
import com.zk.pers.biz.IPersTempPersonBiz;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersAttributeExt;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersIdentityCardInfo;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersPersonChange;
import com.zk.pers.entity.PersPosition;
import com.zk.pers.innerinvoke.PersForAccInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PersPerson Biz接口的实现类
 */
@Service
public class PersPersonBiz extends
        BaseBiz<PersPerson, IPersPersonDao> implements
        IPersPersonBiz {
    /**
     * Hook that tells other modules about deletes, edits, restores, imports and department moves,
     * always after the local changes are made.
     */
    @Autowired
    private PersPersonInnerInvokeAbstract persPersonInnerInvoke;
    @Autowired
    private IPersCardBiz persCardBiz;
    @Autowired
    private IPersIssueCardBiz persIssueCardBiz;
    @Autowired
    private IPersBioTemplateBiz persBioTemplateBiz;
    @Autowired
    private IPersAttributeExtBiz persAttributeExtBiz;
    @Autowired
    private IPersCertificateBiz persCertificateBiz;
    @Autowired
    private IPersAttributeBiz persAttributeBiz;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;
    @Autowired
    private IPersPositionBiz persPositionBiz;
    @Autowired
    private IPersPersonChangeBiz persPersonChangeBiz;
	@Autowired
	private IPersLeavePersonBiz persLeavePersonBiz;

	@Autowired
	private IPersIdentityCardInfoBiz persIdentityCardInfoBiz;

	@Autowired
	private IPersTempPersonBiz persTempPersonBiz;

	/**
	 * Log4j logger for errors that are caught and not rethrown, such as failures while reflecting
	 * on attribute fields.
	 */
	private static Logger logger = Logger.getLogger(PersPersonBiz.class);

    /**
     * PIN length limit enforced by checkMaxPinLenthWithDev when a pull-type device exists; it is
     * also formatted into that error message.
     */
    private static final int DEFAULT_PIN_LENGTH = 9;
    /**
     * Optional bean (required = false), so it is null when no provider is registered;
     * getForcePwdList checks for that before calling it.
     */
    @Autowired(required = false)
    private PersForAccInnerInvokeAbstract persForAccInnerInvoke;

    @Override
    public List<String> getIdsByPins(List<String> pinList) {
        // Projects only the id column for persons whose pin is in pinList and turns each id into a
        // String, so callers can join the ids into comma lists.
        return ((List<?>) createCriteria().setProjection(
                Projections.projectionList().add(Projections.property("id")))
                .add(Restrictions.in("pin", pinList)).list()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList());
    }

	@Override
	public JSONObject dataCount() throws Exception {
		// Every count is stored as a String, so consumers of the JSON read text, not numbers.
		JSONObject countJson = new JSONObject();
		countJson.put("personCount", getPersonCount() + "");
		countJson.put("cardCount", getCardCount() + "");
		countJson.put("fpCount", getFpCount() + "");
		countJson.put("fvCount", getFvCount() + "");
		countJson.put("faceCount", getFaceCount() + "");
		countJson.put("palmCount", getPalmCount() + "");
		countJson.put("biophotoCount", getBiophotoCount() + "");
		// Gender defaults stored under fixed keys; the grouped rows below are added under their
		// own gender values, not under these keys.
		countJson.put("maleCount", "0");
		countJson.put("feMaleCount", "0");
		StringBuffer genderCountHQL = new StringBuffer(String.format(
				SQLUtil.getHQL("pers.personAction.getGenderCount")));
		// Grouping by gender makes each row a pair of gender value and count, which the loop below
		// reads as objArray[0] and objArray[1].
		genderCountHQL.append("  GROUP BY e.gender");
		List<?> genderCount = find(genderCountHQL.toString());
		for (Object genderCountRow : genderCount) {
			Object[] objArray = (Object[]) genderCountRow;
			// Rows whose gender is null are skipped, so persons without a gender add no JSON
			// entry.
			if (objArray[0] != null) {
				countJson.put(objArray[0] + "", objArray[1] + "");
			}
		}
		return countJson;
	}

    @Override
    public int getBiophotoCount(){
        // Counts cropped-face photo files on disk, not database rows, for persons whose personType
        // is 0.
        StringBuffer personPinHQL = new StringBuffer(
                "SELECT p.pin FROM PersPerson p where p.personType=0");
        List<?> personPinList = find(personPinHQL.toString());
        int photoCount = 0;
        for(Object personPin : personPinList){
            // Each person's crop-face folder is webapp.root followed by pers/photo/cropFace/<pin>;
            // for example, two persons with 3 and 0 files give 3.
            String cropFacePath = "pers" + File.separator + "photo" + File.separator + "cropFace"
                    + File.separator + personPin;
            File file = new File(System.getProperty("webapp.root")
                    + cropFacePath);
            File[] files = file.listFiles();
            // listFiles returns null when the folder does not exist or is not a directory, so
            // persons without crop-face photos add nothing.
            if(files!=null) {
                for (File f : files) {
                    photoCount++;
                }
            }else{
                continue;
            }
        }
        return photoCount;
    }

    private Object getPalmCount() {
        StringBuffer palmCountHQL = new StringBuffer(String.format(
                SQLUtil.getHQL("pers.personAction.getBioTemplateCount"),
                PersConstUtil.TEMPLATE_PALM));
        // Grouping by person id gives one row per person who has a palm template, so the list size
        // is a count of persons, not of templates.
        palmCountHQL.append("  group by b.person.id");
        List<?> faceCount = find(palmCountHQL.toString());
        return Validator.isNotNull(faceCount) ? faceCount.size() : 0;
    }

    private Object getFaceCount() {
        StringBuffer faceCountHQL = new StringBuffer(String.format(
                SQLUtil.getHQL("pers.personAction.getBioTemplateCount"),
                PersConstUtil.TEMPLATE_FACE));
        // As with palm, grouping by person id makes the list size the number of persons who have a
        // face template.
        faceCountHQL.append("  group by b.person.id");
        List<?> faceCount = find(faceCountHQL.toString());
        return Validator.isNotNull(faceCount) ? faceCount.size() : 0;
    }

    private Object getFvCount() {
        StringBuffer fvCountHQL = new StringBuffer(String.format(
                SQLUtil.getHQL("pers.personAction.getBioTemplateCount"),
                PersConstUtil.TEMPLATE_VEIN));
        // Only rows with templateNoIndex 1 are counted, so a person with several vein templates is
        // counted through that single index.
        fvCountHQL.append(" and b.templateNoIndex=1");
        List<?> fvCount = find(fvCountHQL.toString());
        // The ungrouped query yields one aggregate row, and its first value is returned as is; 0
        // is used when Validator rejects the list or the value is null.
        return Validator.isNotNull(fvCount) && fvCount.get(0) != null ? fvCount
                .get(0) : 0;
    }

    private Object getFpCount() {
        StringBuffer fPCountHQL = new StringBuffer(String.format(
                SQLUtil.getHQL("pers.personAction.getBioTemplateCount"),
                PersConstUtil.TEMPLATE_FP));
        // No grouping is added here, so the first value of the shared template query is returned
        // directly, with 0 as the fallback.
        List<?> fPCount = find(fPCountHQL.toString());
        return Validator.isNotNull(fPCount) && fPCount.get(0) != null ? fPCount
                .get(0) : 0;
    }

    private Object getCardCount() {

        // Counts card rows that belong to employee-type persons, so a person with a main card and
        // two supply cards adds 3.
        StringBuffer cardCountHQL = new StringBuffer(
                "SELECT COUNT(c.id) FROM PersCard c where c.person.id in (select p.id from PersPerson p where p.personType=?) ");
        List<?> cardCount = find(cardCountHQL.toString(), PersConstUtil.PERSON_TYPE_EMPLOYEE);
        return Validator.isNotNull(cardCount) && cardCount.get(0) != null ? cardCount
                .get(0) : 0;
    }

    /**
     * 获取人员总数
     */
    public Object getPersonCount() {
        // The person total includes only employee-type persons and leaves visitors out.
        return dao.getIdCountByPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
    }

    @SuppressWarnings("unchecked")
    public int getPersonPwdCount() {
        // Counts normal-status employees whose password is not the empty string.
        StringBuffer pwdCountHQL = new StringBuffer(
                "select count(p.id) from PersPerson p where p.status=? and p.personType=? and p.personPwd <> ''");
        List<Long> pwdCount = find(pwdCountHQL.toString(), PersConstUtil.PERSON_NORMAL, PersConstUtil.PERSON_TYPE_EMPLOYEE);
        // The list holds the single count row; the Long is narrowed to int for the return.
        Long pwdObj = Validator.isNotNull(pwdCount) && pwdCount.get(0) != null ? pwdCount
                .get(0) : 0;
        return pwdObj.intValue();
    }

    /**
     * 获取录入指纹总数
     */
    @SuppressWarnings("unchecked")
    public int getPerHasFpCount() {
        StringBuffer fPCountHQL = new StringBuffer(
                String.format("SELECT DISTINCT b.person.id FROM PersBioTemplate "
                        + " b where b.person.status=? and b.bioType=? and b.person.personType=?")
                );
        // Appends the current user's department permission filter on b.person.dept, so the count
        // covers only departments the user may see.
        fPCountHQL.append("  "+ AuthPermUtil.getFilterHqlByUser(PersDepartment.class, " b.person.dept"));
        List<?> fPCount = find(fPCountHQL.toString(), new Object[]{PersConstUtil.PERSON_NORMAL, PersConstUtil.TEMPLATE_FP, PersConstUtil.PERSON_TYPE_EMPLOYEE});
        // DISTINCT person ids make the list size the number of persons with at least one
        // fingerprint template, however many fingers they enrolled.
        return fPCount.size();
    }

    /**
     * 获取录入指静脉总数
     */
    @SuppressWarnings("unchecked")
    public int getPerHasFvCount() {
        StringBuffer fvCountHQL = new StringBuffer(
                String.format("SELECT DISTINCT b.person.id FROM PersBioTemplate "
                        + " b where b.person.status=? and b.bioType=? and b.person.personType=?")
                );
        // The same department permission filter as in the fingerprint count is applied to vein
        // templates.
        fvCountHQL.append("  "+ AuthPermUtil.getFilterHqlByUser(PersDepartment.class, " b.person.dept"));
        List<?> fvCount = find(fvCountHQL.toString(),new Object[]{PersConstUtil.PERSON_NORMAL, PersConstUtil.TEMPLATE_VEIN, PersConstUtil.PERSON_TYPE_EMPLOYEE});
        return fvCount.size();
    }

    /**
     * 获取录入人脸总数
     */
    @SuppressWarnings("unchecked")
    public int getPerHasFaceCount() {
        StringBuffer faceCountHQL = new StringBuffer(
                String.format("SELECT DISTINCT b.person.id FROM PersBioTemplate "
                                + " b where b.person.status=? and b.bioType=? and b.person.personType=?")
                        );
        // Face templates are counted per distinct person within the user's permitted departments.
        faceCountHQL.append("  "+ AuthPermUtil.getFilterHqlByUser(PersDepartment.class, " b.person.dept"));
        List<?> faceCount = find(faceCountHQL.toString(),new Object[]{PersConstUtil.PERSON_NORMAL, PersConstUtil.TEMPLATE_FACE, PersConstUtil.PERSON_TYPE_EMPLOYEE});
        return faceCount.size();
    }

    public Criteria getAllPersonCountCriteria(String pin, String name) {
        // Base filter: normal-status persons who are not visitors and whose department has normal
        // status; the dept alias is also used by callers to add dept.id restrictions.
        Criteria criteria = createCriteria().createAlias("dept", "dept")
                .add(Restrictions.eq("status", PersConstUtil.PERSON_NORMAL))
                .add(Restrictions.ne("personType", PersConstUtil.PERSON_TYPE_VISITOR))
                .add(Restrictions.eq("dept.status", PersConstUtil.DEPT_NORMAL));
        // 根据语言环境选择查询条件
        if (!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
            // Outside zh_CN, a name search matches either name or lastName, case-insensitively,
            // anywhere in the value.
            if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions
                        .or(Restrictions.like("name", name, MatchMode.ANYWHERE)
                                        .ignoreCase(),
                                Restrictions.like("lastName", name,
                                        MatchMode.ANYWHERE).ignoreCase()));
            } else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
                // A pin alone is a case-insensitive substring match, so pin "12" finds "0012" and
                // "1203".
                criteria.add(Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin)
                    && StringUtils.isNotBlank(name)) {
                // With both given, the terms are ORed, not ANDed; pin "12" and name "an" match pin
                // like %12%, name like %an% or lastName like %an%.
                criteria.add(Restrictions.or(
                        Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                                .ignoreCase(),
                        Restrictions.or(
                                Restrictions.like("name", name,
                                        MatchMode.ANYWHERE).ignoreCase(),
                                Restrictions.like("lastName", name,
                                        MatchMode.ANYWHERE).ignoreCase())));
            }
        } else {
            // In zh_CN, name searches ignore lastName and match name only.
            if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions.like("name", name, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
                criteria.add(Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin)
                    && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions.or(
                        Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                                .ignoreCase(),
                        Restrictions.like("name", name, MatchMode.ANYWHERE)
                                .ignoreCase()));
            }
        }

        // Switches to a row count so the caller gets one number from uniqueResult; with both pin
        // and name blank, all rows of the base filter are counted.
        criteria.setProjection(Projections.rowCount());
        return criteria;
    }

	@Override
	public Integer getPersonCountByPinAndName(AuthUser user, String pin,
			String name) {
		// Loads the user's permitted department ids up front; the department filter below uses
		// them only for non-superusers.
		List<Integer> idList = persDepartmentBiz.getAuthUserDepartmentIds(user
				.getId());
		Integer Count = 0;
		// The dept.id filter is added only when user is not a superuser and Validator accepts
		// idList; every other case counts without a department filter.
		if (user != null && !user.getIsSuperuser() && Validator.isNotNull(idList)) {
			Criteria criteria = getAllPersonCountCriteria(pin, name);
			criteria.add(Restrictions.in("dept.id", idList));
			// Converting through String.valueOf lets parseInt handle the count whatever numeric
			// type uniqueResult returns.
			Count = Integer.parseInt(String.valueOf(criteria.uniqueResult()));
		} else {
			Criteria criteria = getAllPersonCountCriteria(pin, name);
			Count = Integer.parseInt(String.valueOf(criteria.uniqueResult()));
		}
		return Count;
	}

    public Criteria getAllPersonListCriteria(String pin, String name,
            int pageNo, int pageSize) {
        // Same base filter and pin/name rules as getAllPersonCountCriteria, so the list and the
        // count describe the same rows.
        Criteria criteria = createCriteria().createAlias("dept", "dept")
                .add(Restrictions.eq("status", PersConstUtil.PERSON_NORMAL))
                .add(Restrictions.ne("personType", PersConstUtil.PERSON_TYPE_VISITOR))
                .add(Restrictions.eq("dept.status", PersConstUtil.DEPT_NORMAL));
        // 根据语言环境选择查询条件
        if (!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
            if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions
                        .or(Restrictions.like("name", name, MatchMode.ANYWHERE)
                                        .ignoreCase(),
                                Restrictions.like("lastName", name,
                                        MatchMode.ANYWHERE).ignoreCase()));
            } else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
                criteria.add(Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin)
                    && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions
                        .or(Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                                        .ignoreCase(),
                                Restrictions.or(
                                        Restrictions.like("name", name,
                                                MatchMode.ANYWHERE).ignoreCase(),
                                        Restrictions.like("lastName", name,
                                                MatchMode.ANYWHERE)
                                                .ignoreCase())));
            }
        } else {
            if (StringUtils.isBlank(pin) && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions.like("name", name, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin) && StringUtils.isBlank(name)) {
                criteria.add(Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                        .ignoreCase());
            } else if (StringUtils.isNotBlank(pin)
                    && StringUtils.isNotBlank(name)) {
                criteria.add(Restrictions.or(
                        Restrictions.like("pin", pin, MatchMode.ANYWHERE)
                                .ignoreCase(),
                        Restrictions.like("name", name, MatchMode.ANYWHERE)
                                .ignoreCase()));
            }
        }
        // Page.getStartOfPage turns pageNo and pageSize into the first row offset used by
        // setFirstResult below.
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        // Newest changes come first, and pin breaks ties so the row order stays fixed from page to
        // page.
        criteria.addOrder(Order.desc("changeTime")).addOrder(Order.desc("pin"));
        criteria.setFirstResult(startIndex).setMaxResults(pageSize);
        return criteria;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PersPerson> getPersonListByPinAndName(AuthUser user,
                                                      String pin, String name, int pageNo, int pageSize) {
        // The department filter is chosen exactly as in getPersonCountByPinAndName, so page
        // contents match the reported count.
        List<Integer> idList = persDepartmentBiz.getAuthUserDepartmentIds(user
                .getId());
        List<PersPerson> personList;
        if (user != null && !user.getIsSuperuser() && Validator.isNotNull(idList)) {
            Criteria criteria = getAllPersonListCriteria(pin, name, pageNo,
                    pageSize);
            criteria.add(Restrictions.in("dept.id", idList));
            personList = criteria.list();
        } else {
            Criteria criteria = getAllPersonListCriteria(pin, name, pageNo,
                    pageSize);
            personList = criteria.list();
        }
        return personList;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PersPerson getPersPersonByPin(String pin) {
        // Only persons with normal status match; a person whose status is not normal returns null
        // even if the pin exists.
        PersPerson persPerson = findUniqueByProperties(
                new String[]{"status", "pin"}, new Object[]{PersConstUtil.PERSON_NORMAL, pin});
        return persPerson;
    }

	@Override
	@SuppressWarnings("unchecked")
	public void delRealById(String idsStr) {

		// 执行异步请求其他模块执行业务逻辑操作
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", idsStr);
		// Other modules are told first and get the raw comma list, so they act on the ids before
		// the local rows and files are removed.
		persPersonInnerInvoke.delRealById(map);

		// 执行删除操作,人员照片
		String[] ids = idsStr.split(",");
		List<PersPerson> list = new ArrayList<PersPerson>();
		PersPerson tempPerson = null;
		for (int i = 0; i < ids.length; i++) {
			// Each id is trimmed before parsing, so "3, 7" works; a non-numeric id throws
			// NumberFormatException before any row is deleted.
			tempPerson = dao.get(Integer.parseInt(ids[i].trim()));
			if (tempPerson != null) {
				// Visitors keep their head photo file; other persons with a photo path have it
				// removed.
				if (tempPerson.getPersonType() != null && !tempPerson.getPersonType().equals(PersConstUtil.PERSON_TYPE_VISITOR)) {
					if (StringUtils.isNotBlank(tempPerson.getPhotoPath())) {
						PersPersonUtil.delHeadportrait(tempPerson.getPhotoPath());
					}
				}
				// 删除抠脸照片
				PersPersonUtil.delCropFace(tempPerson.getPin());
				list.add(tempPerson);
			}
		}
		// Rows are deleted in one call after all file removal, and ids with no row are skipped by
		// the null check above.
		this.delete(list);
	}

    @Override
    public void delRealByPin(List<String> pins) {

        List<PersPerson> persPersons = findIn("pin", pins);
        // The list starts with "0" so it is never empty; pins that resolve to ids 3 and 7 give
        // "0,3,7", and the loop in delRealById skips id 0 only if dao.get finds no row for it.
        StringBuffer ids = new StringBuffer("0");
        for (PersPerson persPerson : persPersons) {
            ids.append("," + persPerson.getId());
        }
        delRealById(ids.toString());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<PersPerson> findByIds(String ids) {

        // Expects plain comma-separated integers; "3,5" becomes [3, 5], while spaces or an empty
        // string make Integer.valueOf throw.
        String[] tempids = ids.split(",");
        Collection collectionIds = new ArrayList();
        for (int i = 0; i < tempids.length; i++) {
            collectionIds.add(Integer.valueOf(tempids[i]));
        }
        return dao.findByIds("id", collectionIds);
    }

    /**
     * 修改人员信息
     *
     * @param person
     * @param paramMap 说明： key为附加参数 cardNo: 主卡, fingerId:对应指纹id, fingerTemplate:指纹数据,
     *                 supplyCards:补卡。 多个补卡时，以","分割。
     *                 leavePersonId:离职表中的数据id,如果存在则从离职表删除。
     *                 fvId和fvTemp:指静脉数据; faceId和faceTemp:人脸模板数据
     */
	@Override
	public void editPerson(PersPerson person, Map<String, Object> paramMap, Map<String, String> attrMap) {

		// Editing always sets the person back to normal status, whatever status it had before.
		person.setStatus(PersConstUtil.PERSON_NORMAL);

		// 设置修改时间
		person.setChangeTime(new java.util.Date());

		// A position without an id is cleared so the save does not point at a position row that
		// was never stored.
		if (null == person.getPosition()) {
			person.setPosition(null);
		} else if (null == person.getPosition().getId()) {
			person.setPosition(null);
		}

		// 如果人员已离职，则撤离离职表中信息
		if (Validator.isNotNull(paramMap.get("leavePersonId"))) {
			// A leavePersonId in the map means the person is being re-hired, so the matching leave
			// record is deleted before saving.
			persLeavePersonBiz.deleteById(Integer.valueOf(paramMap.get("leavePersonId").toString()));
		}

		//删除证件信息
		if (Validator.isNull(person.getCertificateList())) {
			persCertificateBiz.deletCertificateByPin(person.getPin());
		}


		// 1、保存人员基本信息
		dao.save(person);
		
		if(attrMap!=null){
			// Attribute values are written after dao.save, because the attribute-ext row is linked
			// to the saved person.
			updatePersAttrExts(person,attrMap);
		}
		// The id is put in paramMap for the template, card and notification steps that read it
		// below.
		paramMap.put("id", person.getId());

		// 2、保存指纹数据和人脸模板数据
		String fingerId = (String) paramMap.get("fingerId");
		String fingerTemplate = (String) paramMap.get("fingerTemplate");
		// The fingerprint service returns the map, and later reads use that returned map rather
		// than the one passed in.
		paramMap = persBioTemplateBiz.saveFPDataToDB(fingerId, fingerTemplate, person, paramMap);
		String fvId = (String) paramMap.get("fvId");
		String fvTemp = (String) paramMap.get("fvTemp");
		persBioTemplateBiz.saveFvTemp(fvId, fvTemp, person);
		String faceId = (String) paramMap.get("faceId");
		String faceTemp = (String) paramMap.get("faceTemp");
		persBioTemplateBiz.saveFaceTemp(faceId, faceTemp, person);

		// 2.1保存二代证设备中采集的信息
		if (Validator.isNotNull(person.getIdCard()) && Validator.isNotNull(person.getIdCardPhysicalNo())) {
			// Reuses the existing record for this ID number, or starts a new one, so re-reading a
			// card updates its record rather than adding another.
			PersIdentityCardInfo persIdentityCardInfo = persIdentityCardInfoBiz.findUniqueBy("idCard", person.getIdCard());
			if (Validator.isNull(persIdentityCardInfo)) {
				persIdentityCardInfo = new PersIdentityCardInfo();
			}
			updateIdentityCardInfo(persIdentityCardInfo, person, paramMap, attrMap);
		}

		// 3、保存卡号信息，先将卡号都转换为小写，并去掉前导0
		String cardNo = (String)(paramMap.containsKey("cardNo") ? paramMap.get("cardNo") : "");
		cardNo = cardNo.toLowerCase();
		if (StringUtils.isNotBlank(cardNo)) {
			// Leading zeros are stripped after lowercasing, so "00A1B" is stored as "a1b", and
			// "000" becomes "".
			cardNo = cardNo.replaceAll("^(0+)", "");
			paramMap.put("cardNo", cardNo);
		}
		// 保存补卡
		String supplyCards = (String)(paramMap.containsKey("supplyCards") ? paramMap.get("supplyCards") : "");
		supplyCards = supplyCards.toLowerCase();
		if (StringUtils.isNotBlank(supplyCards)) {
			StringBuffer supplyCardStr = new StringBuffer();
			List<String> supplyCardList = BaseStringUtil.strToList(supplyCards);
			for (String supplyCard : supplyCardList) {
				// Each supply card is normalized the same way; "0012,0034" becomes "12,34", and
				// the trailing comma is cut off after the loop.
				supplyCard = supplyCard.replaceAll("^(0+)", "");
				supplyCardStr.append(supplyCard).append(",");
			}
			supplyCards = supplyCardStr.substring(0, supplyCardStr.length()-1);
			paramMap.put("supplyCards", supplyCards);
		}
		// Hands the normalized main and supply cards to the card service to apply to the person's
		// card set.
		persCardBiz.updatePersonCardInfo(person, cardNo, supplyCards);

		// 4、通知其他模块人员已修改
		persPersonInnerInvoke.edit(person, paramMap);
	}

    @Override
    public void editPerson(PersPersonBean personBean) {

        PersDepartment persDepartment = null;
        PersPerson person = null;

        // 根据pin判断,如果是编辑人员，更新原有person
        if (null != personBean.getPin()) {
            // A bean with a pin is treated as an edit when that pin already exists; otherwise a
            // new person is built below.
            person = getPersonByPin(personBean.getPin());
        }

        // 如果没查找到，当前为新增人员
        if (null == person) {
            // Only new persons get isFrom and createTime, so editing leaves those values as they
            // were.
            person = new PersPerson();
            person.setIsFrom(personBean.getIsForm());
            person.setCreateTime(new Date());
        }

        // 设置人员头像路径
        if (Validator.isNotNull(personBean.getPersonPhotoPath())) {
            person.setPhotoPath(personBean.getPersonPhotoPath());
        }

        // 通过部门id或部门编号查询部门
        if (null != personBean.getDeptId()) {
            persDepartment = persDepartmentBiz.get(personBean.getDeptId());
        } else if (null != personBean.getDeptCode()) {
            persDepartment = persDepartmentBiz.findUniqueBy("code", personBean.getDeptCode());
        } else if (null != person.getDept()) {
            persDepartment = person.getDept();
        }
        if (null == persDepartment) {
            persDepartment = persDepartmentBiz.get(1);
        }
        person.setDept(persDepartment);

		// When the bean has no fingerprint data, the stored fingerprint id and template for the
		// pin are copied in, so editPerson works with the stored values rather than blanks.
		if (StringUtils.isBlank(personBean.getFingerId()) && StringUtils.isBlank(personBean.getFingerTemplate()) && StringUtils.isNotBlank(personBean.getPin())) {
			Map<String, String> fingerMap = persBioTemplateBiz.getFingerMapByPin(personBean.getPin());
			personBean.setFingerId(fingerMap.get("fingerId"));
			personBean.setFingerTemplate(fingerMap.get("fingerTemplate"));
		}
        // setPersonInfo copies the bean onto the resolved person, and the three-argument
        // editPerson does the saving and notification.
        editPerson(personBean.setPersonInfo(person), personBean.getParamMap(), personBean.getAttrMap());
    }

    /**
     * 更新扩展属性值
     * @param person
     * @param attrMap
     */
    private void updatePersAttrExts(PersPerson person,Map<String, String> attrMap) {
    	// Walks every defined attribute, not just the keys in attrMap, so an attribute missing
    	// from attrMap gets its field set from a null value.
    	List<PersAttribute> persAttributes = persAttributeBiz.getAll();
    	PersAttributeExt attrExt = person.getAttributeExt();
    	// A person without an extension row gets a new one, linked both ways before it is saved.
    	if(attrExt == null){
    		attrExt = new PersAttributeExt();
    		attrExt.setPerson(person);
    		person.setAttributeExt(attrExt);
    	}
    	for(PersAttribute persAttribute : persAttributes){
    		Field filed;
    		try {
    			// The field is chosen by index; an attribute with id 7 and filed index 3 reads
    			// attrMap key "a7" and writes attrValue3.
    			filed = attrExt.getClass().getDeclaredField("attrValue"+persAttribute.getFiledIndex());
    			filed.setAccessible(true);
    			String value = attrMap.get("a"+persAttribute.getId());
    			//如果是文本域，直接赋值
    			if("text".equals(persAttribute.getControlType())){
    				filed.set(attrExt, value);
    			}else{
    				filed.set(attrExt,PersPersonUtil.getValuesByIndex(persAttribute.getAttrValue(),value));
    			}
    		} catch (Exception e) {
    			// Failures are logged per attribute, so one bad field index does not stop the
    			// others or the save.
    			logger.error("",e);
    		}

    	}
    	// The extension row is saved once, after all fields are set.
    	persAttributeExtBiz.save(attrExt);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateToRecoverNormal(String idsStr) {
        // 执行恢复正常操作
        String[] ids = idsStr.split(",");
        for (String id : ids) {
            PersPerson tempPerson = get(Integer.parseInt(id));

            // 将人员状态恢复为正常
            tempPerson.setStatus(PersConstUtil.PERSON_NORMAL);
            save(tempPerson);
            // 恢复人员的卡状态

            for (PersCard persCard : tempPerson.getPersCardSet()) {
                persCard.setCardState(PersConstUtil.CARD_VALID);
                persCardBiz.save(persCard);
            }

        }

        // 执行异步请求其他模块执行业务逻辑操作
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", idsStr);
        // Other modules are told after every person and card has been restored, and receive the
        // original id string.
        persPersonInnerInvoke.updateToRecoverNormal(map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void insertPersonForChildTable(String pinStrs, String curSystem) {

        // PersPersonUtil.cutToArray returns groups of pins; each group has its quotes removed and
        // is split on commas before the id lookup.
        List<String> pinList = PersPersonUtil.cutToArray(pinStrs);
        List<String> personIdList = new ArrayList<String>();
        for (String pins : pinList) {
            personIdList.addAll(getIdsByPins(Arrays.asList(pins.replaceAll("'", "").split(","))));
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        StringBuilder ids = new StringBuilder();
        boolean flag = false;
        // Joins the ids with commas; the flag keeps a leading comma out, so ids 5 and 9 give
        // "5,9".
        for (int i = 0; i < personIdList.size(); i++) {
            String id = personIdList.get(i).toString();
            if (flag) {
                ids.append(",");
            } else {
                flag = true;
            }
            ids.append(id + "");
        }

        paramMap.put("ids", ids.toString());
        // curSystem is passed through to the import handler of other modules; importData passes
        // null.
        paramMap.put("curSystem", curSystem);
        persPersonInnerInvoke.saveImportPerson(paramMap);

    }

    @Override
    @SuppressWarnings("unchecked")
    public void importData(List<PersPerson> personData,
                           List<PersPerson> updatePersonData, String pinStrList,
                           Map<String, String> cardList, Map<String, String> tempPinList) {

        List<PersCard> cardNoData = new ArrayList<PersCard>();
        // 批量保存节省开销
        addBatchTransaction(personData);
        flush();

        Map<String, PersPerson> pinPersonMap = new HashMap<String, PersPerson>();
        // pinStrList arrives as a quoted list such as "'1','2'"; quotes are removed before
        // splitting into pins.
        List<PersPerson> tempPersons = dao.findIn("pin", pinStrList.replaceAll("'", "").split(","));
        for (PersPerson persPerson : tempPersons) {
            pinPersonMap.put(persPerson.getPin(), persPerson);
        }
        // 添加卡号到数据库
        for (String pin : cardList.keySet()) {
            PersCard tempCard = new PersCard();
            String cardNo = cardList.get(pin);
            // Each card is linked by pin through pinPersonMap, so a pin in cardList must be among
            // the pins looked up above.
            tempCard.setPerson(pinPersonMap.get(pin));
            tempCard.setCardNo(cardNo);
            // Imported cards are stored with card type 0 and valid state.
            tempCard.setCardType(Short.parseShort("0"));
            tempCard.setCardState(PersConstUtil.CARD_VALID);
            tempCard.setIssueTime(new Timestamp(new Date().getTime()));
            cardNoData.add(tempCard);
        }
        if (cardList.size() > 0) {
            persCardBiz.save(cardNoData);
            // 导入补发卡
            List<PersIssueCard> issueCardData = new ArrayList<PersIssueCard>();
            PersPerson person = null;
            for (String pin : cardList.keySet()) {
                PersIssueCard tempissueCard = new PersIssueCard();
                person = pinPersonMap.get(pin);
                tempissueCard.setPin(person
                        .getPin());
                tempissueCard.setName(person
                        .getName());
                tempissueCard.setLastName(person
                        .getLastName());
                tempissueCard.setCardNo(cardList.get(pin));
                tempissueCard.setCardState(PersConstUtil.CARD_VALID);
                tempissueCard.setIssueTime(new Timestamp(new Date().getTime()));
                tempissueCard.setChangeTime(new Timestamp(new Date().getTime()));
                issueCardData.add(tempissueCard);
            }
            persIssueCardBiz.save(issueCardData);
        }

        // Starts with '-1' so the quoted list is never empty; temp pins 7 and 8 give
        // "'-1','7','8'".
        String pinStr = "'-1'";

        String supportLetter = PropertiesUtil
                .getValue("pers.pinSupportLetter");
        if ("false".equals(supportLetter)) {
            for (String pin : tempPinList.keySet()) {
                pinStr += ",'" + tempPinList.get(pin) + "'";
            }
        } else {
            for (String pin : tempPinList.keySet()) {
                pinStr += ",'" + tempPinList.get(pin) + "'";
            }
        }

        // 初始化人员工号-反写人员PIN
        insertPersonForChildTable(pinStr, null);

        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (PersPerson updatePerson : updatePersonData) {
            // 修改部分值
            PersPerson person = findUniqueByProperty("pin",
                    updatePerson.getPin());
            person.setGender(updatePerson.getGender());
            person.setEmail(updatePerson.getEmail());
            person.setCreateTime(updatePerson.getCreateTime());
            person.setChangeTime(updatePerson.getChangeTime());
            person.setPersonPwd(updatePerson.getPersonPwd());
            person.setMobilePhone(updatePerson.getMobilePhone());
            person.setName(updatePerson.getName());
            person.setLastName(updatePerson.getLastName());
            person.setCreateOperator(updatePerson.getCreateOperator());
            person.setDept(updatePerson.getDept());
            person.setBirthday(updatePerson.getBirthday());
            // 保存证件信息
            if (updatePerson.getCertificateList().size() > 0) {
                List<PersCertificate> certificateList = person.getCertificateList();
                PersCertificate tempCertificate = new PersCertificate();
                PersCertificate certificate = updatePerson.getCertificateList().get(0);
                if (certificateList.size() > 0) {
                    tempCertificate = certificateList.get(0);
                } else {
                    certificateList.add(tempCertificate);
                }
                tempCertificate.setCertNumber(certificate.getCertNumber());
                tempCertificate.setCertType(certificate.getCertType());
                // Imported certificates are stored with status 0.
                tempCertificate.setCertStatus((short) 0);
                tempCertificate.setPerson(person);
            }
            // merge writes the changed fields of the loaded person back.
            merge(person);

            paramMap.clear();
            paramMap.put("id", person.getId());
        }
    }

    // 存在异常人员数据时返回false
    @Override
    public boolean isException() {
        // Returns false when the DAO reports any person exception row, and true when there are
        // none.
        List<?> exceptList = dao.getPersonException();
        if (exceptList.size() > 0) {
            return false;
        }
        return true;
    }

    // 根据pin获取人员信息
    @Override
    public PersPerson getPersonByPin(String pin) {
        // Unlike getPersPersonByPin, this lookup ignores status.
        return dao.findUniqueBy("pin", pin);
    }

    @Override
    public List<PersPerson> getVisPersonByDeptAndCode(Integer deptIdInt,
                                                      String deptCode) {
        return dao.getVisPersonByDeptAndCode(deptIdInt, deptCode);
    }

    @Override
    public List<PersPerson> getVisPersonByDeptAndPinOrName(String deptName,
                                                           String deptCode, String pinOrName) {
        // With a blank pin-or-name term, the lookup falls back to department name and code alone.
        if (StringUtils.isNotBlank(pinOrName)) {
            return dao.getVisPersonByDeptAndPinOrName(deptName, deptCode,
                    pinOrName);
        }
        return dao.getVisPersonByDeptNameAndCode(deptName, deptCode);
    }

    @Override
    public List<PersPerson> getVisPersonByCode(String deptCode) {
        return dao.getVisPersonByCode(deptCode);
    }

    @Override
    public void checkPinLetters(String pinSupportLetter) {
        // A blank setting skips both checks.
        if (StringUtils.isNotBlank(pinSupportLetter)) {
            // Any value that parses as true enables letters in pins, which is refused while a
            // pull-type device exists.
            if (Boolean.parseBoolean(pinSupportLetter)) {
                if (hasPullDev()) {
                    throw new ZKBusinessException(PageUtil.i18n("${pers_param_noSupportPinLetter}"));
                }
            } else {
                // Any other value disables letters, which is refused while any person or temp
                // person already has a pin with letters.
                int personCount = dao.checkPinIsExistLetters();
                int tempCount = persTempPersonBiz.checkPinIsExistLetters();
                if(personCount > 0 || tempCount > 0){
                    throw new ZKBusinessException(PageUtil.i18n("${pers_param_donotChangePin}"));
                }
            }
        }
    }

    @Override
    public void checkMaxPinLenthWithDev(Integer pinLen) {
        // A length of 10 or more is refused only when a pull-type device exists;
        // DEFAULT_PIN_LENGTH fills both placeholders of the message.
        if (pinLen > DEFAULT_PIN_LENGTH && hasPullDev()) {
            throw new ZKBusinessException(String.format(PageUtil.i18n("${pers_param_pinBeyondDevLength}"),DEFAULT_PIN_LENGTH,DEFAULT_PIN_LENGTH));
        }
    }

    @Override
    public List<String> getPersonIdsByCardState() {
        return dao.getPersonIdsByCardState();
    }

    @Override
    public Integer getCountByPersonIdAndPwd(String personId, String personPwd) {
        return dao.getCountByPersonIdAndPwd(personId, personPwd);
    }

    @Override
    public Integer getCountByPersonPwd(String personPwd) {
        return dao.getCountByPersonPwd(personPwd);
    }

    @Override
    public List<PersPerson> getPersonByPinAndStatus(String pin) {
        return dao.getPersonByPinAndStatus(pin);
    }

    @Override
    public List<String> getPersonPwdList() {
        return dao.getPersonPwdList();
    }

    @Override
    public List<?> getAllPerson() {
        return dao.getAllPerson();
    }

    @Override
    public List<Integer> getPersonIdByPin(String pin) {
        return dao.getPersonIdByPin(pin);
    }

    // 根据部门id获取该部门和下级部门的人员个数
    @Override
    public int getPersPersonCountByDeptId(int deptId) {
        // Counts persons in the department itself or in departments whose parent is that
        // department, so only one level of children is included.
        String hql = "select count(*) from PersPerson p join p.dept pd where pd.id=%s or pd.id in(select id from p.dept where parentDept.id=%s)";
        return dao.countByHql(String.format(hql, deptId, deptId));
    }

    @Override
    public void batchUpdatePersonDepart(Integer departId, String[] personIds, String changeReason, String flag) {
        // The department is loaded once and shared by every person in the batch.
        PersDepartment dept = persDepartmentBiz.get(departId);

        for (String id : personIds) {
            PersPerson tempPerson = dao.get(Integer.parseInt(id));
            tempPerson.setDept(dept);
            dao.save(tempPerson);

            // Each move writes a change record with the reason and current time, so a batch of n
            // persons adds n records.
            PersPersonChange persPersonChange = new PersPersonChange();
            persPersonChange.setDept(dept);
            persPersonChange.setPerson(tempPerson);
            persPersonChange.setChangeDate(new Timestamp(System
                    .currentTimeMillis()));
            persPersonChange.setChangeReason(changeReason);
            persPersonChangeBiz.save(persPersonChange);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("person", tempPerson);
            params.put("depart", dept);
            // Other modules are told once per person, with the person, the new department and the
            // caller's changeLevel flag.
            params.put("changeLevel", flag);
            persPersonInnerInvoke
                    .operaPersonInfo("updatePersonDepart", params);
        }
    }

    @Override
    public void batchUpdatePosition(Integer positionId, String[] personIds,
                                    String changeReason) {
        // Sets the position and saves each person; no change record is written and no other module
        // is told.
        PersPosition position = persPositionBiz.get(positionId);
        for (String id : personIds) {
            PersPerson tempPerson = dao.get(Integer.parseInt(id));
            tempPerson.setPosition(position);
            dao.save(tempPerson);
        }
    }

    @Override
    public Integer getCountByVisPinAndPwd(String visPin, String personPwd) {
        return dao.getCountByVisPinAndPwd(visPin, personPwd);
    }

    @Override
    public Map<String, Integer> importPersonData(Map<String, PersDepartment> persdepartMap, Collection<String> pins, Collection<PersPersonBean> values, boolean isUpdate) {
        Map<String, Integer> rsMap = new HashMap<String, Integer>();
        PersPerson tempPerson = null;
        List<PersPerson> persPersons = new ArrayList();
        //新增的人员数
        int addCount = 0;
        //更新的人员数
        int updateCount = 0;
        // Existing persons are loaded in one query and keyed by pin, so each bean is matched
        // without its own query.
        Map<String, PersPerson> persPersonMap = getAllPerspersonByPin(pins);
        Set<PersCard> temPersCards = null;
        PersAttributeExt attributeExt = null;
        Map<String, Set<PersCard>> tempCardMap = new HashMap<String, Set<PersCard>>();
        PersDepartment tempDepartment = null;
        Set<String> updatePins = new HashSet<String>();
        Map<String, String> carPlatenMap = new HashMap<String, String>();
        for (PersPersonBean persPersonBean : values) {
        	// Car plates are collected by pin for the notification; the entity's own plate is
        	// cleared further down.
        	if(Validator.isNotNull(persPersonBean.getCarPlate())){
        		carPlatenMap.put(persPersonBean.getPin(), persPersonBean.getCarPlate());
        	}
            tempPerson = persPersonMap.get(persPersonBean.getPin());
            // A pin with no stored person creates a new one with createTime and an empty extension
            // row, and counts as added.
            if (null == tempPerson) {
                tempPerson = new PersPerson();
                //设置创建人员的时间
                tempPerson.setCreateTime(new Date());
                addCount++;
                attributeExt = new PersAttributeExt();
                attributeExt.setPerson(tempPerson);
                tempPerson.setAttributeExt(attributeExt);
            } else {
                // Existing pins go into updatePins whether or not they are updated, so the
                // notification lists them either way.
                updatePins.add(persPersonBean.getPin());
                // 如果允许更新已有人员，则把导入的数据作为人员新的数据，否则跳过
                if(isUpdate == true){
                	   updateCount++;
                       temPersCards = tempPerson.getPersCardSet();
                       if (Validator.isNotNull(temPersCards)) {
                           tempCardMap.put(persPersonBean.getPin(), temPersCards);
                       }
                       attributeExt = tempPerson.getAttributeExt();
                       if (attributeExt == null) {
                           attributeExt = new PersAttributeExt();
                           attributeExt.setPerson(tempPerson);
                           tempPerson.setAttributeExt(attributeExt);
                       }
                }else{
                	continue;
                }
            }

            persPersonBean.setPersonInfo(tempPerson);
            //对应导入部门
            tempDepartment = persdepartMap.get(persPersonBean.getDeptCode());
           
            // An unknown department code puts the person in a department object built with id 1.
            if (null == tempDepartment) {
                tempDepartment = new PersDepartment(1);
            }
            tempPerson.setDept(tempDepartment);

            // 通用没有处理的参数，放到人员实体中
            tempPerson.getTempMap().put("mainCard", persPersonBean.getCardNo());
            tempPerson.getTempMap().put("supplyCards",
                    persPersonBean.getSupplyCards());
            tempPerson.getTempMap().put("certNumber",
                    persPersonBean.getCertNumber());
            tempPerson.getTempMap().put("certType",
                    persPersonBean.getCertType());

            // 设置修改时间
            tempPerson.setChangeTime(new java.util.Date());
            //导入车牌改变原有车牌字段
            tempPerson.setCarPlate(null);

            //更新属性
            if (persPersonBean.getAttrMap()!= null) {
                for (Map.Entry<String, String> entry : persPersonBean.getAttrMap().entrySet()) {
                    // 与导入的字段名匹配，得到与其关联的导入文件中各字段属性的值，放入personinfo对象中
                    try {
                        // Attribute keys are split on the first dot, with the part after it used
                        // as the field name; "ext.attrValue5" sets attrValue5, while a key without
                        // a dot is ignored.
                        String keys[] = entry.getKey().split("\\.");
                        if (keys.length > 1) {
                            Field field = attributeExt.getClass().getDeclaredField(keys[1]);
                            field.setAccessible(true);
                            field.set(attributeExt, entry.getValue());
                        }
                    } catch (Exception e) {
                    	// A key that names no field is logged and skipped, and the rest of the
                    	// import goes on.
                    	logger.error(e);
                    }
                }

            }
            persPersons.add(tempPerson);

        }

        // 添加或更新数据到数据库
        this.save(persPersons);
        //删除当前批量人员现有证件（如存在）
        List<String> savedPins = new ArrayList<String>(pins);
        if(!isUpdate){
        	savedPins.removeAll(updatePins);
        }
        if(savedPins.size() > 0){
        	persCertificateBiz.deleteCertificateByPins(savedPins);
        }
        //创建卡的数据
        for (PersPerson persPerson : persPersons) {
            // 保存证件信息
            persCertificateBiz.updatePersonCertificate(persPerson, (String) persPerson
                    .getTempMap().get("certNumber"), (String) persPerson
                    .getTempMap().get("certType"));
            persCardBiz.importCardInfo(persPerson, tempCardMap, (String) persPerson
                    .getTempMap().get("mainCard"), (String) persPerson
                    .getTempMap().get("supplyCards"));
        }
        // 触发人员更改事件
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("persons", persPersons);
        params.put("updatePins", updatePins);
        params.put("carPlatenMap", carPlatenMap);
        // Other modules get the saved persons, the existing pins and the plates, in one call after
        // all local writes.
        persPersonInnerInvoke.operaPersonInfo("importPersonData", params);
        // Returns counts of added and updated persons; skipped existing persons appear in neither
        // count.
        rsMap.put("add", addCount);
        rsMap.put("update", updateCount);
        return rsMap;
    }


    private Map<String, PersPerson> getAllPerspersonByPin(
            Collection<String> pins) {
        // Pins with no stored person are simply absent from the returned map.
        List<PersPerson> persons = dao.findIn("pin", pins);
        Map<String, PersPerson> persMap = new HashMap<String, PersPerson>();
        for(PersPerson persPerson : persons){
            persMap.put(persPerson.getPin(), persPerson);
        }
        return persMap;
    }

    @Override
    public List<String> getForcePwdList(){
        // Returns null rather than an empty list when the optional provider is absent.
        if (null != persForAccInnerInvoke) {
            return persForAccInnerInvoke.getForcePwds();
        }
        return null;
    }

    @Override
    public Map<String, Integer> getPersonCardStatistics() {
        Map<String, Integer> map = new HashMap<String,Integer>();
        // Values are turned into text and parsed back, which accepts either Long or Integer from
        // the count helpers.
        int total = Integer.valueOf(getPersonCount()+"");
        int hasCardTotal = Integer.valueOf(getPersonHasCardCount()+"");
        map.put("total", total);
        map.put("hasCardTotal", hasCardTotal);
        // Persons without a card are derived as the difference; a total of 100 with 60 card
        // holders gives 40.
        map.put("noCardTotal", total-hasCardTotal);
        return map;
    }

    private Object getPersonHasCardCount() {
        // Native SQL counting distinct employees who hold at least one card whose state is not
        // invalid.
        List<?> list = dao.findBySQL("select count(DISTINCT(person_id)) from pers_card p where person_id in(select id from pers_person where person_type=?) and p.card_state<>?", PersConstUtil.PERSON_TYPE_EMPLOYEE,PersConstUtil.CARD_INVALID);
        return Validator.isNotNull(list) & list.get(0) != null ? list.get(0) : 0;
    }

    @Override
    public Map<String, Integer> getBiotemplateCountStatices() {
        Map<String,Integer> map = new HashMap<String,Integer>();
        // Fingerprint and vein values come from the template query's aggregate, while face counts
        // persons, matching the dashboard values.
        int fpCount = Integer.valueOf(getFpCount() + "");
        int fvCount = Integer.valueOf(getFvCount() + "");
        int faceCount = Integer.valueOf(getFaceCount() + "");
        map.put("fpCount", fpCount);
        map.put("fvCount", fvCount);
        map.put("faceCount", faceCount);
        return map;
    }

    @Override
    public int getMaxPinLenth() {
        return dao.getMaxPinLenth();
    }

    private boolean hasPullDev() {
        boolean hasPullDev = false;
        // The acc module is asked first through its device service, looked up by bean name; the
        // ele module is asked only if acc found no pull device.
        if (AuthOperateUtil.isExistInSystemModule("acc") && !hasPullDev) {
            hasPullDev = (Boolean) InvokeUtil.invokeObjMethod("accDeviceBiz",
                    "hasPullDevice", null, null, true);
        }
        if(AuthOperateUtil.isExistInSystemModule("ele") && !hasPullDev){
            hasPullDev = (Boolean) InvokeUtil.invokeObjMethod("eleDeviceBiz",
                    "hasPullDevice", null, null, true);
        }
        return hasPullDev;
    }

    @Override
    public List<PersPerson> getHotelPersonByPinAndName(String pin, String name,
                                                       int pageNo, int pageSize) {
        return dao.getHotelPersonByPinAndName(pin, name, pageNo,
                pageSize);
    }

    @Override
    public Integer getIdCountByPersonType(short personType) {
        return dao.getIdCountByPersonType(personType);
    }

    @Override
    public Map<String, Map<Integer, String>> getPersonLevelByDeptId(
            String deptId) {
        Map<Integer, String> accLevelDeptMap = new HashMap<Integer, String>();
        Map<Integer, String> eleLevelDeptMap = new HashMap<Integer, String>();
        Map<String, Map<Integer, String>> allLevelMap = new HashMap<String, Map<Integer, String>>();

        // Keys "acc" and "ele" are present only when their module is installed, so with neither
        // installed the result map is empty.
        if (AuthOperateUtil.isExistInSystemModule("acc")) {
            accLevelDeptMap = (Map<Integer, String>) InvokeUtil
                    .invokeObjMethod("accLevelDeptBiz", "getLevelListByDept",
                            new Class[]{String.class},
                            new Object[]{deptId}, true);
			allLevelMap.put("acc",accLevelDeptMap);

        }

        if (AuthOperateUtil.isExistInSystemModule("ele")) {
            eleLevelDeptMap = (Map<Integer, String>) InvokeUtil
                    .invokeObjMethod("eleLevelDeptBiz", "getLevelListByDept",
                            new Class[]{String.class},
                            new Object[]{deptId}, true);
			allLevelMap.put("ele",eleLevelDeptMap);
        }

        return allLevelMap;
    }

    @Override
    public void checkPinIncrement(String pinSupportIncrement) {
        // A non-blank setting is refused while any person pin contains letters; a blank setting
        // skips the check.
        if (StringUtils.isNotBlank(pinSupportIncrement)) {
            int personCount = dao.checkPinIsExistLetters();
            if (personCount > 0) {
                throw new ZKBusinessException(PageUtil.i18n("${pers_param_donotChangePin}"));
            }
        }
    }

    @Override
    public void downLoadPersonPhoto(String tempPath, File tempFolder,
                                    File tempFile, HttpServletRequest request, HttpServletResponse response) {
        try {
            // Sends every file in tempFolder to the response through BaseFileUtil.downLoadFiles.
            BaseFileUtil.downLoadFiles(tempPath, tempFolder.listFiles(), request, response);
        } catch (Exception e) {
            logger.error(e);
        } finally {
            // Clean-up runs whether or not the download worked: the temp file, then the folder's
            // direct files, then the folder.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (tempFolder.isDirectory()) {
                for (File f : tempFolder.listFiles()) {
                    f.delete();
                }
                tempFolder.delete();
            }
        }
    }

    private void updateIdentityCardInfo(PersIdentityCardInfo identityCardInfo, PersPerson person, Map<String, Object> paramMap, Map<String, String> attrMap) {
        try {
            // Dates from the reader may use dots, which are turned into dashes first, so
            // "2015.03.01" parses as yyyy-MM-dd.
            Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(paramMap.get("startDate").toString().replace(".", "-"));
	    	// An end date containing 长期 is left unset, and only other values are parsed into
	    	// endDate.
	    	if (!paramMap.get("endDate").toString().contains("长期")) {
                Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(paramMap.get("endDate").toString().replace(".", "-"));
                identityCardInfo.setEndDate(endDate);
            }
            identityCardInfo.setName(person.getName());
            identityCardInfo.setGender(person.getGender());
            identityCardInfo.setBirthday(person.getBirthday());
            identityCardInfo.setIdCard(person.getIdCard());
            identityCardInfo.setPhysicalNo(person.getIdCardPhysicalNo());
            identityCardInfo.setIssuedOrgan(paramMap.get("issuedOrgan").toString());
            identityCardInfo.setStartDate(startDate);
			// Nation and address come from attribute entries a2 and a12, not from person fields.
			identityCardInfo.setNation(attrMap.get("a2"));
			identityCardInfo.setAddress(attrMap.get("a12"));
            identityCardInfo.setPhotoPath(person.getPhotoPath());
            // merge inserts a new record or updates the existing one found by ID number.
            persIdentityCardInfoBiz.merge(identityCardInfo);
        } catch (ParseException e) {
            logger.error("exception",e);
            // A date that cannot be parsed is logged and rethrown unchecked, which stops the
            // surrounding editPerson call.
            throw new  RuntimeException(e);
        }
    }

    @Override
    public Integer getPinCountByPinList(List<String> pinList) {
        return dao.getPinCountByPinList(pinList);
    }

    @Override
    public List<String> getPinListByPinList(List<String> pinList) {
        return dao.getPinListByPinList(pinList);
    }

    @Override
    public List<PersPerson> getPersonsByPwdAndPin(String pwd, String pin) {
        return dao.getPersonsByPwdAndPin(pwd,pin);
    }

    @Override
    public List<Object> getMaxPin() {
        return dao.getMaxPin();
    }

}
