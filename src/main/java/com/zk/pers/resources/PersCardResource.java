/*
 * Serves card endpoints under /card: issuing a card, batch import, loss and revert. Each change
 * writes a PersCard, adds a PersIssueCard history row copied from the person's pin and names, and
 * notifies another service through PropertiesUtil.sendWebRequest. batchImportCard calls addCard
 * once per item and sorts each reply by its ret code. Replies are strings built by hand with
 * single quotes; each failure point has its own negative code.
 */
package com.zk.pers.resources;

import com.zk.common.biz.IBaseBiz;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.web.BaseAction;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.sql.Timestamp;
import java.util.Date;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SuppressWarnings("deprecation")
@Component
@Path("/card")
public class PersCardResource extends BaseAction{

	
    /**
     * Not autowired; it is filled through setBaseBiz, and every endpoint except setCardState uses
     * it.
     */
    private IBaseBiz baseBiz;
    @Autowired
    private IPersCardBiz persCardBiz;
    
    @Autowired
    private IPersIssueCardBiz persIssueCardBiz;
    
    private static Logger log = Logger.getLogger(PersDepartmentResource.class);
    
    public static final String SUCCESS = "0";
    
    public static final String ERROR = "-1";
    
    @POST
    @Path("/setCardState")
    @Produces({"application/json"})
    public String setCardState(JSONObject jsonObject){
    	// Returns "0" when the request maps onto a new PersCard through ClassUtil.objectToBean,
    	// and "-1" when that mapping throws.
    	try {
    		PersCard persCard = new PersCard();
    		ClassUtil.objectToBean(persCard, jsonObject, null);
    	} catch (Exception e) {
    		log.error("",e);
    		return ERROR;
    	}
    	    	
		return SUCCESS;
    }
    @POST
    @Path("/add_Pers_Card")
    @Produces({"application/json"})
    public String addPersCard(JSONObject jsonObject){ 
    	
    	try{    		
    		String personId = jsonObject.getString("personId");        	
	    	String cardNo = jsonObject.getString("cardNo");
	    	
	    	// When no person has this id, person stays null and the later getPin call throws,
	    	// which gives {'result':'-1'}.
	    	PersPerson person=(PersPerson)baseBiz.get(PersPerson.class, Integer.parseInt(personId));
	    	
	    	PersCard persCard = new PersCard();
	    	persCard.setPerson(person);
	    	persCard.setCardNo(cardNo);
	    	persCard.setCardState(PersConstUtil.CARD_VALID);
	    	// Unlike addCard, this method does not check for an existing card number, and the card
	    	// type comes from the request.
	    	persCard.setCardType(Short.valueOf(jsonObject.getString("cardType")));
	    	persCard.setIssueTime(new Timestamp(System.currentTimeMillis()));
	    	baseBiz.merge(persCard);
	    	
	    	PersIssueCard persIssueCard = new PersIssueCard();
	    	persIssueCard.setCardNo(cardNo);
	    	persIssueCard.setCardState(PersConstUtil.CARD_VALID);
	    	persIssueCard.setPin(person.getPin());
	    	persIssueCard.setName(person.getName());
	    	persIssueCard.setLastName(person.getLastName());    	
	    	// One timestamp is used for both issue and change time, so the two match exactly.
	    	Timestamp timestamp = new Timestamp(System.currentTimeMillis());    	
	    	persIssueCard.setIssueTime(timestamp);
	    	persIssueCard.setChangeTime(timestamp);	    	
	    	
	    	baseBiz.merge(persIssueCard);
	    	
	    	JSONObject jsonObj = new JSONObject();    	
	    	jsonObj.put("id", person.getId());
	    	jsonObj.put("cardNo", cardNo);
	    	PropertiesUtil.sendWebRequest("card/addPersonCardNo",jsonObj);
    	}catch(Exception e){
    		log.error("",e);
    		// This endpoint reports with a "result" key, not the "ret" key the other card
    		// endpoints use.
    		return "{'result':'-1'}";
    	}
    	
		return "{'result':'0'}";
    }
	
	@POST
    @Path("/batchImportCard")
    @Produces({"application/json"})
    public String batchImportCard(JSONObject json)
    {
		JSONObject batchAddCardReturnJson=new JSONObject();
		// Without "data" the reply is just the empty object "{}".
		if(json.has("data"))
		{
		      try {
		    	  batchAddCardReturnJson.put("op","card:batchImportCard");	    		  		    		  		    		  
		    		  JSONObject successArray=new JSONObject();
		    		  JSONObject failArray=new JSONObject();	
		    		  JSONArray persCardArray=json.getJSONArray("data");
		    		  for(int i=0;i<persCardArray.length();i++)
		    		  {
		    			  JSONObject persCardJson=persCardArray.getJSONObject(i);
		    			  // addCard turns its own failures into -4x codes instead of throwing, so
		    			  // one bad item does not stop the loop.
		    			  String retStr=this.addCard(persCardJson);
		    			  // The JSONObject parser accepts addCard's single-quoted reply.
		    			  JSONObject retJson=new JSONObject(retStr);		    			  
		    			  if(retJson.getString("ret").equals("0")){
		    				  // success maps personId to the new card id; because keys are unique,
		    				  // a repeated personId keeps only its last result.
		    				  successArray.put(persCardJson.getString("personId"), retJson.getString("id"));
		    			  }else{
		    				  failArray.put(persCardJson.getString("personId"), retJson.getString("ret"));
		    			  }
		    		  }
		    		  batchAddCardReturnJson.put("success", successArray);
		    		  batchAddCardReturnJson.put("fail", failArray);
		    		  batchAddCardReturnJson.put("ret","0");
		    	}catch (JSONException ex) {
		    		// A JSONException, for example an item without personId, discards the
		    		// collected results, but cards already saved stay saved.
		    		return "{'ret':'-150','success':'','fail':'','op':'card:batchImportCard'}";
		    	}catch (Exception ex) {
		    		return "{'ret':'-151','success':'','fail':'','op':'card:batchImportCard'}";		    	
		    	}
	        }
		return batchAddCardReturnJson.toString();
    }
	
	@POST
    @Path("/addCard")
    @Produces({"application/json"})
	public String addCard(JSONObject json)
	{
		int id=0;
		try {
			String personId=json.getString("personId");
			// An empty personId is refused with -41; a missing one makes getString throw, which
			// gives -43.
			if(personId.equals("")){
				return "{'ret':'-41','id':'','op':'card:addCard'}";
			}
			String cardNo=json.getString("cardNo");
			PersPerson person=(PersPerson)baseBiz.get(PersPerson.class, Integer.parseInt(personId));
			//如果卡已经注册过不允许再次注册
			PersCard TempPersCard = (PersCard)baseBiz.get(PersCard.class,"cardNo", cardNo);
			if(TempPersCard!=null){return "{'ret':'-42','id':'','op':'card:addCard'}";}
		
			PersCard persCard=new PersCard();
			persCard.setCardNo(cardNo);
			// Cards added here are always main cards, in the valid state.
			persCard.setCardType(PersConstUtil.MAIN_CARD);
			persCard.setCardState(PersConstUtil.CARD_VALID);
			persCard.setPerson(person);
			persCard.setIssueTime(new Timestamp( new Date().getTime()));
			
			// The id returned by save becomes the "id" in the success reply.
			id=baseBiz.save(persCard);
			
			PersIssueCard persIssueCard=new PersIssueCard();
			persIssueCard.setCardState(PersConstUtil.CARD_VALID);
			persIssueCard.setCardNo(persCard.getCardNo());
			persIssueCard.setIssueTime(persCard.getIssueTime());
			persIssueCard.setPin(persCard.getPerson().getPin());
			persIssueCard.setName(persCard.getPerson().getName());
			persIssueCard.setLastName(persCard.getPerson().getLastName());
			persIssueCard.setChangeTime(new Timestamp( new Date().getTime()));
			
			baseBiz.save(persIssueCard);
			
			JSONObject jsonObj = new JSONObject();    	
	    	jsonObj.put("id", person.getId());
	    	jsonObj.put("cardNo", cardNo);
	    	PropertiesUtil.sendWebRequest("card/addPersonCardNo",jsonObj);
		} catch (Exception e) {
			log.error("addCard:-43----"+json.toString());
			log.error("",e);
			return "{'ret':'-43','id':'','op':'card:addCard'}";
		}
		return "{'ret':'0','id':'"+id+"','op':'card:addCard'}";
	}

	@POST
    @Path("/cardLoss")
    @Produces({"application/json"})
	public String cardLoss(JSONObject json)
	{
		String id="";
		String cardNo="";
		try {
			// A missing personId leaves id as "", so parseInt below throws and the reply is -51.
			if(json.has("personId"))
			{
			   id=json.getString("personId");
			}
			if(json.has("cardNo"))
			{
			   cardNo = json.getString("cardNo");			   
			}
			
			Object[] values={Integer.parseInt(id),cardNo};			
			// The card is found by owner and number together; if none matches, the null result
			// throws on use and gives -51.
			PersCard persCard = (PersCard)baseBiz.get(PersCard.class,"person.id","cardNo",values);
			// Only a card in the valid state can be reported lost; any other state gives -52.
			if(persCard.getCardState()!=PersConstUtil.CARD_VALID)
			{
				return "{'ret':'-52','id':'','op':'card:cardLoss'}";
			}
			
			//发送命令：挂失卡命令
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("cardNo", persCard.getCardNo());
			jsonObj.put("personId", persCard.getPerson().getId());
			// The loss command is sent before anything is written, so a failure in the saves below
			// still returns -51 after the command has gone out.
			PropertiesUtil.sendWebRequest("card/loseCard",jsonObj);
			
			//增加卡变化记录		
			PersIssueCard persIssueCard=new PersIssueCard();
			// The new state is set on the card entity here but saved only by the update at the
			// end, after the history row.
			persCard.setCardState(PersConstUtil.CARD_LOSS);
			persIssueCard.setCardState(PersConstUtil.CARD_LOSS);			
			persIssueCard.setCardNo(persCard.getCardNo());
			persIssueCard.setPin(persCard.getPerson().getPin());
			persIssueCard.setName(persCard.getPerson().getName());
			persIssueCard.setLastName(persCard.getPerson().getLastName());
			persIssueCard.setIssueTime(persCard.getIssueTime());
			persIssueCard.setChangeTime(new Timestamp( new Date().getTime()));
			baseBiz.save(persIssueCard);			
			
			baseBiz.update(persCard);
		} catch (Exception e) {
			log.error("cardLoss:-51----"+json.toString());
			return "{'ret':'-51','id':'','op':'card:cardLoss'}";
		}
		return "{'ret':'0','id':'"+id+"','op':'card:cardLoss'}";
	}
	
	@POST
    @Path("/cardRevert")
    @Produces({"application/json"})
	public String cardRevert(JSONObject json)
	{
		String id="";
		String cardNo="";
		try {
			if(json.has("personId"))
			{
			   id=json.getString("personId");
			}
			if(json.has("cardNo"))
			{
				cardNo = json.getString("cardNo");			   
			}							
			
			Object[] values={Integer.parseInt(id),cardNo};			
			PersCard persCard = (PersCard)baseBiz.get(PersCard.class,"person.id","cardNo",values);
			// Only a card in the lost state can be reverted; any other state gives -61.
			if(persCard.getCardState()!=PersConstUtil.CARD_LOSS)
			{
				return "{'ret':'-61','id':'','op':'card:cardRevert'}";
			}
			
			//发送命令：取消挂失命令
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("cardNo", persCard.getCardNo());
			jsonObj.put("personId", persCard.getPerson().getId());
			PropertiesUtil.sendWebRequest("card/revertCard",jsonObj);
			
			PersPerson person = persCard.getPerson();
			
			PersIssueCard persIssueCard = new PersIssueCard();
			// The history row records state 7, while the card itself goes back to CARD_VALID
			// further down.
			persIssueCard.setCardState((short)7);			
			persIssueCard.setCardNo(persCard.getCardNo());
			persIssueCard.setIssueTime(persCard.getIssueTime());
			persIssueCard.setPin(person.getPin());
			persIssueCard.setName(person.getName());
			persIssueCard.setLastName(person.getLastName());
			persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
			
			baseBiz.save(persIssueCard);
			
			persCard.setCardState(PersConstUtil.CARD_VALID);
			baseBiz.update(persCard);
		} catch (Exception e) {
			log.error("cardRevert:-62----"+json.toString());
			return "{'ret':'-62','id':'','op':'card:cardRevert'}";
		}
		return "{'ret':'0','id':'"+id+"','op':'card:cardRevert'}";
	}
	
	public void setBaseBiz(IBaseBiz baseBiz) {
        this.baseBiz = baseBiz;
    }
	public IBaseBiz getBaseBiz() {
        return baseBiz;
    }
}
