/*
 * Servlet filter that lets a request through only when it is a WebSocket request, when its
 * container-resolved path starts with one of the semicolon-separated ALLOWPATH prefixes, or when
 * LoginUserInfoManager.checkInterface accepts it. Otherwise it writes a fixed JSON failure body
 * and does not call the chain. init stores the FilterConfig that doFilter reads ALLOWPATH from on
 * each request, so init has to run before any request.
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

public class CheckInterfaceFilter  implements Filter  {
	private static final Log log = LogFactory.getLog(CheckInterfaceFilter.class);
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
		HttpServletRequest http_request=(HttpServletRequest)request;
		HttpServletResponse http_response=(HttpServletResponse)response;
		try{
			if (ParamsUtil.isWebSocketReq(http_request))
			{
				filterChain.doFilter(request, response);
				return ;
			}
			//判断是否需要走过滤网关
			String allowPath=config.getInitParameter("ALLOWPATH");
			log.info("request url:"+http_request.getRequestURI()+" allowPath="+allowPath);
			if (allowPath!=null)
			{
				//容器解析后的路径（已解码，去掉路径参数和点段），从头匹配
				String servedPath=http_request.getServletPath()+(http_request.getPathInfo()==null?"":http_request.getPathInfo());
				String[] strArray = allowPath.split(";");
				for (int i=0;i<strArray.length;i++)
				{
					// Empty entries come from input like "a;;b" or a trailing ";"; without this
					// skip, "" would prefix-match every path.
					if (strArray[i]==null || "".equals(strArray[i]))
					{
						continue;
					}
					else
					{
						log.info("url="+http_request.getRequestURI()+" allowPath="+strArray[i]);
						if (servedPath.startsWith(strArray[i])){
							filterChain.doFilter(request, response);
							return ;
						}
					}
				}
			}
			log.debug("content_type="+request.getContentType());
			if (LoginUserInfoManager.checkInterface(http_request, http_response))
			{
				filterChain.doFilter(http_request, http_response);
				log.debug("checkInterface is sucess!");
			}
			else{
				// On rejection the chain is not called, so the target resource never runs; only
				// this JSON body is written.
				String res="{\"MESSAGE\":\"NOT_INTERFACE_AUTH\",\"CODE\":999998,\"FLAG\":\"FAIL\"}";
				response.getWriter().println(res);
				log.debug("checkInterface is false!");
			}

		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(),ex);
			// Any exception, including those thrown by downstream filters or the servlet, is
			// logged and rethrown wrapped.
			throw new ServletException(ex);
		}	
		

		
	}

	@Override
	public void init(FilterConfig cfg) throws ServletException {
		config=cfg;
		
	}

}
