/*
 * Shared result constants: a top-level success code with success and fail flags, and nested groups
 * that pair each user-facing message with a numeric code. Codes restart at 1 in each group, so a
 * code means something only together with its group.
 */
package com.ai.sso.constant;

public interface ControlConstant {
	public static final long SUCCESS_CODE 			= 0L;
	public static final String SUCCESS_FLAG 		= "SUCCESS";
	public static final String FAIL_FLAG 			= "FAIL";
	public static final String CALL_METHOD_MESSAGE	= "异常错误！";
	/**
	 * 9999 is the catch-all code paired with the generic error message above, while zero stands
	 * for success.
	 */
	public static final long CALL_METHOD_MESSAGE_CODE = 9999L;
	
	/**
	 * Request parameter names (service code, params, session id, sign), plus this group's own
	 * success code, flags and missing-verification-code message.
	 */
	public interface Param {
		public static final String SERVICE_CODE 			= "servicecode";
		public static final String PARAMS 					= "params";
		public static final String SESSION_ID 				= "sessionid";
		public static final String SIGN 					= "sign";
		
		public static final long SUCCESS_CODE 				= 0L;
		public static final String SUCCESS_FLAG 			= "SUCCESS";
		public static final String FAIL_FLAG 				= "FLAG";
		
		public static final String LOGIN_NO_VERCODE 		= "无验证码！";
		public static final long LOGIN_NO_VERCODE_CODE 		= 1L;
	}

	/**
	 * Login and logout failures numbered 1 to 6; the first entry repeats the message and code kept
	 * in Param.
	 */
	public interface LOGIN {
		public static final String LOGIN_NO_VERCODE 		= "无验证码！";
		public static final long LOGIN_NO_VERCODE_CODE 	= 1L;
		
		public static final String LOGIN_NO_CLASS 			= "没有配置登陆类USER_LOGIN_AUTH_CLASS！";
		public static final long LOGIN_NO_CLASS_CODE 		= 2L;
		
		public static final String LOGIN_ERROR 				= "登陆错误！";
		public static final long LOGIN_ERROR_CODE 			= 3L;
		
		public static final String LOGOUT_ERROR 				= "登出错误！";
		public static final long LOGOUT_ERROR_CODE 			= 4L;
		
		public static final String NOT_LOGIN_ERROR 			= "没有登陆！";
		public static final long NOT_LOGIN_ERROR_CODE 		= 5L;
		
		public static final String VERCODE_ERROR 				= "验证码校验错误！";
		public static final long VERCODE_ERROR_CODE 			= 6L;
	}
	
	/**
	 * Registration failures numbered 1 to 6, so NAME_FORMAT_ERROR_CODE is 1 here just as
	 * LOGIN_NO_VERCODE_CODE is 1 in LOGIN.
	 */
	public interface TenantRegister {
		public static final String NAME_FORMAT_ERROR 		= "该邮箱地址或者手机号码格式不正确！";
		public static final long NAME_FORMAT_ERROR_CODE 	= 1L;
		
		public static final String NAME_REGISTERED 			= "该邮箱地址或者手机号码已注册！";
		public static final long NAME_REGISTERED_CODE 		= 2L;
		
		public static final String PASSWORD_FORMAT_ERROR 	= "密码格式不正确！";
		public static final long PASSWORD_FORMAT_ERROR_CODE= 3L;
		
		public static final String RPC_REGISTER_ERROR 		= "注册内部失败！";
		public static final long RPC_REGISTER_ERROR_CODE 	= 4L;
		
		public static final String VERCODE_BLANK 				= "验证码为空！";
		public static final long VERCODE_BLANK_CODE 			= 5L;
		
		public static final String MAIL_SENT_FAIL 			= "邮箱发送验证码失败！";
		public static final long MAIL_SENT_FAIL_CODE 			= 6L;
	}
}
