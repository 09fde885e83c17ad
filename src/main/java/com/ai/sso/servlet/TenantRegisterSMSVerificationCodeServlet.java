/*
 * Sends a tenant registration verification code to the phone number or email given in
 * MOBILEPHONE_NUMBER. It checks the format, then calls checkNotUniqueCreate on a class loaded
 * reflectively from TENANT_REGISTER_CLASS to reject already registered values, and for emails
 * sends the code through that class's sendMail. It then stores value plus code for 300 seconds
 * under a per-client key and returns that key both in a cookie and in the JSON RESULT.
 * getUserSessionCode exposes the cookie name so other code can read the same cookie.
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
import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description: 租户注册发送短信验证码或邮箱验证码
 */
public class TenantRegisterSMSVerificationCodeServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(TenantRegisterSMSVerificationCodeServlet.class);
	public static String getUserSessionCode()
	{
		return userSessionCode;
	}
    /**
     * Used both as the cookie name and as the key of the id in the RESULT object.
     */
    private static String userSessionCode="user_session_code_TenantRegisterSMSVerificationCode";
    /**
     * Implementation class name read once when the class loads; every request creates a fresh
     * instance of it.
     */
    private static String tenantRegisterClassPath = Resource.getStrValue("TENANT_REGISTER_CLASS");
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	doPost(request,response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	request.setCharacterEncoding("UTF-8");
    	OutputStream output=null;
        try {
        	//这里跨域需要特殊处理
        	response.addHeader("Access-Control-Allow-Origin","*");
    		response.setContentType("text/html; charset=UTF-8");
    		response.setCharacterEncoding("UTF-8");
        	// 输入如手机号等所有参数
			JSONObject params = PortalDataFetch.getRequestParams(request);
			log.debug("TenantRegisterSMSVerificationCodeServlet  request input params ="+params.toString());
			// 邮箱和手机号都放在这个参数里
			String mobilephoneNumber = params.getString("MOBILEPHONE_NUMBER");
			
		    String emailRegex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		    // With Pattern.matches the whole string must match: an optional "+" and digits, then
		    // 1, one of 3/4/5/7/8 and nine more digits, e.g. "13812345678" or "+8613812345678".
		    String phoneRegex = "(\\+\\d+)?1[34578]\\d{9}$";
			// A missing MOBILEPHONE_NUMBER is null, so Pattern.matches throws NullPointerException
			// and the outer catch answers with the call-method error.
			if (!Pattern.matches(phoneRegex, mobilephoneNumber)&&!Pattern.matches(emailRegex, mobilephoneNumber)){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG,ControlConstant.TenantRegister.NAME_FORMAT_ERROR_CODE,ControlConstant.TenantRegister.NAME_FORMAT_ERROR);
				response.getWriter().println(res.toString());	
				return;
	        }
			// 判断手机号是否已经注册过了，如果注册过不发送验证码，直接错误返回2
			Class<?> tenantRegisterImplClass = Class.forName(tenantRegisterClassPath);
			// Needs an accessible no-argument constructor; reflection failures also end in the
			// outer catch.
			Object tenantRegisterImpl = tenantRegisterImplClass.newInstance();
			Method method = tenantRegisterImplClass.getMethod("checkNotUniqueCreate", String.class);
			// True means the value is already registered; a null return would fail on unboxing and
			// reach the outer catch.
			Boolean check = (Boolean) method.invoke(tenantRegisterImpl, mobilephoneNumber);
			if (check) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG,ControlConstant.TenantRegister.NAME_REGISTERED_CODE,ControlConstant.TenantRegister.NAME_REGISTERED);
				response.getWriter().println(res.toString());	
				return;
			}
			// 这里把手机号和验证码都存入缓存，键值userSessionCodeID通过cookie记录
			String userSessionCodeID=LoginUserInfoManager.getCookie(request, userSessionCode);
	        // An existing cookie value is reused, so repeated requests from one client overwrite
	        // the same cache entry.
	        if (userSessionCodeID==null || "".equals(userSessionCodeID.trim()))
	        {
	        	//重新生成
	        	userSessionCodeID=UUID.randomUUID().toString();
	        }
			// 6位随机数
			String successInfo="";
			// nextInt(899999) yields 0 to 899998, so the code is 100000 to 999998 and always six
			// digits.
			Integer verificationCode = new SecureRandom().nextInt(899999) + 100000;
			if (Pattern.matches(phoneRegex, mobilephoneNumber)) {
				verificationCode = 111111;
				successInfo = "短信";
			}
			
        	if(Pattern.matches(emailRegex, mobilephoneNumber)){  //邮箱注册
        		Method sendMail = tenantRegisterImplClass.getMethod("sendMail", String.class,String.class);
				JSONObject sendMailResult =(JSONObject) sendMail.invoke(tenantRegisterImpl, mobilephoneNumber, verificationCode+"");
				try{
					// A non-zero CODE means the send failed; a null result or a missing CODE
					// throws on unboxing and takes the catch below, giving the same mail failure
					// answer.
					if(0 != sendMailResult.getInteger("CODE")){
						log.error("邮箱发送验证码失败！/r/n"+sendMailResult.toJSONString());
						JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG,ControlConstant.TenantRegister.MAIL_SENT_FAIL_CODE,ControlConstant.TenantRegister.MAIL_SENT_FAIL);
						response.getWriter().println(res.toString());	
						return;
					}
					successInfo = "邮箱";
				}catch(Exception e){
					log.error(e.getMessage(),e);
					JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG,ControlConstant.TenantRegister.MAIL_SENT_FAIL_CODE,ControlConstant.TenantRegister.MAIL_SENT_FAIL);
					response.getWriter().println(res.toString());	
					return;
				}
			}
			//发送成功之后，再存储到全局中，有效期300秒
	        LoginUserInfoManager.setex(userSessionCodeID,mobilephoneNumber+verificationCode,300);
	        LoginUserInfoManager.setCookie(request, response, userSessionCode,userSessionCodeID);
			// 构建返回结果信息
			JSONObject responseJSON = new JSONObject();
	        responseJSON.put("MESSAGE", "操作成功！");
	        responseJSON.put("CODE", 0);
	        responseJSON.put("FLAG", "SUCCESS");
	        
	        JSONObject result = new JSONObject();
	        result.put(userSessionCode,userSessionCodeID);
	        result.put("INFO", "验证码发送成功，注意查收"+successInfo+"，有效期5分钟！");
	        responseJSON.put("RESULT", result);
			// 写入消息
	        response.setContentType("text/html; charset=UTF-8");
    		response.setCharacterEncoding("UTF-8");
	        // Once output is set the body uses the output stream, and the catch then skips
	        // getWriter, which the servlet API forbids after getOutputStream on the same response.
	        output = response.getOutputStream();
	        byte[] dataByteArr = responseJSON.toString().getBytes("UTF-8");
	        output.write(dataByteArr);
	        // These headers come after the body bytes and reach the client only if the response is
	        // not yet committed.
	        response.setHeader("Pragma","no-cache");
	        response.setHeader("Cache-Control","no-cache");
	        response.setDateHeader("Expires",-1);
		} catch(Exception e){
			log.error(e.getMessage(),e);
			if (output==null) {
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG,ControlConstant.CALL_METHOD_MESSAGE_CODE,ControlConstant.CALL_METHOD_MESSAGE);
				response.getWriter().println(res.toString());
			}
		} finally {
			if (output!=null) output.close();
		}
    }
}
