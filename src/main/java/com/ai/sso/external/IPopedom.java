/*
 * Per-request access check: true lets the request through, and an implementation may write the
 * response itself before returning false.
 */
package com.ai.sso.external;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPopedom {
	
	public boolean setFirstPopedom(HttpServletRequest request, HttpServletResponse response, ArrayList arrPathList, String strPortalServerName, String returnInfo)
			throws Exception;
}
