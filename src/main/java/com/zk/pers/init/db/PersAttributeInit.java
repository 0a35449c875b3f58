/*
 * Supplies default custom person attributes for database seeding, run at init order 23. On a fresh
 * install it builds a list that depends on the install language: zh_CN gets twelve attributes,
 * four of them select lists (nation, employee type, job title, political status), and every other
 * language gets ten, with only employee type and hire type as selects. An entry is dropped when a
 * row already exists under the id equal to its list position. On an upgrade, or when the flag is
 * not exactly "false", an empty list is returned.
 */
package com.zk.pers.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.entity.PersAttribute;

import java.util.ArrayList;
import java.util.List;

public class PersAttributeInit implements InitDBDataRunnable {

    @Override
    public List<?> getInitDBData() {
        List<PersAttribute> persAttributeList = new ArrayList<PersAttribute>();
        
        // A missing property (null) or any value other than "false" counts as an upgrade and skips
        // all seeding.
        if ("false".equals(PropertiesUtil.getValue("system.isUpgrade"))) {
            String installLanguage = EnvironmentUtil.getInstallLanguage();
            List<PersAttribute> tempPersAttributeList = new ArrayList<PersAttribute>();
            // Case-sensitive match: only exactly "zh_CN" takes this branch, and a value such as
            // "zh_cn" gets the generic set.
            if (installLanguage.equals("zh_CN")) {
                // Select options are stored as one semicolon-separated string and passed as the
                // attribute's option values.
                String tempNation = "汉族;蒙古族;回族;藏族;维吾尔族;苗族;彝族;壮族;布依族;朝鲜族;满族;侗族;瑶族;白族;土家族;哈尼族;哈萨克族;傣族;黎族;傈僳族;佤族;畲族;高山族;拉祜族;水族;东乡族;纳西族;景颇族;柯尔克孜族;土族;达斡尔族;仫佬族;羌族;布朗族;撒拉族;毛南族;仡佬族;锡伯族;阿昌族;普米族;塔吉克族;怒族;乌孜别克族;俄罗斯族;鄂温克族;德昂族;保安族;裕固族;京族;塔塔尔族;独龙族;鄂伦春族;赫哲族;门巴族;珞巴族;基诺族;穿青人族";
                String tempEmployType="正式员工;试用员工";
                String tempJobTitle="教授;副教授;讲师;助教;高级讲师;助理讲师;教员;研究员;副研究员;助理研究员;研究实习员;高级实验师;实验师;助理实验师;实验员;高级工程师;工程师;助理工程师;技术员;高级农艺师;农艺师;助理农艺师;农业技术员;高级兽医师;兽医师;助理兽医师;兽医技术员;高级畜牧师;畜牧师;助理畜牧师;畜牧技术员;高级经济师;经济师;助理经济师;经济员;高级会计师;会计师;助理会计师;会计员;高级统计师;统计师;助理统计师;统计员;编审;副编审;编辑;助理编辑;技术编辑;助理技术编辑;技术设计员;研究馆员;副研究馆员;馆员;助理馆员;管理员;主任医师;副主任医师;主治医师;医师;医士;主任药师;副主任药师;主管药师;药师;药士;主任护师;副主任护师;主管护师;护师;护士;主任技师;副主任技师;主管技师;技师;技士;博士后;博士生;硕士生";
                String tempPoliticalAffiliation="党员;团员;群众";
                // The labels are resolved through PageUtil.i18n once, at init time, so the stored
                // options are fixed in the language active during installation.
                String tempHireType = PageUtil.i18n("${pers_attr_inContract}") + ";" + PageUtil.i18n("${pers_attr_outContract}");
                
                tempPersAttributeList.add(new PersAttribute("street", "text", null, "init", 5, 1, (short)0, 1));
                tempPersAttributeList.add(new PersAttribute("nation", "select", tempNation, "init", 5, 2, (short)0, 2));
                tempPersAttributeList.add(new PersAttribute("emp_type", "select", tempEmployType, "init", 3, 1, (short)0, 3));
                tempPersAttributeList.add(new PersAttribute("office_address", "text", null, "init", 8, 2, (short)0, 4));
                tempPersAttributeList.add(new PersAttribute("office_phone", "text", null, "init", 8, 1, (short)0, 5));
                tempPersAttributeList.add(new PersAttribute("home_phone", "text", null, "init", 7, 1, (short)0, 6));
                tempPersAttributeList.add(new PersAttribute("job_title", "select", tempJobTitle, "init", 4, 1, (short)0, 7));
                tempPersAttributeList.add(new PersAttribute("birthplace", "text", null, "init", 6, 1, (short)0, 8));
                tempPersAttributeList.add(new PersAttribute("polit_status", "select", tempPoliticalAffiliation, "init", 4, 2, (short)0, 9));
                tempPersAttributeList.add(new PersAttribute("country", "text", null, "init", 6, 2, (short)0, 10));
                tempPersAttributeList.add(new PersAttribute("hire_type", "select", tempHireType, "init", 3, 2, (short)0, 11));
                tempPersAttributeList.add(new PersAttribute("home_address", "text", null, "init", 7, 2, (short)0, 12));
            }else{
                String tempEmployType = PageUtil.i18n("${pers_person_officialStaff}") + ";" + PageUtil.i18n("${pers_person_probationStaff}");
                String tempHireType = PageUtil.i18n("${pers_attr_inContract}") + ";" + PageUtil.i18n("${pers_attr_outContract}");
                
                // In this branch the last constructor argument runs 1, 2, 3, 5, 7 and onward,
                // skipping 4 and 6, so from the fourth entry on it no longer equals the list
                // position.
                tempPersAttributeList.add(new PersAttribute("emp_type", "select", tempEmployType, "init", 3, 1, (short)0, 1));
                tempPersAttributeList.add(new PersAttribute("hire_type", "select", tempHireType, "init", 3, 2, (short)0, 2));
                tempPersAttributeList.add(new PersAttribute("job_title", "text", null, "init", 4, 1, (short)0, 3));
                tempPersAttributeList.add(new PersAttribute("street", "text", null, "init", 4, 2, (short)0, 5));
                tempPersAttributeList.add(new PersAttribute("birthplace", "text", null, "init", 5, 1, (short)0, 7));
                tempPersAttributeList.add(new PersAttribute("country", "text", null, "init", 5, 2, (short)0, 8));
                tempPersAttributeList.add(new PersAttribute("home_phone", "text", null, "init", 6, 1, (short)0, 9));
                tempPersAttributeList.add(new PersAttribute("home_address", "text", null, "init", 6, 2, (short)0, 10));
                tempPersAttributeList.add(new PersAttribute("office_phone", "text", null, "init", 7, 1, (short)0, 11));
                tempPersAttributeList.add(new PersAttribute("office_address", "text", null, "init", 7, 2, (short)0, 12));
            }
            IPersAttributeBiz attributeBiz = ApplicationContextUtil.getBean(IPersAttributeBiz.class);
            // The existence check uses list position i+1 as the id, not any value of the attribute
            // itself. For example, if rows 1 to 3 exist, the first three list entries are dropped
            // whatever those rows hold; in the generic branch, street is the fourth entry and is
            // checked against id 4.
            for (int i = 0; i < tempPersAttributeList.size(); i++) {
                if (attributeBiz.get(i+1) == null) {
                    persAttributeList.add(tempPersAttributeList.get(i));
                }
            }
        }
        return persAttributeList;
    }

    @Override
    public int getInitOrder() {
        // Runs after the departments seeding (order 21) and before the biometric template pass
        // (order 24).
        return 23;
    }

}
