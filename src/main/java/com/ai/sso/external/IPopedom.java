package com.ai.sso.external;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IPopedom {
	
	public abstract boolean setFirstPopedom(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpResponse, ArrayList paramArrayList, String paramString1, String paramString2)
			throws Exception;
}
