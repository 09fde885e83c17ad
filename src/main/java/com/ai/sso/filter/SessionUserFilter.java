/*
 * Servlet filter gating requests on a logged-in session. WebSocket requests and requests whose
 * resolved path starts with an ALLOWPATH prefix get the session user set by setSessionUser and
 * pass straight on. Any other request passes only if both isLogin and checkAuth return true. When
 * either returns false the filter neither calls the chain nor writes anything itself, so any
 * response in that case comes from those LoginUserInfoManager calls. init stores the config read
 * on every request.
 */
package com.ai.sso.filter;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;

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

public class SessionUserFilter  implements Filter {
	private static final Log log = LogFactory.getLog(SessionUserFilter.class);
	private FilterConfig config =null;
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		//是否为websocket
		HttpServletRequest req=(HttpServletRequest)request;
		if (ParamsUtil.isWebSocketReq(req))
		{
			LoginUserInfoManager.setSessionUser(req,(HttpServletResponse)response);
			//正常请求执行业务获取数据；
			filterChain.doFilter(request, response);
			return ;
		}
		//判断是否需要走过滤网关
		String allowPath=config.getInitParameter("ALLOWPATH");
		log.info("request url:"+req.getRequestURI()+" allowPath="+allowPath);
		if (allowPath!=null)
		{
		 //容器解析后的路径（已解码，去掉路径参数和点段），从头匹配
		 String servedPath=req.getServletPath()+(req.getPathInfo()==null?"":req.getPathInfo());
		 String[] strArray = allowPath.split(";");
	        for (int i=0;i<strArray.length;i++)
	        {
	        	// Empty entries from splitting, e.g. "a;;b", are skipped because "" would
	        	// prefix-match every path.
	        	if (strArray[i]==null || "".equals(strArray[i]))
	        	{
	        		continue;
	        	}
	        	else
	        	{
	        		log.info("url="+req.getRequestURI()+" allowPath="+strArray[i]);
					if (servedPath.startsWith(strArray[i])){
						//设置session信息
						LoginUserInfoManager.setSessionUser(req,(HttpServletResponse)response);
						filterChain.doFilter(request, response);
						return ;
					}
	        	}
	        }
		}

		{
		if (LoginUserInfoManager.isLogin(req,(HttpServletResponse)response))
		{
			// checkAuth also receives the chain, yet the chain is called here only when it returns
			// true.
			if(LoginUserInfoManager.checkAuth(request, response, filterChain))
			{
				//正常请求执行业务获取数据；
				filterChain.doFilter(request, response);
				return ;
			}
		}
		
		}
	}

	@Override
	public void init(FilterConfig cfg) throws ServletException {
		config=cfg;
	}


}
