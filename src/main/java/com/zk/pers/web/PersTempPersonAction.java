/*
 * Keeps "temporary" person records, edited with an optional photo, and converts selected ones into
 * regular persons. edit re-encodes an uploaded photo to jpg under the web app's pers/photo folder
 * and merges the entity. check copies each selected record into a new PersPerson placed in the
 * department with code "1" and saves it through the person biz with fixed access settings. After
 * that, the temporary row is deleted. Both del and check walk the inherited idsArr and report
 * through the inherited retStr and msgStr.
 */
package com.zk.pers.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersTempPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersTempPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 团体人员
 */
@Controller
@Scope("prototype")
public class PersTempPersonAction extends ExportCrudAction<PersTempPerson, IPersTempPersonBiz> {
    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IPersDepartmentBiz persDeptBiz;
    @Autowired
    private IPersLeavePersonBiz persLeavePersonBiz;

    private File upload;
    private String uploadFileName;
    /**
     * The same map instance goes to editPerson for every converted person.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * 功能:获取团体人员数据
     */
    @Override
    public String getAll() {
        return super.getAll();
    }

    @LogRequest(requestParams = "entity.pin/entity.name")
    public String edit() {
        //获取服务器的路径+文件名
        String realPhotoPath = ServletActionContext.getServletContext()
                .getRealPath(File.separator + "pers" + File.separator + "photo");
        long nowTime = System.currentTimeMillis();
        // The stored name is the current millisecond time plus ".jpg" (the photo is re-encoded to
        // jpg below), so two uploads in the same millisecond share one file name.
        String fileName = nowTime + ".jpg";
        File personPhotoFile = new File(new File(realPhotoPath), fileName);
        //图片保存到服务器上
        try {
            // Scale 1.0 keeps the size but re-encodes to jpg whatever the input format. Without an
            // upload the photo path the form posts back stays. On IOException (an upload that is no
            // image, say) the stack trace is printed and a failure is replied.
            if (upload != null) {
                Thumbnails.of(upload).scale(1.0).outputFormat("jpg").toFile(personPhotoFile);
                String personPhotoPath = "pers/photo/" + fileName;
                entity.setPhotoPath(personPhotoPath);
            }
            // Saving happens even without an upload; the entity keeps the photo path the form
            // posted.
            biz.merge(entity);
            retStr = "ok";
            writerRetResult(retStr, msgStr);
        } catch (IOException e) {
            e.printStackTrace();
            writerRetResult("400", "${common_op_failed}");
        }
        return null;
    }

    /**
     *功能：删除实体类数据，并记录日志
     */
    @LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "PersTempPerson", entityFields = "name"))
    public String del() {
        // Each id is loaded and then deleted one by one.
        for (Integer id : idsArr) {
            entity = biz.get(id);
            biz.delete(entity);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    @Override
    public String getById() {
        // Without an id, the empty edit page is returned for a new record.
        if (null == id) {
            return "editPage";
        }
        return super.getById();
    }

    /**
     * 功能：将添加的团体人员数据转储到人员库
     */
    public String check(){
        Map<String, Object> paramMap = new HashMap<>();
        // The target department is looked up once and shared by every converted person.
        PersDepartment dept = persDeptBiz.getPersDepartmentByCode("1");
        PersPerson persPerson = null;
        // The first failure writes a "400" reply and returns at once; records converted earlier in
        // the loop stay converted and deleted.
        for (Integer id : idsArr) {
            entity = biz.get(id);
            //判断pin是否存在
            persPerson = persPersonBiz.getPersonByPin(entity.getPin());
            // A PIN already used by a person stops the whole batch.
            if(Validator.isNotNull(persPerson)){
                this.retStr = "400";
                this.msgStr = PageUtil.i18n("${pers_app_pinExist}");
                writerRetResult(retStr,msgStr);
                return null;
            }else {
                persPerson = new PersPerson();
                //判断姓和名的长度范围
                if((entity.getName() != null && entity.getName().length() > 50) || (entity.getLastName() != null && entity.getLastName().length() > 50)){
                    this.retStr = "400";
                    this.msgStr = PageUtil.i18n("${pers_person_msg5}");
                    writerRetResult(retStr,msgStr);
                    return null;
                }
                //系统是否配置PIN不允许被重用
                String pinRetain = PropertiesUtil.getValue("pers.pinRetain");
                // When the "pers.pinRetain" property is "true", a PIN held by a person who has
                // left is also refused, as is any PIN that findBy finds among persons.
                if(pinRetain.equals("true") && Validator.isNotNull(entity.getPin())){
                    //根据pin查询离职人员
                    PersLeavePerson persLeavePerson = persLeavePersonBiz.findUniqueBy("pin",entity.getPin());
                    if(Validator.isNotNull(persLeavePerson) || Validator.isNotNull(persPersonBiz.findBy("pin",entity.getPin()))){
                        this.retStr = "400";
                        this.msgStr = PageUtil.i18n("${pers_app_pinExist}");
                        writerRetResult(retStr,msgStr);
                        return null;
                    }
                }
                // Every converted record becomes an employee with normal status, an empty person
                // password and no mail sending.
                persPerson.setPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
                persPerson.setChangeTime(new Date());
                persPerson.setPhotoPath(entity.getPhotoPath());
                persPerson.setName(entity.getName());
                persPerson.setNamePell(PersPersonUtil.getPersonNameSpell(entity.getName()));
                persPerson.setPin(entity.getPin());
                persPerson.setCreateTime(new Date());
                persPerson.setCreateOperator(AuthPermUtil.getUsername());
                persPerson.setLastName(entity.getLastName());
                persPerson.setDept(dept);
                persPerson.setPersonPwd("");
                // A random self-service password, not one fixed for every converted person.
                persPerson.setSelfPwd(UUID.randomUUID().toString().substring(0, 8));
                persPerson.setExceptionFlag(PersConstUtil.PERSON_ISNOTEXCEPTION);
                persPerson.setIsSendMail(false);
                persPerson.setStatus(PersConstUtil.PERSON_NORMAL);

                // The access settings are the same for every person: level "1" added, no privilege
                // or super authority, and an empty time range.
                paramMap.put("accPerson#accCombOpenPerson#id","");
                paramMap.put("addAccLevelIds","1");
                paramMap.put("accPersonLevel","1");
                paramMap.put("delAccLevelIds","");
                paramMap.put("accPerson#privilege","0");
                paramMap.put("accPerson#endTime","");
                paramMap.put("accPerson#startTime","");
                paramMap.put("accPerson#superAuth","0");
                // The map is reused between iterations, so devSn is removed when this record has
                // no serial number; otherwise the previous record's value would carry over.
                if(Validator.isNotNull(entity.getSn())){
                    paramMap.put("devSn",entity.getSn());
                }else{
                    paramMap.remove("devSn");
                }
                persPersonBiz.editPerson(persPerson,paramMap,map);
                // The temporary row is removed only after editPerson returns; if it throws, that
                // row stays.
                biz.deleteById(id);
            }
        }
        writerRetResult(retStr,msgStr);
        return null;
    }

    /*get set方法*/

    public File getUpload() {
        return upload;
    }

    public void setUpload(File upload) {
        this.upload = upload;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }
}
