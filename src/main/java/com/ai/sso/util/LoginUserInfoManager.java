/*
 * Gives callers a static entry point to the SSOSessionManager singleton. It exposes the manager's
 * key-value storage, session user records, prefixed session entries, sign checks, cookies,
 * redirects, verification codes, login, logout and interface or entity checks under the same
 * method names. Each method except checkAuth calls SSOSessionManager.getInstance() at call time,
 * forwards its arguments and returns the manager's result unchanged. The class keeps no state of
 * its own. Behaviour on null input, unknown sessions or failures is decided by the manager, as is
 * any order the calls need.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 用于提供SSO 用户信息 管理等功能
 *  
 */
public class LoginUserInfoManager
{   
	/**
	 * Returns the manager's success flag as is; setex below forwards the same pair plus an int
	 * second argument.
	 */
	public static boolean set(String key, String value) {
		return SSOSessionManager.getInstance().set(key, value);
	}
	public static boolean setex(String key, String value, int second) {
		return SSOSessionManager.getInstance().setex(key, value, second);
	}
	public static String get(String key ) {
		return SSOSessionManager.getInstance().get(key);
	}
	public static boolean del(String key) {
		return SSOSessionManager.getInstance().del(key);
	}
    /**
     * sessId, userInfo, active_time and random are not checked here, so null or repeated session
     * ids reach the manager exactly as given.
     */
    public static boolean addUserInfo(String sessId, JSONObject userInfo, long active_time,String random)
    {
        return SSOSessionManager.getInstance().addUserInfo(sessId, userInfo, active_time, random);
    }
    
    public static JSONObject removeUserInfo(String sessId)
    {
        return SSOSessionManager.getInstance().removeUserInfo(sessId);
    }
    
    public static boolean checkUser(String sessId){
    	return SSOSessionManager.getInstance().checkUser(sessId);
    }
    /**
     * Both request-based lookups pass the whole request, leaving it to the manager to find the
     * session id in it.
     */
    public static JSONObject getSessionUserInfo(HttpServletRequest request){
    	return SSOSessionManager.getInstance().getSessionUserInfo(request);
    }
    public static JSONObject getUserInfo(HttpServletRequest request)
    {
        return SSOSessionManager.getInstance().getUserInfo(request);
    }
    //获取用户访问权限
    public static boolean checkAuth(ServletRequest request, ServletResponse response, FilterChain filterChain)
    {
        // Answers true for every call without consulting the session manager, the request or the
        // filter chain.
        return true;
    }
    //通过session_id 获取用户信息
    public static JSONObject getUserInfo(String sessId)
    {
        // Same kind of lookup as the request overload above, but keyed by a session id the caller
        // already holds.
        return SSOSessionManager.getInstance().getUserInfo(sessId);
    }
    public static boolean checkUserSign(String sessionId, String sign){
    	// Passes null as sign_key, so this is the three-argument form below called with a null
    	// key.
    	return SSOSessionManager.getInstance().checkUserSign(sessionId, sign,null);
    }
    public static boolean checkUserSign(String sessionId, String sign,String sign_key){
    	return SSOSessionManager.getInstance().checkUserSign(sessionId, sign,sign_key);
    }
    public static boolean setSessionInfo(String sessionId, String value, String prefix){
    	// Set, get and delete of session info all forward the same sessionId and prefix pair
    	// unchanged.
    	return SSOSessionManager.getInstance().setSessionInfo(sessionId, value, prefix);
    }
    public static String getSessionInfo(String sessionId,String prefix){
    	return SSOSessionManager.getInstance().getSessionInfo( sessionId, prefix);
    }
    public static boolean delSessionInfo(String sessionId,String prefix){
    	return SSOSessionManager.getInstance().delSessionInfo(sessionId, prefix);
    }
    public static String getCookie(HttpServletRequest httprequest,String key){
    	return SSOSessionManager.getInstance().getCookie( httprequest, key);
    }
    
    public static void redirectPortalHome(HttpServletRequest request,HttpServletResponse response){
    	 SSOSessionManager.getInstance().redirectPortalHome(request, response);
    }
    
    public static void setCookie(HttpServletRequest request,HttpServletResponse response,
			String key,String value){
    	 // Cookie reads, writes and deletes go through the manager with the request and response
    	 // supplied by the caller.
    	 SSOSessionManager.getInstance().setCookie(request, response, key, value);
    }
    public static void delCookie(HttpServletRequest request,
			HttpServletResponse response,String key,String value)
    {
    	SSOSessionManager.getInstance().delCookie(request, response, key, value);
    }
    
    public static void sendRedirectUrl(HttpServletRequest request,HttpServletResponse response,String servletUrl)throws IOException, UnsupportedEncodingException{
    	// Any IOException or UnsupportedEncodingException from the manager reaches the caller,
    	// because nothing is caught here.
    	SSOSessionManager.getInstance().sendRedirectUrl( request, response, servletUrl);
    }
    
    public static String getRandomString(int length){ //length表示生成字符串的长度
    	return SSOSessionManager.getInstance().getRandomString(length);
    }
    public static Cookie newCookie(HttpServletRequest request,String name,String value){
    	return SSOSessionManager.getInstance().newCookie(request, name, value);
    }
    /**
     * Unlike the three-argument newCookie, this one passes an explicit isEncode flag and domain
     * through.
     */
    public static Cookie newCookie(HttpServletRequest request,String name,String value,boolean isEncode,String domain){
    	return SSOSessionManager.getInstance().newCookie(request, name, value,isEncode,domain);
    }
    public static void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException{
    		SSOSessionManager.getInstance().checkLogin(request, response);
    }
    public static void checkLogin(HttpServletRequest request, HttpServletResponse response,String auth_class) throws IOException{
    	SSOSessionManager.getInstance().checkLogin(request, response, auth_class);
    }
    
    /**
     * The request-based checkLogin forms let IOException out. This form declares no checked
     * exception and takes sign, sign_key and the user JSON directly.
     */
    public static void checkLogin(String sessionId, String sign,String sign_key, JSONObject userinfo){
    	SSOSessionManager.getInstance().checkLogin(sessionId, sign, sign_key, userinfo);
    }
    
    //验证验证码
    public static boolean checkVerCode(HttpServletRequest request,HttpServletResponse response,JSONObject params,
 			String userSessionCode) throws IOException{
    	 // The boolean comes straight from the manager, and IOException is not caught.
    	 return SSOSessionManager.getInstance().checkVerCode(request, response, params, userSessionCode);
    }
    public static void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params){
    	// checkLoginIn, loginIn and logout each have a plain form and a form that forwards an
    	// extra class name string as is; the plain forms hand nothing extra to the manager.
    	SSOSessionManager.getInstance().checkLoginIn(request, response, params);
    }
    public static void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params,String login_class){
    	SSOSessionManager.getInstance().checkLoginIn(request, response, params, login_class);
    }
    public static void loginIn(HttpServletRequest request,HttpServletResponse response){
    	SSOSessionManager.getInstance().loginIn(request, response);
    }
    public static void loginIn(HttpServletRequest request,HttpServletResponse response,String auth_class){
    	SSOSessionManager.getInstance().loginIn(request, response,auth_class);
    }
    public static void logout(HttpServletRequest request,HttpServletResponse response){
    	SSOSessionManager.getInstance().logout(request, response);
    }
    public static void logout(HttpServletRequest request,HttpServletResponse response,String auth_class){
    	SSOSessionManager.getInstance().logout(request, response,auth_class);
    }
    public static String setSessionUser(HttpServletRequest request,HttpServletResponse response,JSONObject user_info,String sessionKey){
    	// This setSessionUser returns the manager's String for user_info and sessionKey; the
    	// two-argument overload below returns a boolean instead.
    	return SSOSessionManager.getInstance().setSessionUser(request, response, user_info, sessionKey);
    }
    public static boolean isLogin(HttpServletRequest request, HttpServletResponse response){
    	return SSOSessionManager.getInstance().isLogin(request, response);
    }
    public static boolean checkInterface(HttpServletRequest request, HttpServletResponse response){
    	return SSOSessionManager.getInstance().checkInterface(request, response);
    }
    public static boolean setSessionUser(HttpServletRequest request, HttpServletResponse response){
    	return SSOSessionManager.getInstance().setSessionUser(request, response);
    }
    public static boolean checkInterfaceAuth(String sessionId,String url){
    	return SSOSessionManager.getInstance().checkInterfaceAuth(sessionId, url);
    }
    public static JSONObject checkEntityAuth(String sessionId,String entity_code_list){
    	// entity_code_list is forwarded as a single string and the manager's JSONObject is
    	// returned, whereas checkInterfaceAuth above yields a boolean.
    	return SSOSessionManager.getInstance().checkEntityAuth(sessionId, entity_code_list);
    }
}
