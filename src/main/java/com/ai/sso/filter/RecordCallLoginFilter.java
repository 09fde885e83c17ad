/*
 * Runs every non-WebSocket request through the chain with the response captured in a
 * JSONPResponseWrapper, then copies the captured bytes to the real response, or a fixed error text
 * when the status is not 200. After the client gets its body, it records a call log through
 * LoggingUtil with the session cookie, client IP, user info, request parameters and response text.
 * Non-multipart requests are wrapped in BodyReaderHttpServletRequestWrapper, and
 * ParamsUtil.getParams later reads the parameters from that same wrapper the chain saw.
 */
package com.ai.sso.filter;

import com.ai.sso.util.BodyReaderHttpServletRequestWrapper;
import com.ai.sso.util.HttpHelper;
import com.ai.sso.util.JSONPResponseWrapper;
import com.ai.sso.util.LoggingUtil;
import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;
import com.ai.sso.util.Resource;
import com.ai.sso.util.SSOConfigManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;

public class RecordCallLoginFilter implements Filter {
	private static final Log log = LogFactory.getLog(RecordCallLoginFilter.class);
	/**
	 * Read once when the filter instance is built and passed to LoggingUtil.RecordLog as the
	 * logging implementation class name.
	 */
	private String loggingInterfaceClass = Resource.getStrValue("LOGGING_INTERFACE_CLASS");

	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		if (ParamsUtil.isWebSocketReq((HttpServletRequest)request))
		{
			filterChain.doFilter(request, response);
			return ;
		}
		HttpServletRequest http_request=(HttpServletRequest)request;
		HttpServletResponse http_response=(HttpServletResponse)response;
		HttpServletRequest requestWrapper=null;
		JSONPResponseWrapper responseWrapper=null;	
		try{

		
			log.debug("content_type="+request.getContentType());
			//区分是否是multipart方式
			if (request instanceof HttpServletRequest) {
				// Multipart uploads are passed to the chain unwrapped.
				boolean isMultipart=ServletFileUpload.isMultipartContent(http_request);
				if(!isMultipart)
			       requestWrapper = new BodyReaderHttpServletRequestWrapper(http_request);   
				else
				   requestWrapper = http_request; 	
			} else  {   
				requestWrapper = http_request; 
			} 
			responseWrapper = new JSONPResponseWrapper(http_response);   
			String res = "";
			// Downstream output goes into responseWrapper, not to the client; it reaches the
			// client only through the writes below.
			filterChain.doFilter(requestWrapper, responseWrapper);
			response.setCharacterEncoding("UTF-8");  
	        response.setContentType("text/html;charset=UTF-8");  
	        byte[] b = null;  
	        // 取得原请求地址    
	        String url=requestWrapper.getRequestURI();
	        
	        // Only a 200 status forwards the captured bytes; any other status replaces the body
	        // with the fixed error text encoded as UTF-8.
	        if(responseWrapper.getStatus()==HttpServletResponse.SC_OK)
	        {
	        	b = responseWrapper.getResponseData();
			    //文件流方式
			    if ((url==null) || url.indexOf("download")>=0|| url.indexOf("genVerificationCode")>=0)
				{
				   res="文件下载！";
				}
			    else res=new String(b,"UTF-8");
	        }
	        else
	        {
	        	res="调用错误！";
	        	b=res.getBytes("UTF-8");
	        }
	        // Content length is the byte count of b, not the character count of res.
	        response.setContentLength(b.length);
	        response.getOutputStream().write(b);
	        response.getOutputStream().flush();
	        // Failures while gathering or writing the log are swallowed, so they cannot turn an
	        // already-sent response into a ServletException.
	        try{
		        //记录日志
		        JSONObject req=ParamsUtil.getParams(requestWrapper);
		        JSONObject userinfo=LoginUserInfoManager.getUserInfo(http_request);
		        String uinfo="";
		        if (userinfo!=null)
		        {
		        	uinfo=userinfo.toString();
		        }
		        String req_info="";
		        if (req!=null)
		        {
		        	req_info=req.toString();
		        }
		        // Session id is the cookie whose name comes from SSOConfigManager's configured
		        // session key.
		        String session=LoginUserInfoManager.getCookie(http_request, SSOConfigManager.getInstance().getSessionIdKey());
		        String ip=HttpHelper.getIpAddress(http_request);

		        LoggingUtil.RecordLog(loggingInterfaceClass,session,url,ip,uinfo,req_info,res);
	        }
	         catch(Exception ex) {
	        	 
	         }
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(),ex);
			throw new ServletException(ex);
		}	
	}

	@Override
	public void init(FilterConfig cfg) throws ServletException {

	}

}
