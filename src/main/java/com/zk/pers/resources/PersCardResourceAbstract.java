/*
 * Abstract contract, based on PromptMsgAbstract, for five card POST endpoints that issue a card,
 * add or delete a person's card number, and mark a card lost or reverted. Each returns a
 * JSONObject as JSON or XML. The paths addPersonCardNo, loseCard and revertCard have the same
 * names as the targets PersCardResource sends to.
 */
package com.zk.pers.resources;

import com.zk.common.bean.PromptMsgAbstract;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.codehaus.jettison.json.JSONObject;

public abstract class PersCardResourceAbstract extends PromptMsgAbstract {
	@POST
    @Path("/issuedCard")
    @Produces({"application/json", "application/xml"})
    public abstract JSONObject issuedCard(JSONObject json);//发卡
	
	@POST
    @Path("/addPersonCardNo")
    @Produces({"application/json", "application/xml"})
    public abstract JSONObject addPersonCardNo(JSONObject json);
	
	@POST
    @Path("/delPersonCardNo")
    @Produces({"application/json", "application/xml"})
    public abstract JSONObject delPersonCardNo(JSONObject json);
	
	@POST
    @Path("/loseCard")
    @Produces({"application/json", "application/xml"})
    public abstract JSONObject loseCard(JSONObject json);
	
	@POST
    @Path("/revertCard")
    @Produces({"application/json", "application/xml"})
    public abstract JSONObject revertCard(JSONObject json);
	
	

}
