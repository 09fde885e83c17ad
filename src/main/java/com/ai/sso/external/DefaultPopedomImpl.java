/*
 * Adds a session check behind the allowed-path list: a request that no entry matches passes only
 * if the HTTP session already holds "userinfo", or a session id and matching sign from cookies or
 * headers let user info be loaded into it. Any failed step sends the client to the portal, or
 * writes returnInfo, and returns false.
 */
package com.ai.sso.external;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultPopedomImpl extends BasePopedomImpl
{
	public boolean setFirstPopedom(HttpServletRequest request, HttpServletResponse response, ArrayList arrPathList, String strPortalServerName, String returnInfo)
			throws Exception {
		if (super.setFirstPopedom(request, response, arrPathList, strPortalServerName, returnInfo)) {
			return true;
		}

		return checkSessionPriv(request, response, strPortalServerName, returnInfo);
	}

	// When the session holds no user info yet, verify the session id and sign and load the user info into the session
	private boolean checkSessionPriv(HttpServletRequest request, HttpServletResponse response, String strPortalServerName, String returnInfo) throws IOException
	{
	  // getSession() creates a session when none exists; once "userinfo" is stored, later requests
	  // in that session skip the id and sign checks.
	  JSONObject userinfo  = (JSONObject)request.getSession().getAttribute("userinfo");
	  if(userinfo == null){
	    String session_id = PortalDataFetch.getSessionInfo(request, SSOConfigManager.getInstance().getSessionIdKey());
	    if ((session_id == null) || ("".equals(session_id)))
	    {
	      redirectPortalHome(request, response, strPortalServerName, returnInfo);
	      return false;
	    }
	    
	    String sign = PortalDataFetch.getSessionInfo(request,  SSOConfigManager.getInstance().getSignKey());
	    if (!LoginUserInfoManager.checkUserSign(session_id, sign)) {
	      redirectPortalHome(request, response, strPortalServerName, returnInfo);
	      return false;
	    }
	    
	    JSONObject us = LoginUserInfoManager.getUserInfo(request);
	    if ((us == null) || (us.isEmpty()))
	    {
	      redirectPortalHome(request, response, strPortalServerName, returnInfo);
	      return false;
	    }
	    
	    // Parsing the string form stores a new JSONObject in the session instead of the one
	    // getUserInfo returned.
	    userinfo = JSONObject.parseObject(us.toString());
	    if ((userinfo != null) && (!userinfo.isEmpty()))
	    {
	      request.getSession().setAttribute("userinfo", userinfo);
	    }
	  }
	  return true;
	}
	
	/**
	 * An empty or null portal name means returnInfo is written as the response body; otherwise the
	 * client is redirected there. IOException is swallowed, and the caller returns false either
	 * way.
	 */
	protected void redirectPortalHome(HttpServletRequest request, HttpServletResponse response, String strPortalServerName, String returnInfo)
	{
		try
		{
			if ((strPortalServerName == null) || ("".equals(strPortalServerName)))
				response.getWriter().println(returnInfo);
			else
				HttpPost.sendRedirectUrl(request, response, strPortalServerName);
		} catch (IOException e) {
		}
	}
}
