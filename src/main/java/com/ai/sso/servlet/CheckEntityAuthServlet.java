/*
 * Answers GET and POST alike (doGet delegates) with the result of an entity permission check. It
 * reads the session cookie, passes the entity_code parameter to
 * LoginUserInfoManager.checkEntityAuth, and wraps a non-null result with ResponseUtil.ResultInfo.
 * A missing or empty cookie, or a null result, produces ErrorInfo with FAIL and code 9999.
 */
package com.ai.sso.servlet;

import com.ai.sso.external.PortalDataFetch;
import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ResponseUtil;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckEntityAuthServlet extends HttpServlet {
	private Log log = LogFactory.getLog(CheckEntityAuthServlet.class);
	private static final long serialVersionUID = 1L;
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	doPost(request,response);
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Wildcard CORS header lets pages from any origin read this response.
		response.addHeader("Access-Control-Allow-Origin","*");
		//判断session cookie是否存在，存在则验证实体权限，否则返回错误
		String sessionId=LoginUserInfoManager.getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		// Parameters are parsed even when the cookie is absent.
		JSONObject params =PortalDataFetch.getRequestParams(request);
		JSONObject ret = null;
		if(sessionId!=null && !"".equals(sessionId))
		{
			String entity_code_list=params.getString("entity_code");
			log.debug("entity_code_list="+entity_code_list);
			ret=LoginUserInfoManager.checkEntityAuth(sessionId,entity_code_list);		
		}
		else {
			log.error(SSOConfigManager.getInstance().getSessionIdKey()+" cookie not exist!");
		}
		if (ret!=null)
		{
			// The check result is passed to ResultInfo as its JSON string form.
			JSONObject res = ResponseUtil.ResultInfo(ret.toString());
			response.getWriter().println(res.toString());	
		}
		else
		{
			JSONObject res = ResponseUtil.ErrorInfo("FAIL",9999L,"验证实体错误！");
			response.getWriter().println(res.toString());	
		}
	}
}
