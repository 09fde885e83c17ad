/*
 * Lets a request through without a session check when its path or query string matches an entry in
 * an allowed-path list. setFirstPopedom builds the container-resolved path and passes it to
 * checkPathPriv, which stops at the first matching entry; subclasses call it first and run their
 * own checks when it returns false.
 */
package com.ai.sso.external;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasePopedomImpl implements IPopedom {
	
	  private static final Log LOG = LogFactory.getLog(BasePopedomImpl.class);

	  /**
	   * Response, portal name and returnInfo are unused here; only the path match decides the
	   * result.
	   */
	  public boolean setFirstPopedom(HttpServletRequest request, HttpServletResponse httpresponse, ArrayList arrPathList, String strPortalServerName, String returnInfo)
	    throws Exception
	  {
	    String requestPath = getServedPath(request);
	    boolean isPass = checkPathPriv(request, requestPath, arrPathList);

	    if (isPass){
	      return true;
	    }
	    return false;
	  }

	  // Path as resolved by the container: decoded, without path parameters and dot segments
	  private String getServedPath(HttpServletRequest request)
	  {
	    String servletPath = request.getServletPath();
	    String pathInfo = request.getPathInfo();
	    return request.getContextPath() + (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
	  }

	  /**
	   * Compares whole &-separated segments: for "a=1&debug", entry "debug" matches but "a" does
	   * not.
	   */
	  private boolean hasQueryParam(String queryString, String param)
	  {
	    String[] parts = queryString.split("&");
	    for (int j = 0; j < parts.length; ++j)
	    {
	      if (param.equals(parts[j]))
	        return true;
	    }
	    return false;
	  }

	  /**
	   * For context "/app" and entry "pub", a request passes on a bare "pub" query segment, a path
	   * equal to "/app/pub" ignoring case, one starting with "/app/pub", or one ending in "/pub";
	   * entries must be Strings and an empty list gives false.
	   */
	  private boolean checkPathPriv(HttpServletRequest request, String requestPath, ArrayList arrPathList)
	  {
	    String allowPath = "";

	    int i = 0;
	    for (; i < arrPathList.size(); ++i)
	    {
	      String arr = (String)arrPathList.get(i);
	      allowPath = request.getContextPath() + "/" + arr;

	      String query_string = request.getQueryString();

	      if ((arr != null) && (!"".equals(arr)) && (query_string != null) && hasQueryParam(query_string, arr))
	      {
	        LOG.debug("arr=" + arr + " query_string=" + query_string);
	        return true;
	      }

	      if (requestPath.equalsIgnoreCase(allowPath))
	        return true;
	      if (requestPath.startsWith(allowPath))
	        return true;
	      if (requestPath.endsWith("/" + ((String)arrPathList.get(i)).toString()))
	        return true;
	    }
	    return false;
	  }
}
