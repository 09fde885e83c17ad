/*
 * Exposes one session manager that forwards every login, session, cookie, key-value and
 * authorization call to a single LoginUserInfoUtil. It also runs a background thread that calls
 * checkUserInfo on that helper at intervals. The first getInstance call creates the manager, and
 * its constructor starts the thread, so the sweeping begins on first use. The interval is read
 * once, when the class initializes.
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

public class SSOSessionManager implements Runnable {
	
	/**
	 * Seconds from SESSION_INTERVAL converted to milliseconds, so 30 becomes 30000.
	 */
	private static int intervalTimes = Resource.getIntValue("SESSION_INTERVAL") * 1000;

	/**
	 * Shared by the delegating methods and the sweep thread, so request threads and the sweep call
	 * it concurrently.
	 */
	LoginUserInfoUtil login_util = new LoginUserInfoUtil(); 

	/**
	 * The manager, and with it the sweep thread, is created on the first getInstance call.
	 */
	private static class Holder {
		public static final SSOSessionManager manager = new SSOSessionManager();
	}

	public static SSOSessionManager getInstance(){
		return Holder.manager;
	}
	
	private SSOSessionManager(){
		// The thread starts inside the constructor, after field initializers have assigned
		// login_util, so run never sees it unset.
		new Thread(this).start();
	}
	
	// 定时清理过期的用户会话，间隔至少10秒
	@Override
	public void run() {
		// The wait is the larger of 10 seconds and the configured interval: SESSION_INTERVAL 5
		// gives 5000, so 10000 is used, while 60 gives 60000.
		long delay_time = 10 * 1000;
		if(intervalTimes > delay_time)
			delay_time = intervalTimes;
		// Never exits. An interrupt only cuts one sleep short, after which the sweep runs early
		// and the loop continues.
		while(true){
			try {
				Thread.sleep(delay_time);
			} catch (InterruptedException e) {
			}
			this.login_util.checkUserInfo();
		}
	}
	
	
	/**
	 * Stores userInfo under sessId together with its active time and random value, returning the
	 * helper's boolean.
	 */
	public boolean addUserInfo(String sessId, JSONObject userInfo,
			long active_time, String random) {
		return this.login_util.addUserInfo(sessId, userInfo,active_time, random);
	}
	
	public JSONObject removeUserInfo(String sessId){
		return this.login_util.removeUserInfo(sessId);
	}
	
	public boolean checkUser(String sessId){
		return this.login_util.checkUser(sessId);
	}
	
	public JSONObject getSessionUserInfo(HttpServletRequest request){
		return this.login_util.getSessionUserInfo(request);
	}
	
	public JSONObject getUserInfo(HttpServletRequest request){
		return this.login_util.getUserInfo(request);
	}

	/**
	 * The filter chain is passed on unchanged along with the request and response.
	 */
	public boolean checkAuth(ServletRequest request,ServletResponse response, FilterChain filterChain) {
		return this.login_util.checkAuth(request, response, filterChain);
	}
	
	public JSONObject getUserInfo(String sessId){
		return this.login_util.getUserInfo(sessId);
	}
	
	/**
	 * Passes the session id, sign and sign_key to the helper for sign verification.
	 */
	public boolean checkUserSign(String sessionId,String sign, String sign_key){
		return this.login_util.checkUserSign(sessionId, sign, sign_key);
	}

	/**
	 * This method, getSessionInfo and delSessionInfo each forward a session id with a prefix; the
	 * helper decides how the two form the stored entry.
	 */
	public boolean setSessionInfo(String sessionId, String value,String prefix){
		return this.login_util.setSessionInfo(sessionId, value,prefix);
	}
	
	public String getSessionInfo(String sessionId,String prefix){
		return this.login_util.getSessionInfo(sessionId,prefix);
	}

	public boolean delSessionInfo(String sessionId,String prefix){
		return this.login_util.delSessionInfo(sessionId,prefix);
	}
	
	public String getCookie(HttpServletRequest httprequest,String key){
		return this.login_util.getCookie(httprequest, key);
	}
	
	public void redirectPortalHome(HttpServletRequest request,HttpServletResponse response){
		this.login_util.redirectPortalHome(request, response);
	}	
	
	public void setCookie(HttpServletRequest request,HttpServletResponse response,String key, String value){
		this.login_util.setCookie(request, response, key, value);
	}
	
	public void delCookie(HttpServletRequest request,HttpServletResponse response,String key, String value) {
		this.login_util.delCookie(request, response, key, value);
	}
	
	/**
	 * IOException and UnsupportedEncodingException from the helper propagate to the caller.
	 */
	public void sendRedirectUrl(HttpServletRequest request,HttpServletResponse response,String servletUrl) throws IOException,UnsupportedEncodingException{
		this.login_util.sendRedirectUrl(request, response, servletUrl);
	}
	
	public String getRandomString(int length){
		return this.login_util.getRandomString(length);
	}

	public Cookie newCookie(HttpServletRequest request,String name, String value){
		return this.login_util.newCookie(request, name, value);
	}
	
	public Cookie newCookie(HttpServletRequest request, String name, String value,boolean isEncode, String domain){
		return this.login_util.newCookie(request, name, value,isEncode, domain);
	}
	
	public void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException{
		this.login_util.checkLogin(request, response);
	}	
	
	/**
	 * Overloads that take auth_class or login_class pass that name to the helper; the shorter
	 * forms leave the choice to the helper.
	 */
	public void checkLogin(HttpServletRequest request, HttpServletResponse response, String auth_class) throws IOException {
		this.login_util.checkLogin(request, response, auth_class);
	}	
	
	public boolean checkVerCode(HttpServletRequest request, HttpServletResponse response, JSONObject params, String userSessionCode) throws IOException{
		return this.login_util.checkVerCode(request, response, params, userSessionCode);
	}
	
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params){
		this.login_util.checkLoginIn(request, response, params);
	}	
	
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params,String login_class){
		this.login_util.checkLoginIn(request, response, params,login_class);
	}	
	
	public boolean setSessionUser(HttpServletRequest request,HttpServletResponse response){
		return this.login_util.setSessionUser(request, response);
	}
	

	public void loginIn(HttpServletRequest request, HttpServletResponse response) {
		this.login_util.loginIn(request, response);
	}
	
	public void loginIn(HttpServletRequest request, HttpServletResponse response,String auth_class) {
		this.login_util.loginIn(request, response,auth_class);
	}

	public void logout(HttpServletRequest request, HttpServletResponse response){
		this.login_util.logout(request, response);
	}
	
	public void logout(HttpServletRequest request, HttpServletResponse response, String auth_class){
		this.login_util.logout(request, response, auth_class);
	}	
	
    /**
     * Unlike the boolean overload above, this form takes the user info and session key explicitly
     * and returns the helper's String.
     */
    public String setSessionUser(HttpServletRequest request,HttpServletResponse response,JSONObject user_info,String sessionKey){
		return this.login_util.setSessionUser(request, response, user_info, sessionKey);
	}

	public boolean isLogin(HttpServletRequest request,HttpServletResponse response){
		return this.login_util.isLogin(request, response);
	}	

	public boolean checkInterface(HttpServletRequest request,HttpServletResponse response){
		return this.login_util.checkInterface(request, response);
	}
	
	/**
	 * Plain key-value operations forwarded to the helper; setex also passes a lifetime count.
	 */
	public boolean set(String key, String value){
		return this.login_util.set(key, value);
	}
	public boolean setex(String key, String value,int second){
		return this.login_util.setex(key, value,second);
	}
	public String get(String key){
		return this.login_util.get(key);
	}
	public boolean del(String key){
		return this.login_util.del(key);
	}
	
	/**
	 * Both checks take a session id and an entity code list string; checkEntityAuth returns the
	 * helper's JSON and checkInterfaceAuth a boolean.
	 */
	public JSONObject checkEntityAuth(String sessionId, String entity_code_list){
		return this.login_util.checkEntityAuth(sessionId, entity_code_list);
	}
	public boolean checkInterfaceAuth(String sessionId,String entity_code_list){
		return this.login_util.checkInterfaceAuth(sessionId, entity_code_list);
	}

	/**
	 * Sign-based login check by session id that returns nothing, so any outcome comes from the
	 * helper's side effects.
	 */
	public void checkLogin(String sessionId, String sign, String sign_key, JSONObject userinfo) {
		this.login_util.checkLogin(sessionId, sign, sign_key, userinfo);
	}
}
