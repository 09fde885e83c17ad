/*
 * Registers a tenant account from the request's ins_value JSON and writes a single JSON result
 * line for each outcome. It first requires a non-blank verification code. If that code equals the
 * configured default code, it passes ins_value straight to register2 on a class loaded by name
 * from configuration. Otherwise it checks the SMS code stored under the shared session-code key,
 * validates the account name as a phone number or email and checks the password pattern. It then
 * rejects names already registered and finally calls register, which returns null on success. Any
 * exception is logged and answered with a generic error.
 */
package com.ai.sso.servlet;

import com.ai.sso.constant.ControlConstant;
import com.ai.sso.external.PortalDataFetch;
import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.Resource;
import com.ai.sso.util.ResponseUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TenantRegisterServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(TenantRegisterServlet.class);
	/**
	 * Read once when the class loads; the same key is used both to check the SMS code and to
	 * delete its cookie afterwards.
	 */
	private static String userSessionCode = TenantRegisterSMSVerificationCodeServlet.getUserSessionCode();
	/**
	 * Fully qualified name of the class loaded on each request; it needs a no-argument
	 * constructor, since newInstance is called for every reflective call.
	 */
	private static String tenantRegisterClassPath = Resource.getStrValue("TENANT_REGISTER_CLASS");
	/**
	 * When absent or blank, the default-code branch is never taken.
	 */
	public final String TENANT_REGISTER_DEFAULT_VERCODE = Resource.getStrValue("TENANT_REGISTER_DEFAULT_VERCODE");
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8"); 
		OutputStream output = null;
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		try {
			JSONObject params = PortalDataFetch.getRequestParams(request);
			JSONObject ins_value = params.getJSONObject("ins_value");
			String mobilephoneNumber = ins_value.getString("MOBILEPHONE_NUMBER");
			String vercode = ins_value.getString("vercode"); // 验证码
			// A missing ins_value or account name makes a later call throw, which the catch below
			// turns into the generic error.
			if (vercode == null || vercode.trim().length() == 0) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.TenantRegister.VERCODE_BLANK_CODE, ControlConstant.TenantRegister.VERCODE_BLANK);
				response.getWriter().println(res.toString());
				return;
			}
			// 反射技术
			Class<?> tenantRegisterImpl = Class.forName(tenantRegisterClassPath);
			// 超级码注册
			if (TENANT_REGISTER_DEFAULT_VERCODE != null && TENANT_REGISTER_DEFAULT_VERCODE.trim().length() > 0
					&& TENANT_REGISTER_DEFAULT_VERCODE.equalsIgnoreCase(vercode)) {
				// On this path the format, uniqueness and SMS checks are all skipped, and
				// register2's JSON is returned as is.
				Method register2 = tenantRegisterImpl.getDeclaredMethod("register2", JSONObject.class);
				JSONObject register2Result = (JSONObject) register2.invoke(tenantRegisterImpl.newInstance(), ins_value);
				response.getWriter().println(register2Result.toString());
				return;
			}
			// 普通短信校验码
			ins_value.put("vercode", mobilephoneNumber + vercode);
			// On failure this servlet writes nothing itself; on success the code's cookie is
			// removed.
			if(!LoginUserInfoManager.checkVerCode(request, response, ins_value, userSessionCode)) {
				return;
			} else {
				LoginUserInfoManager.delCookie(request, response, userSessionCode, null);
			}
			String password = ins_value.getString("PASSWORD");
			String emailRegex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			// Matches an optional "+digits" prefix and then 11 digits starting with 1 and 3, 4, 5,
			// 7 or 8, e.g. "+8613812345678" passes and "12812345678" fails.
			String phoneRegex = "(\\+\\d+)?1[34578]\\d{9}$";
			if(!Pattern.matches(phoneRegex, mobilephoneNumber) && !Pattern.matches(emailRegex, mobilephoneNumber)) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.TenantRegister.NAME_FORMAT_ERROR_CODE, ControlConstant.TenantRegister.NAME_FORMAT_ERROR);
				response.getWriter().println(res.toString());
				return;
			}
			// Needs 6 to 20 characters that are not all digits, all letters or all other
			// characters, e.g. "abc123" passes and "123456" fails.
			String passwordRegex = "^(?![\\d]+$)(?![a-zA-Z]+$)(?![^\\da-zA-Z]+$).{6,20}$";
			if (!Pattern.matches(passwordRegex, password)) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.TenantRegister.PASSWORD_FORMAT_ERROR_CODE, ControlConstant.TenantRegister.PASSWORD_FORMAT_ERROR);
				response.getWriter().println(res.toString());
				return;
			} 
			// Unlike the other two lookups, getMethod also finds an inherited public method; a
			// true result means the name is already taken.
			Method checkNotUniqueCreateMethod = tenantRegisterImpl.getMethod("checkNotUniqueCreate",
					String.class);
			Boolean checkExist = (Boolean) checkNotUniqueCreateMethod.invoke(tenantRegisterImpl.newInstance(), mobilephoneNumber);
			if (checkExist) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.TenantRegister.NAME_REGISTERED_CODE, ControlConstant.TenantRegister.NAME_REGISTERED);
				response.getWriter().println(res.toString());
				return;
			} 
			Method registerMethod = tenantRegisterImpl.getDeclaredMethod("register", JSONObject.class);
			// Null means success; any returned string is appended to the error message after " --
			// ".
			String registerResult = (String) registerMethod.invoke(tenantRegisterImpl.newInstance(), ins_value);
			if (registerResult != null) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.TenantRegister.RPC_REGISTER_ERROR_CODE, ControlConstant.TenantRegister.RPC_REGISTER_ERROR + " -- " + registerResult);
				response.getWriter().println(res.toString());
				return;
			} 
			JSONObject responseJSON = ResponseUtil.ResultInfo("注册成功！");
			response.getWriter().println(responseJSON.toString());
		} catch (Exception e) {
			// Exceptions thrown inside the reflectively invoked methods also end up here, wrapped
			// by the reflection call.
			log.error(e.getMessage(), e);
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.CALL_METHOD_MESSAGE_CODE, ControlConstant.CALL_METHOD_MESSAGE);
			response.getWriter().println(res.toString());
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}
}
