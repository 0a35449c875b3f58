/*
 * Holds static helpers for the person module. The helpers render list cells (gender, extended
 * attribute headers, card numbers, biometric counts, photos) and validate imported person, card
 * and template data, returning a localised message on the first failure. They also split id lists
 * into batched SQL fragments and manage photo and cropped-face files under the web root.
 * Validators chain: checkData calls checkPin and then checkCardNo once per card. State is shared
 * through two static fields: a database helper looked up from the Spring context when the class
 * loads, and a cached result from the one-time native face-crop initialisation.
 */
package com.zk.pers.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zk.common.biz.BaseBiz;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.B64;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.FileUtil;
import com.zk.common.util.MD5;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PinyinUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.impl.PersAttributeBiz;
import com.zk.pers.biz.impl.PersBioTemplateBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.quanetia.biometric.ZKCropFace;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PersPersonUtil {
    private static Logger logger = Logger.getLogger(PersPersonUtil.class);
    /**
     * Resolved from the Spring context during class initialisation, so the class can only be
     * loaded after that context exists.
     */
    private static IBaseBiz baseBiz = (BaseBiz) ApplicationContextUtil.getContext().getBean("baseBiz");
    /**
     * Selector values for the type argument of dateToLong; any other type makes it read a time
     * part as well.
     */
    public static String START_DATE = "start";
    public static String END_DATE = "end";

    /**
     * Negative means the native face-crop engine is not yet initialised (or failed);
     * cropFacePicture retries initialisation on every call while it stays negative.
     */
    private static int initResult = -1;

    /**
     * Maps the stored code "M" or "F" to a label placeholder; any other value, null included,
     * shows "----".
     */
    public String convertGenderValue(Object value, HttpServletRequest request) {
        if ("M".equals(value)) {
            return "${pers_person_male}";
        } else if ("F".equals(value)) {
            return "${pers_person_female}";
        }
        return "----";
    }

    /**
     * Builds one column definition per attribute flagged showTable. The name is a property path
     * such as attrMap.attrValue3 for filed index 3. Built-in attributes (sqlStr "init") get a
     * localised label from pers_attr_<name>; custom ones show their raw name.
     */
    public List<Map<String, String>> getExtendHeader(Object value, HttpServletRequest request) {
        List<Map<String, String>> list = Lists.newArrayList();
        IPersAttributeBiz persAttributeBiz = (PersAttributeBiz) ApplicationContextUtil.getContext()
                .getBean("persAttributeBiz");
        List<PersAttribute> persAttrs = persAttributeBiz.findBy("showTable", true);
        for (PersAttribute persAttr : persAttrs) {
            Map<String, String> field = Maps.newHashMap();
            field.put("name", "attrMap.attrValue" + persAttr.getFiledIndex());
            if ("init".equals(persAttr.getSqlStr())) {
                field.put("label", PageUtil.i18n("${pers_attr_" + persAttr.getAttrName() + "}"));
            } else {
                field.put("label", persAttr.getAttrName());
            }
            list.add(field);
        }
        return list;
    }

    /**
     * Cards with state 1 or 6 are fetched in cardType order and joined with CARD_SPLIT; the final
     * character is then cut off, and an empty string is returned when no card matches.
     */
    public static String getCardNo(Object value, HttpServletRequest request) throws Exception {
        String object = "1,6";
        String hql = "select cardNo,cardState from PersCard where person.id='%s' and cardState in(%s) order by cardType asc";
        // 转义单引号，防止拼接的查询语句被注入
        String personId = String.valueOf(value).replace("'", "''");
        List<Object[]> cardList = baseBiz.find(String.format(hql, personId, object));
        StringBuffer cardStr = new StringBuffer();
        for (Object[] card : cardList) {
            cardStr.append(card[0] + PersConstUtil.CARD_SPLIT);
        }
        return cardStr.length() > 0 ? cardStr.toString().substring(0, cardStr.length() - 1) : "";
    }

    /**
     * Hashes the stored photo file, resolved against the servlet web root after cutting any query
     * suffix. It returns "" when the file is missing, the id is not an integer, or any lookup
     * fails, logging the error in the last two cases.
     */
    public static String getPhotoMD5Code(Object id, HttpServletRequest request) {
        try {
            PersPerson person = (PersPerson) baseBiz.get(PersPerson.class, Integer.parseInt(id.toString()));
            String basePath = request.getSession().getServletContext().getRealPath("/");
            String photoPath = String.valueOf(person.getPhotoPath()).split("\\?")[0];
            File photo = new File(basePath, photoPath);
            if (photo.exists()) {
                return MD5.getFileMD5String(photo);
            }
        } catch (NumberFormatException e) {
            logger.error("", e);
        } catch (Exception e) {
            logger.error("", e);
        }
        return "";
    }

    /**
     * Pre-order walk that appends ",<id>" for every department in the subtree whose status is
     * normal. The children of a skipped department are still visited, and the result begins with a
     * comma whenever any id was appended.
     */
    public static StringBuffer getAllChildDepts(StringBuffer deptIds, PersDepartment dept) {
        if (dept.getStatus() == PersConstUtil.DEPT_NORMAL) {
            deptIds.append("," + dept.getId());
        }
        List<PersDepartment> childDepts = dept.getChildDeptList();
        // 该部门已有孩子
        if (childDepts.size() > 0) {
            for (PersDepartment persDepartment : childDepts) {
                getAllChildDepts(deptIds, persDepartment);
            }
        }
        return deptIds;
    }

    /**
     * 根据时间转成时间秒数
     *
     * @return
     */
    public static String dateToLong(String date, String type) {
        String retDate = "";
        if (Validator.isNotNull(date)) {
            int year = Integer.parseInt(date.split(" ")[0].split("-")[0]);
            int month = Integer.parseInt(date.split(" ")[0].split("-")[1]);
            int day = Integer.parseInt(date.split(" ")[0].split("-")[2]);

            if (START_DATE.equals(type)) {
                retDate = (((year - 1900 - 100) * 12 * 31) + ((month - 1) * 31) + (day - 1)) * 24 * 60 * 60 + "";
            } else if (END_DATE.equals(type)) {
                retDate = (((year - 1900 - 100) * 12 * 31) + ((month - 1) * 31) + (day - 1)) * 24 * 60 * 60 + 24 * 60 * 60 - 60
                        + 59 + "";
            } else {
                int hour = Integer.parseInt(date.split(" ")[1].split(":")[0]);
                int minute = Integer.parseInt(date.split(" ")[1].split(":")[1]);
                int second = Integer.parseInt(date.split(" ")[1].split(":")[2]);
                retDate = (((year - 1900 - 100) * 12 * 31) + ((month - 1) * 31) + (day - 1)) * 24 * 60 * 60
                        + ((hour * 60 + minute) * 60 + second) + "";
            }
        }
        return retDate;
    }

    /**
     * 列表展现指纹、人脸、指静脉、掌纹、比对照片图标的实现
     *
     * @param value
     * @return
     * @throws Exception
     */
    public static String getBioTemplateCount(Object[] value) throws Exception {
        IPersBioTemplateBiz persBioTemplateBiz = (PersBioTemplateBiz) ApplicationContextUtil.getContext().getBean(
                "persBioTemplateBiz");

        Object[] obj = persBioTemplateBiz.getAllBioTemplateCount(value[0]);

        return new StringBuilder()
                .append("<span style=\"display:block; width:100%\" onmousemove=\"imgMouseMove(event,'')\">")
                .append("<span style=\"display:inline-block; margin-left: 4px\"><img src=\"pers/images/ico_fingerprint.png\" onmousemove=\"imgMouseMove(event,'${pers_person_templateCount}')\"/>")
                .append(obj[0])
                .append("</span>")
                .append("<span style=\"display:inline-block; margin-left: 4px\"><img src=\"pers/images/ico_metric.png\" onmousemove=\"imgMouseMove(event,'${pers_person_faceTemplateCount}')\"/>")
                .append(obj[1])
                .append("</span>")
                .append("<span style=\"display:inline-block; margin-left: 4px\"><img src=\"pers/images/ico_finger_vein.png\" onmousemove=\"imgMouseMove(event,'${pers_person_VeinTemplateCount}')\"/>")
                .append(obj[2])
                .append("</span>")
                .append("<span style=\"display:inline-block; margin-left: 4px\"><img src=\"pers/images/ico_palm.png\" onmousemove=\"imgMouseMove(event,'${pers_person_palmTemplateCount}')\"/>")
                .append(obj[3])
                .append("</span>")
                .append("<span style=\"display:inline-block; margin-left: 4px\"><img src=\"pers/images/ico_crop_face.png\" onmousemove=\"imgMouseMove(event,'${pers_person_biophotoCount}')\"/>")
                .append(getCropFaceCount(value[1].toString())).append("</span>")
                .append("</span>").toString();
    }

    /**
     * Returns 1 only when the pin's cropFace directory exists and lists at least one entry. A
     * blank pin gives 0 without touching the disk.
     */
    public static int getCropFaceCount(String pin) {
        if (StringUtils.isNotBlank(pin)) {
            String cropFacePath = ApplicationContextUtil.getApplication().getRealPath("/pers/photo/cropFace/" + pin);
            File file = new File(cropFacePath);
            if (file.exists() && file.listFiles().length > 0) {
                return 1;
            }
        }
        return 0;
    }

    public static void main(String[] args) {
        PageUtil.getConvertMethodValue("com.zk.pers.util.PersPersonUtil#getCardNo#(id)", null, new PersPerson(2), 0);
    }

    /**
     * Splits the list into OR-joined IN clauses of at most splitCount items. For [1,2,3], size 2
     * and column id, it yields " id in ( 1,2 ) or id in (3 )". Values are inserted unquoted. A
     * null list or a splitCount above 1000 returns "".
     */
    public static String getStrSqhByList(List<String> sqhList, int splitCount, String columnName) {
        if (splitCount > 1000) {
            return "";
        }

        StringBuffer sqh = new StringBuffer("");
        if (null != sqhList) {
            sqh.append(" ").append(columnName).append(" in ( ");
            for (int i = 0; i < sqhList.size(); i++) {
                sqh.append(sqhList.get(i) + ",");
                // A group is closed only when more items follow, so the last group is always
                // closed by the code after the loop.
                if ((i + 1) % splitCount == 0 && i + 1 < sqhList.size()) {
                    sqh.deleteCharAt(sqh.length() - 1);
                    sqh.append(" ) or ").append(columnName).append(" in (");
                }
            }
            // Removes the trailing comma. For an empty list it removes the space after "("
            // instead, giving " id in ( )".
            sqh.deleteCharAt(sqh.length() - 1);
            sqh.append(" )");
        }
        return sqh.toString();
    }

    /**
     * Entries must be bare integers. Spaces such as "1, 2", or an empty string, make
     * Integer.valueOf throw NumberFormatException.
     */
    public static List<Integer> createIdsByStrIds(String ids) {
        List<String> personIds = Arrays.asList(ids.split(","));
        List<Integer> intIds = new ArrayList<Integer>();
        for (String id : personIds) {
            intIds.add(Integer.valueOf(id));
        }
        return intIds;
    }

    public static List<Integer> stringToList(String idString) {
        String[] idArray = idString.split(",");
        return toList(idArray);
    }

    /**
     * Same parsing rule as createIdsByStrIds; any non-integer element aborts the whole conversion
     * with NumberFormatException.
     */
    public static List<Integer> toList(String[] idArray) {
        List<Integer> idList = new ArrayList<Integer>();

        for (String id : idArray) {
            idList.add(Integer.parseInt(id));
        }

        return idList;
    }

    /**
     * 按每800个为一组拼接personId或者CardNo
     *
     * @param personPropertyList
     * @param split
     * @return List<String>
     */
    public static List<String> getPersonPropertyList(List<?> personPropertyList, String... split) {
        String strSplit = "";
        if (Validator.isNotNull(split)) {
            strSplit = split[0];
        }
        List<String> retPropertyList = new ArrayList<String>();
        StringBuffer retPropertyBuffer = new StringBuffer();
        for (int i = 0; i < personPropertyList.size(); i++) {
            String personId = personPropertyList.get(i).toString();
            if (i > 0 && i % 800 == 0) {
                retPropertyBuffer.append(strSplit).append(personId).append(strSplit).append(",");
                retPropertyList.add(retPropertyBuffer.length() > 0 ? retPropertyBuffer.substring(0,
                        retPropertyBuffer.length() - 1) : "");
                retPropertyBuffer = new StringBuffer();
            } else {
                retPropertyBuffer.append(strSplit).append(personId).append(strSplit).append(",");
            }

            // Flushes the final partial group. When the last index itself closed a group, the
            // buffer is empty and nothing extra is added.
            if (i == personPropertyList.size() - 1 && retPropertyBuffer.length() > 0) {
                retPropertyList.add(retPropertyBuffer.substring(0, retPropertyBuffer.length() - 1));
            }
        }
        return retPropertyList;
    }

    /**
     * <p>
     * 功能描述：按每500个数为一组 拆分一个批量字符串数组
     * </p>
     *
     * @param personIds
     * @return List<String>
     */
    public static List<String> cutToArray(String personIds) {
        List<String> idsList = new ArrayList<String>();
        String[] idsArray = personIds.split(",");
        StringBuffer sb = new StringBuffer("-1");
        for (int j = 0; j < idsArray.length; j++) {
            sb.append("," + idsArray[j]);
            if ((j + 1) % 500 == 0) {
                idsList.add(sb.toString());
                sb = new StringBuffer("-1");
            }
        }
        if (sb.length() > 0) {
            idsList.add(sb.toString());
        }
        return idsList;
    }

    /**
     * <p>
     * 功能描述：按每500个数为一组 拆分 List
     * </p>
     *
     * @param ids
     * @return List<String>
     */
    public static List<String> listToStrGroup(List<Integer> ids) {
        List<String> idsList = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("-1");
        for (int j = 0; j < ids.size(); j++) {
            sb.append("," + ids.get(j));
            if ((j + 1) % 500 == 0) {
                idsList.add(sb.toString());
                sb = new StringBuffer("-1");
            }
        }
        if (sb.length() > 0) {
            idsList.add(sb.toString());
        }
        return idsList;
    }

    /**
     * <p>
     * 卡号由原进制转为指定进制
     * </p>
     *
     * @param cardNo
     * @return
     */
    public static String convertCardNo(String cardNo, int beforeRadix, int afterRadix) {
        cardNo = new BigInteger(cardNo, beforeRadix).toString(afterRadix);
        return cardNo;
    }

    /**
     * <p>
     * 获取人员名字拼音
     * </p>
     *
     * @param persName
     * @return String
     */
    public static String getPersonNameSpell(String persName) {
        String name = persName == null ? "" : persName;
        String nameSpell = "";
        if (EnvironmentUtil.getInstallLanguage().equals("zh_CN")) {
            nameSpell = PinyinUtil.converterToSpell(name);
        } else {
            nameSpell = name;
        }
        if (Validator.isNotNull(nameSpell)) {
            nameSpell = nameSpell + "," + PinyinUtil.converterToFirstSpell(name);
        }
        return nameSpell;
    }

    /**
     * 根据base64数据生成图片
     *
     * @param base64ImgData base64数据
     * @return 返回图片相对路径
     */
    public static String generateImg(String base64ImgData, String imgType) {
        if (StringUtils.isBlank(base64ImgData)) {
            return "";
        }
        String realPhotoPath = ApplicationContextUtil.getApplication().getRealPath(
                File.separator + "pers" + File.separator + "photo");
        long nowTime = System.currentTimeMillis();
        String fileName = nowTime + "." + imgType;
        File personPhotoFile = new File(new File(realPhotoPath), fileName);

        // Creates the photo directory when it is missing. Otherwise it deletes any file already
        // holding this name before the decoder writes it.
        if (!personPhotoFile.getParentFile().exists()) {
            personPhotoFile.getParentFile().mkdirs();
        } else {
            if (personPhotoFile.exists()) {
                personPhotoFile.delete();
            }
        }

        B64.GenerateImage(base64ImgData, realPhotoPath + File.separator + fileName);
        return "pers/photo/" + fileName + "?t=" + nowTime;
    }

    /**
     * 删除人员头像文件
     *
     * @param currPhotoPath 头像路径
     */
    public static void delHeadportrait(String currPhotoPath) {
        if (null == currPhotoPath)
            return;
        try {
            String path = currPhotoPath;
            if (currPhotoPath.indexOf("?t=") != -1) {
                path = currPhotoPath.split("\\?t=")[0];
            }
            if (path == null || "".equals(path) || path.equals("0")) {
                return;
            }
            String delPhotoPath = ApplicationContextUtil.getApplication().getRealPath("") + File.separator
                    + path.replace("/", File.separator);
            File oldFile = new File(delPhotoPath);
            if (oldFile.isFile() && oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {
            logger.error("delete person img error", e);
        }
    }

    /**
     * <p>
     * 删除抠图
     * </p>
     *
     * @param pin 人员编号
     */
    public static void delCropFace(String pin) {
        if (StringUtils.isNotBlank(pin)) {
            String cropFaceBase = System.getProperty("webapp.root") + "pers" + File.separator + "photo"
                    + File.separator + "cropFace";
            String cropFacePath = cropFaceBase + File.separator + pin;
            if (!isWithinDirectory(new File(cropFaceBase), new File(cropFacePath))) {
                logger.warn("invalid crop face path for pin=" + pin);
                return;
            }
            FileUtil.deleteDirectory(cropFacePath);
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. Appending the separator
     * means the base itself, and siblings such as cropFace2, are not counted as inside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            logger.error("", e);
            return false;
        }
    }

    /**
     * Looks up a public method that takes a single Map. A missing method only logs a warning. Any
     * other failure, including an exception thrown inside the invoked method, is logged and turned
     * into ZKBusinessException with code 400.
     */
    public static void invokeMethod(Object obj, String methodName, Map<String, Object> params) {
        try {
            Method method = obj.getClass().getMethod(methodName, Map.class);
            method.invoke(obj, params);
        } catch (NoSuchMethodException e) {
            logger.warn(obj.getClass().getName() + " not exsit method=" + methodName);
        } catch (Exception e) {
            logger.error(obj + "----" + methodName + "---", e);
            throw new ZKBusinessException("400", "${common_op_failed}");
        }
    }

    /**
     * 人员号为9或8开头且长度为9位的视为访客或酒店宾客，不是人员，否则视为人员
     *
     * @param pin
     * @return
     */
    public static boolean isPersonPin(String pin) {
        // 8开头的为访客标识，9开头为酒店宾客标识
        boolean isVisitor = pin.trim().length() == 9 && pin.trim().startsWith("8");
        boolean isHotel = pin.trim().length() == 9 && pin.trim().startsWith("9");
        if (isVisitor || isHotel) {
            return false;
        }
        return true;
    }

    /**
     * Runs the checks in a fixed order and returns the first localised error, or "" when
     * everything passes. Pin comes first, then name and last name, password, certificate number,
     * mobile phone, email, and finally each card.
     */
    public static String checkData(int rowIndex, PersPersonBean personBean) {
        String pin = personBean.getPin();

        String pinCheck = checkPin(pin);
        if (StringUtils.isNotBlank(pinCheck)) {
            return pinCheck;
        }

        String name = personBean.getName();
        if (StringUtils.isNotBlank(name)) {
            if (name.length() > 50) {
                return String.format(PageUtil.i18n("${pers_import_nameTooLong}"), name);
            }
            // The first name rejects both ASCII and full-width commas; the last name below rejects
            // only the ASCII one.
            if (name.contains(",") || name.contains("，")) {
                return String.format(PageUtil.i18n("${pers_person_nameNoComma}"));
            }
        }

        String lastName = personBean.getLastName();
        if (StringUtils.isNotBlank(lastName)) {
            if (lastName.length() > 50) {
                return String.format(PageUtil.i18n("${pers_import_nameTooLong}"), lastName);
            }
            if (lastName.contains(",")) {
                return String.format(PageUtil.i18n("${pers_person_nameNoComma}"));
            }
        }
        if (StringUtils.isNotBlank(personBean.getGender())) {
        }

        String personPwd = personBean.getPersonPwd();
        if (StringUtils.isNotBlank(personPwd)) {
            // The password must be digits only and at most 6 long; for example "12a" fails the
            // first test and "1234567" the second.
            Pattern pattern = Pattern.compile("[0-9]*");
            if (!pattern.matcher(personPwd).matches()) {
                return String.format(PageUtil.i18n("${pers_import_personPwdOnlyNumber}"));
            }
            if (personPwd.length() > 6) {
                return String.format(PageUtil.i18n("${pers_import_personPwdTooLong}"), personPwd);
            }
        }

        String certNumber = personBean.getCertNumber();
        String certType = personBean.getCertType();
        // For every certificate type except "8", the number must be 1 to 20 letters or digits.
        // Type "8" also allows underscores and hyphens, with no length limit.
        String regex = "^[A-Za-z0-9]{1,20}$";
        if (StringUtils.isNotBlank(certNumber)) {
            // 证件类型为其他时，允许证件号为字母、数字、下划线、短横线
            if (!"8".equals(certType)) {
                if (!Pattern.compile(regex).matcher(certNumber).matches()) {
                    return String.format(PageUtil.i18n("${pers_person_certNumOnlyLetterNum}"));
                }
            } else {
                String pattern = "^[a-zA-Z0-9_-]*$";
                if (!Pattern.compile(pattern).matcher(certNumber).matches()) {
                    return String.format(PageUtil.i18n("${pers_person_certTypeOtherValidate}"));
                }
            }
        }

        String mobilePhone = personBean.getMobilePhone();
        if (StringUtils.isNotBlank(mobilePhone) && mobilePhone.length() > 20) {
            return String.format(PageUtil.i18n("${pers_import_phoneTooLong}"));
        }

        String email = personBean.getEmail();
        if (StringUtils.isNotBlank(email)) {
            if (email.length() > 100) {
                return String.format(PageUtil.i18n("${pers_import_emailTooLong}"), email);
            }
            String pattern = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
            Pattern p = Pattern.compile(pattern);
            Matcher mat = p.matcher(email);
            if (!mat.matches()) {
                return String.format(PageUtil.i18n("${pers_import_emailError}"));
            }
        }

        String cardNo = personBean.getCardNo();
        if (StringUtils.isNotBlank(cardNo)) {
            if (cardNo.startsWith("&")) {
                return String.format(PageUtil.i18n("${pers_import_cardNoFormatErrors}"));
            }
            // String.split treats CARD_SPLIT as a regex. More than one card is rejected only when
            // pers.cardsSupport is exactly "false". Otherwise each card goes through checkCardNo,
            // and the first error stops the loop.
            String[] cardArray = cardNo.split(PersConstUtil.CARD_SPLIT);
            Properties appConfig = PropertiesUtil.getProperties();
            // 卡号一人多卡时，系统不允许，报错
            if (cardArray.length > 1 && "false".equals(appConfig.getProperty("pers.cardsSupport"))) {
                return String.format(PageUtil.i18n("${pers_import_cardsNotSupport}"));
            }
            String cardNoCheck=null;
            //逐个校验卡号格式
            for (String cn : cardArray) {
                cardNoCheck = checkCardNo(pin, cn);
                if (null != cardNoCheck) {
                    return cardNoCheck;
                }
            }
        }

        return "";
    }

    /**
     * Each required field is checked in turn for blankness before the template length. Returns ""
     * when all pass.
     */
    public static String checkBiotemplateData(int rowIndex, String pin, String name, String lastName,
                                              String validType, String bioType, String version, String templateNo, String templateNoIndex, String template) {
        if (StringUtils.isBlank(pin)) {
            return PageUtil.i18n("${pers_import_pinNotEmpty}");
        }

        if (StringUtils.isBlank(validType)) {
            return PageUtil.i18n("${pers_person_templateValidTypeNoNull}");
        }

        if (StringUtils.isBlank(bioType)) {
            return PageUtil.i18n("${pers_person_templateBioTypeNoNull}");
        }

        if (StringUtils.isBlank(version)) {
            return PageUtil.i18n("${pers_person_templateVersionNoNull}");
        }

        if (StringUtils.isBlank(templateNo)) {
            return PageUtil.i18n("${pers_person_templateNoNoNull}");
        }

        if (StringUtils.isBlank(templateNoIndex)) {
            return PageUtil.i18n("${pers_person_templateNoIndexNoNull}");
        }

        if (StringUtils.isBlank(template)) {
            return PageUtil.i18n("${pers_person_templateNoNull}");
        }

        // 模板为base64数据，长度的3/4须为整数
        double d = template.trim().length() * 0.75;
        if (100 * (int) d - 100 * d < 0) {
            return PageUtil.i18n("${pers_person_templateError}");
        }

        return "";
    }

    /**
     * Returns null, not "", when the card is valid. "0" is rejected. With pers.cardHex equal to
     * CARD_HEXADECIMAL, hex digits in either case are allowed; otherwise only decimal digits. The
     * length limit is then checked by PersCardUtil.checkCardBit.
     */
    public static String checkCardNo(String pin, String cn) {
        if ("0".equals(cn)) {
            return String.format(PageUtil.i18n("${pers_import_cardNoNotNull}"));
        }
        String cardhex = PropertiesUtil.getValue("pers.cardHex");
        Pattern pattern = Pattern.compile("[0-9]*");
        //卡号是否按十六进制校验
        if (cardhex.equals(PersConstUtil.CARD_HEXADECIMAL)) {
            pattern = Pattern.compile("[A-Fa-f0-9]*");
        }
        if (!pattern.matcher(cn).matches()) {
            return String.format(PageUtil.i18n("${pers_import_cardNoFormatErrors}"));
        } else {
            if (!PersCardUtil.checkCardBit(cn)) {
                return String.format(PageUtil.i18n("${pers_import_cardTooLong}"), cn);
            }
        }
        return null;
    }

    public static String checkPin(String pin) {
        // pers.pinLen is parsed before anything else, so it must hold an integer even when the pin
        // is blank.
        int pinLen = Integer.parseInt(PropertiesUtil.getValue("pers.pinLen"));
        if (StringUtils.isBlank(pin)) {
            return String.format(PageUtil.i18n("${pers_import_pinNotEmpty}"), pin);
        }
        if (pin.startsWith("0")) {
            return String.format(PageUtil.i18n("${pers_import_pinStartWithZero}"), pin);
        }
        if (pin.length() > pinLen) {
            return String.format(PageUtil.i18n("${pers_import_pinTooLong}"), pin);
        }
        // Nine-character pins starting with 8 or 9 are the same visitor and hotel-guest forms that
        // isPersonPin excludes.
        if (9 == pin.length() && (pin.startsWith("8") || pin.startsWith("9"))) {
            return String.format(PageUtil.i18n("${pers_person_pinFirstValid}"), pin);
        }
        String supportLetter = PropertiesUtil.getValue("pers.pinSupportLetter");
        Pattern pattern = Pattern.compile("[0-9]*");
        // Only the literal value "false" limits pins to digits; any other value, including a
        // missing one, also allows ASCII letters.
        if ("false".equals(supportLetter)) {
            pattern = Pattern.compile("[0-9]*");
        } else {
            pattern = Pattern.compile("[0-9a-zA-Z]*");
        }
        Boolean formatBoolean = pattern.matcher(pin).matches();
        if (!formatBoolean) {
            return String.format(PageUtil.i18n("${pers_import_pinError}"), pin);
        }
        return null;
    }

    /**
     * 获取属性值的序列
     *
     * @param attrValue 属性值
     * @param value     选取的属性值
     * @return 属性值序列，如：0, 1, 2, 3
     */
    public static String getValueIndex(String attrValue, String value) {
        String[] split = attrValue.split(";");
        String[] split2 = value.split(";");
        String index = "";
        for (int i = 0; i < split2.length; i++) {
            for (int j = 0; j < split.length; j++) {
                if (split2[i].equals(split[j])) {
                    index += ", " + j;
                    break;
                }

            }
        }
        index = index.replaceFirst(", ", "");
        return index;
    }

    /**
     * 根据序列找到对应的属性值
     *
     * @param attrValue 属性值
     * @param indexs    属性值序列，如：0, 1, 2, 3
     * @return 属性值拼接的字符串，如：健康;非职业病员工
     */
    public static String getValuesByIndex(String attrValue, String indexs) {
        String v = "";
        // The pattern requires the exact ", " separator that getValueIndex writes. For "A;B;C"
        // with "2, 0", the loop builds ";C;A", which becomes "C;A". An index beyond the options
        // throws ArrayIndexOutOfBoundsException.
        if (StringUtils.isNotBlank(indexs) && indexs.matches("\\d+|\\d+(, \\d+)+?")) {
            String split[] = indexs.split(",");
            for (String s : split) {
                v += ";" + attrValue.split(";")[Integer.valueOf(s.trim())];
            }
            v = v.replaceFirst(";", "");
        }
        return v;
    }

    /**
     * 判断类中属性是否存在
     *
     * @param object
     * @param attribute
     * @return
     */
    public static boolean isExistAttributes(Class<?> object, String attribute) {
        Field[] fields = object.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (attribute.equals(fields[i].getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 人脸照片抠图，然后生成的图片保存在指定的路径下
     *
     * @param inFilePathName  需要抠图的照片的路径
     * @param outFilePathName 抠图的照片保存的路径
     * @return
     */
    public static int cropFacePicture(String inFilePathName, String outFilePathName) {
        // 确保存放抠图的文件夹存在
        File personPhotoFile = new File(outFilePathName);
        if (!personPhotoFile.getParentFile().exists()) {
            personPhotoFile.getParentFile().mkdirs();
        }
        String dllPath = ClassUtil.getClassPath() + "dll/" + System.getProperty("sun.arch.data.model") + "/";
        String strModule = dllPath + "zkdnn_fd.bin";
        strModule = strModule.substring(1, strModule.length());
        if (initResult < 0) {
            initResult = ZKCropFace.zkCropFaceInit(strModule.getBytes());
        }
        logger.info("initResult = " + initResult);
        int cropResult = 0;
        if (initResult >= 0) {
            File inFile = new File(inFilePathName);
            if (inFile.exists()) {
                cropResult = ZKCropFace.zkCropFaceCrop(inFilePathName.getBytes(), outFilePathName.getBytes());
                logger.info("cropResult = " + cropResult);
            } else {
                cropResult = -100;
            }
        }
        return cropResult;
    }

    /**
     * 获取人员照片
     *
     * @param value
     * @param request
     * @return
     * @throws Exception
     */
    public static String getPersonPhoto(Object value, HttpServletRequest request) throws Exception {
        return "<span><img style=\"display:inline-block; width:100px; height:100px;\" src=\"" + value.toString().split("\\?") [0] + "\" /></span>";
    }
}
