/*
 * Handles single sign-on sessions: logs users in through a pluggable UserLoginIntf class, issues a
 * session id and an MD5 sign, and checks both on later requests. Session data lives in a key-value
 * store that is reached by reflection on the class named by COOKIE_CACHE_CLASS, with a local map
 * kept beside it. Store keys are the session id plus the suffixes _active_time, _random,
 * _data_auth, _interface_auth and _entity_auth. On login, loginIn checks the verification code,
 * checkLoginIn authenticates, and setSessionUser stores the user and sets cookies. On later
 * requests, getCookie finds the id and sign, checkUserSign recomputes the sign, and getUserInfo
 * applies the idle timeout and renews it. checkInterface and checkEntityAuth then test the
 * permission lists saved at login.
 */
package com.ai.sso.util;

import com.ai.sso.constant.ControlConstant;
import com.ai.sso.external.PortalDataFetch;
import com.ai.sso.external.UserLoginIntf;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance reads all its settings from Resource when it is constructed. The JWT fields may
 * later be overwritten with defaults when blank, so that state is per instance.
 */
public class LoginUserInfoUtil implements LoginUserInfoIntf {
	
	private Log log = LogFactory.getLog(LoginUserInfoUtil.class);
	/**
	 * Local mirror of session id to user JSON, with an initial capacity of 100. addUserInfo and
	 * successful getUserInfo calls fill it; removeUserInfo and checkUserInfo prune it. checkUser
	 * consults only this map, never the store.
	 */
	private Map userInfoMap = new ConcurrentHashMap(100);
	public final String COOKIE_DOMAIN = Resource.getStrValue("COOKIE_DOMAIN");
	/**
	 * When 0, the store wrappers touch nothing: set, setex and del report true, while get and
	 * getTime return null. The sign recipe then also leaves out the random string.
	 */
	public final int is_cache = Resource.getIntValue("COOKIE_IS_CACHE");
	
	//session的超时时间 单位是毫秒 和session+random+sign超时是一致的
	private int timeoutMilSecs = Resource.getIntValue("SESSION_TIMEOUT")*1000;	
	/**
	 * Max-age in seconds that newCookie puts on every cookie it builds; delCookie uses 0 instead.
	 */
	private int IMAXAGE = Resource.getIntValue("COOKIE_MAXAGE");
	/**
	 * 1 turns on JWT handling: checkLogin falls back to reading the token, and setSessionUser
	 * issues one.
	 */
	private int is_use_jwt = Resource.getIntValue("is_use_jwt");
	/**
	 * Replaced by a built-in default the first time a JWT path finds it blank; jwt_token_key gets
	 * the same treatment with "token".
	 */
	private String jwt_secret_key = Resource.getStrValue("jwt_secret_key");
	/**
	 * Token lifetime in hours; setSessionUser turns 0 into 24.
	 */
	private int jwt_ttl = Resource.getIntValue("jwt_ttl");
	private String jwt_token_key = Resource.getStrValue("jwt_token_key");
	/**
	 * Default UserLoginIntf class name, instantiated anew by reflection each time it is used; a
	 * per-call class name can override it.
	 */
	private String user_login_auth_class = Resource.getStrValue("USER_LOGIN_AUTH_CLASS");
	
	/**
	 * Store class whose declared set, setex, get, del and getTime methods are invoked on a fresh
	 * instance for every call.
	 */
	private String cache_session_cls_name = Resource.getStrValue("COOKIE_CACHE_CLASS");
	private String main_page = Resource.getStrValue("MAIN_PAGE");
	/**
	 * Name of a user-info field. When the logged-in user has this field, its value is appended to
	 * the signed string and sent as a third cookie.
	 */
	private String sign_key_code = Resource.getStrValue("SIGN_KEY_CODE");
	/**
	 * Body text that redirectPortalHome writes when MAIN_PAGE is not configured.
	 */
	private String return_info = Resource.getStrValue("RETURN_TAG");
	/**
	 * A "sessionKey" request header equal to this value makes isLogin and checkInterface return
	 * true without a session.
	 */
	private String global_session_key = Resource.getStrValue("GLOBAL_SESSION_KEY");
	/**
	 * Path set on every cookie built or expired here.
	 */
	private String strPath = Resource.getStrValue("COOKIE_PATH");
	/**
	 * checkInterface enforces the URL permission lists only when this is 1.
	 */
	public final int is_check_interface = Resource.getIntValue("is_check_interface");
	/**
	 * A submitted vercode equal to this value is accepted by checkVerCode without any store
	 * lookup.
	 */
	public final String SESSION_DEFAULT_VERCODE = Resource.getStrValue("SESSION_DEFAULT_VERCODE", "example_example");
	
	
	/**
	 * Writes key/value through the store class. Returns true only when the invoked method yields a
	 * Boolean true. A missing class, a null or non-Boolean result, or any reflective failure is
	 * logged and gives false.
	 */
	@Override
	public boolean set(String key, String value) {
		if(this.is_cache==0){
			return true;
		}
		Class pclass = null;
		if(cache_session_cls_name!=null && ! "".equals(cache_session_cls_name)){
			try {
				pclass = Class.forName(cache_session_cls_name);
			}catch (ClassNotFoundException e) {
				log.error(e.getMessage(), e);
			}

		}
        if(pclass!=null)
        {
            Method method = null;
            try {
                // getDeclaredMethod sees only methods declared directly on the store class, not
                // inherited ones. newInstance needs an accessible no-argument constructor.
                method = pclass.getDeclaredMethod("set", new Class[]{String.class, String.class});
                Object o = method.invoke(pclass.newInstance(), key, value);
                if(o==null){
                	return false;
                }else{                                  	
                	// The result counts as a Boolean by its class name containing "Boolean". Any
                	// other return type gives false.
                	if(o.getClass().getName().indexOf("Boolean")>=0){
                		return ((Boolean) o);
                		
                	}else{
                		return false;
                	}
                }
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                return false;
            }
        }
        else 
        {
        	log.error("class is null");
        	return false;
        }
	}

	/**
	 * Same flow as set but passes an expiry in seconds. The int argument is boxed for invoke and
	 * matched against the int.class parameter.
	 */
	@Override
	public boolean setex(String key, String value,int second) {
		if(this.is_cache==0){
			return true;
		}
		Class pclass = null;
		if(cache_session_cls_name!=null && ! "".equals(cache_session_cls_name)){
			try {
				pclass = Class.forName(cache_session_cls_name);
			}catch (ClassNotFoundException e) {
				log.error(e.getMessage(), e);
			}

		}
        if(pclass!=null)
        {
            Method method = null;
            try {
                // The lookup needs a setex(String, String, int) signature exactly; an Integer
                // parameter would not match.
                method = pclass.getDeclaredMethod("setex", new Class[]{String.class, String.class,int.class});
                Object o = method.invoke(pclass.newInstance(), key, value,second);
                if(o==null){
                	return false;
                }else{                                  	
                	if(o.getClass().getName().indexOf("Boolean")>=0){
                		return (Boolean)o;
                		
                	}else{
                		return false;
                	}
                }
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                return false;
            }
        }
        else 
        {
        	log.error("class is null");
        	return false;
        }
	}
	

	/**
	 * Returns the store's value for key. It gives null when caching is off, the class cannot be
	 * loaded, the key is absent, or the call fails.
	 */
	@Override
	public String get(String key){
		if(this.is_cache==0){
			return null;
		}
		Class pclass = null;
		if(cache_session_cls_name!=null && ! "".equals(cache_session_cls_name)){
			try {
				pclass = Class.forName(cache_session_cls_name);
			}catch (Exception e) {
				log.error(e.getMessage(), e);
			}

		}
        if(pclass!=null)
        {
            Method method = null;
            try {
                method = pclass.getDeclaredMethod("get", new Class[]{String.class});
                Object o = method.invoke(pclass.newInstance(), key);
                if(o==null){
                	return null;
                }else{                                  	
                	// A non-String result throws ClassCastException here, which the catch below
                	// turns into null.
                	return (String) o;
                }
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                return null;
            }
        }
        else 
        {
        	log.error("class is null");
        	return null;
        }
	}

	/**
	 * Deletes key through the store class and returns its Boolean result. A null result fails on
	 * unboxing and a non-Boolean fails on the cast; both are caught and give false.
	 */
	@Override
	public boolean del(String key){
		if(this.is_cache==0){
			return true;
		}
		Class pclass = null;
		if(cache_session_cls_name!=null && ! "".equals(cache_session_cls_name)){
			try {
				pclass = Class.forName(cache_session_cls_name);
			}catch (ClassNotFoundException e) {
				log.error(e.getMessage(), e);
			}

		}
        if(pclass!=null)
        {
            Method method = null;
            try {
                method = pclass.getDeclaredMethod("del", new Class[]{String.class});
                Object o = method.invoke(pclass.newInstance(), key);
               
                return (Boolean) o;
                
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                return false;
            }
        }
        else 
        {
        	log.error("class is null");
        	return false;
        }
	}
	
	/**
	 * Invokes the store's no-argument getTime. Unlike the other wrappers, a missing class is not
	 * logged here; it simply gives null.
	 */
	public String getTime(){
		if(this.is_cache==0){
			return null;
		}
		Class pclass = null;
		if(cache_session_cls_name!=null && ! "".equals(cache_session_cls_name)){
			try {
				pclass = Class.forName(cache_session_cls_name);
			}catch (ClassNotFoundException e) {
			}

		}
        if(pclass!=null)
        {
            Method method = null;
            try {
                method = pclass.getDeclaredMethod("getTime", new Class[]{});
                Object o = method.invoke(pclass.newInstance());
               
                return (String) o;
                
            }catch (Exception e) {
                log.error(e.getMessage(), e);
                return null;
            }
        }
        else 
        {
        	return null;
        }
	}
	
	/**
	 * Puts the user into the local map first, then makes three store writes: the JSON, the
	 * activity time and the random string. It returns false if any write reports failure; the map
	 * entry is kept whatever the outcome.
	 */
	@Override
	public boolean addUserInfo(String sessId, JSONObject userInfo, long active_time, String random) {
		userInfoMap.put(sessId, userInfo);
		boolean bF=true;	
		try
		{
			if(!set(sessId, userInfo.toString())){
				bF=false;
			}
			log.debug("set active time="+sessId+" active_time="+active_time);
			if(!set(sessId + "_active_time", String.valueOf(active_time))){
				bF=false;
			}
			if(!set(sessId + "_random", random)){
				bF=false;
			}
		}catch(Exception e){
		}				
		return bF;
	}

	/**
	 * Issues the six store deletions that match the keys written at login and ignores their
	 * results. It returns the local map's removed entry, which is null if this instance never held
	 * the id.
	 */
	@Override
	public JSONObject removeUserInfo(String sessId) {
		try
		{
			del(sessId);
			del(sessId+"_active_time");
			del(sessId+"_random");
			del(sessId+"_data_auth");
			del(sessId+"_interface_auth");
			del(sessId+"_entity_auth");
		}catch(Exception e){
		}
		
		return (JSONObject)userInfoMap.remove(sessId);
	}

	/**
	 * Looks only at the local map, so it ignores the store contents and the idle timeout.
	 */
	@Override
	public boolean checkUser(String sessId) {
		return userInfoMap.containsKey(sessId);

	}

	/**
	 * Finds the session id through getCookie and delegates to getUserInfo(String). The call
	 * therefore counts as activity and can expire the session.
	 */
	@Override
	public JSONObject getSessionUserInfo(HttpServletRequest request){
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			return getUserInfo(sessionId);
		}
		return null;
	}
	
	
	/**
	 * Identical flow to getSessionUserInfo.
	 */
	@Override
	public JSONObject getUserInfo(HttpServletRequest request) {
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			return getUserInfo(sessionId);
		}
		return null;
	}
	
	/**
	 * Returns false without looking at its arguments.
	 */
	@Override
	public boolean checkAuth(ServletRequest request, ServletResponse response, FilterChain filterChain){
		return false;
	}
	
	
	/**
	 * Loads and parses the stored user JSON, then applies the idle window. Inside the window it
	 * writes the current time back and refreshes the local map; outside it, removeUserInfo deletes
	 * every key and null is returned.
	 */
	@Override
	public JSONObject getUserInfo(String sessId) {
		String us = get(sessId);
		if(us==null){
			log.error("session_id="+sessId+"用户会话不存在！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
			return null;
		}		
		JSONObject userInfo = null;
		try {
			log.error("userInfo2="+us);
			userInfo = JSONObject.parseObject(us);
		}catch (Exception e) {
			log.debug(e.getMessage(), e);
			return null;
		}
		if(userInfo==null){
			return null;
		}
		// A missing or non-numeric timestamp leaves last_active_time at 0. The window test then
		// fails for any current clock value, so the session is removed.
		String tmp = get(sessId+"_active_time");
		long last_active_time = 0;
		if(tmp!=null){
			try{
				last_active_time = Long.parseLong(tmp);
			}catch(Exception e){
				last_active_time = 0;
			}
		}

		// Worked example: with a 1,800,000 ms timeout and last activity at 1,000,000, a request is
		// accepted up to time 2,800,180; a later request expires the session.
		long active_time = System.currentTimeMillis();
		try{
			//session超时时间再加180毫秒的余量
			if((active_time <= last_active_time + timeoutMilSecs + 180)){
				log.debug("set active time="+sessId+" active_time="+active_time);
				set(sessId + "_active_time", String.valueOf(active_time));
				this.userInfoMap.put(sessId, userInfo);
			}else{
				log.debug("remove user info key="+sessId+" active_time="+active_time+" last_active_time="+last_active_time);
				this.removeUserInfo(sessId);	
				userInfo = null;
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}			
		return userInfo;
	}

	/**
	 * Recomputes the sign with the same recipe as setSessionUser and compares it with the supplied
	 * one. Example with caching on: id "abc", random "r1" and sign key "k" give MD5("abcr1_k").
	 */
	@Override
	public boolean checkUserSign(String sessionId, String sign, String sign_key) {
		if(sign==null || "".equals(sign)){
			return false;
		}
		String p_str = sessionId;
		// The key sessionId + "_random" is the one addUserInfo wrote.
		String random =  get(sessionId+"_"+"random");
		// With caching on, a session lacking its stored random string can never verify.
		if(is_cache==1 && (random==null || "".equals(random))){
			return false;
		}
		//与setSessionUser一致：不缓存时签名不含随机串
		if(is_cache==1){
			p_str = p_str + random;
		}
		// The sign key is joined with an underscore, so "abc" with key "k" and no random string
		// hashes "abc_k".
		if(sign_key!=null && ! "".equals(sign_key)){
			p_str = p_str + "_" + sign_key;
		}				
		String csign = CipherUtils.MD5Encode(p_str);				

		
		// The comparison alone decides the return value. The getUserInfo call below may expire or
		// renew the session, but it does not change what is returned.
		boolean ret = sign.equals(csign);	
		//getUserInfo先判断超时（超时则清除会话），未超时才续期
		if(ret && getUserInfo(sessionId)!=null)
		{
			long c_time = System.currentTimeMillis();
			log.debug("set active time="+sessionId+" c_time="+c_time);
			set(sessionId + "_active_time", String.valueOf(c_time));
		}

		return ret;
	}

	/**
	 * Stores value under sessionId_prefix and returns true whatever the store reports.
	 */
	@Override
	public boolean setSessionInfo(String sessionId, String value, String prefix) {
		set(sessionId+"_"+prefix, value);
		return true;
	}
	/**
	 * Reads the value that setSessionInfo stored under sessionId_prefix.
	 */
	@Override
	public String getSessionInfo(String sessionId, String prefix){
		return get(sessionId+"_"+prefix);
	}
	
	/**
	 * Deletes sessionId_prefix and returns true whatever the store reports.
	 */
	@Override
	public boolean delSessionInfo(String sessionId, String prefix){
		del(sessionId+"_"+prefix);
		return true;
	}
	

	/**
	 * Sweeps the local map and removes sessions whose stored activity time is older than the
	 * timeout. This check is strict and has no 180 ms margin.
	 */
	@Override
	public void checkUserInfo() {
		Iterator keyIter = userInfoMap.keySet().iterator();
		// Keys are copied into a list first, so removals happen outside the map iteration.
		List list = new ArrayList();
		while(keyIter.hasNext()) {
			String key = (String)keyIter.next();
			list.add(key);
		}
		for(int i=0;i<list.size();i++){
			String key = (String)list.get(i);
			String at = get(key+"_active_time");
			
			// If the store holds no activity time, only the local entry is dropped; no store keys
			// are deleted.
			if(at!=null){
				try{
					long atime = Long.parseLong(at);
					long c_time = System.currentTimeMillis();
					if(c_time > (atime + timeoutMilSecs)){
						log.debug("remove user info key="+key+" c_time="+c_time+" atime="+atime+" timeoutMilSecs="+timeoutMilSecs);
						removeUserInfo(key);
					}
				}catch(Exception e){
					log.error(e.getMessage(), e);
				}
			}else{
				// This case also covers caching being off, where get always returns null.
				userInfoMap.remove(key);
			}
		}
	}

	/**
	 * Looks a name up in three places: a header, then a cookie with the exact name, then a request
	 * parameter. The first cookie with a matching name wins, and its value is returned without
	 * URL-decoding.
	 */
	@Override
	public String getCookie(HttpServletRequest request, String key) {
		//下划线不能作为请求头的参数,改为中划线
		String hkey = key.replace('_', '-');
		// Example: key "SESSION_ID" is read from header "SESSION-ID".
		String value = request.getHeader(hkey);

		// A blank or whitespace-only header falls through to the cookie and parameter lookup.
		if(value==null || "".equals(value) || "".equals(value.trim())){
			Cookie[] cookies = request.getCookies();	
			if(cookies != null && cookies.length > 0)
			{
				for ( int i = 0; i < cookies.length; i++ ){	
					if ((cookies[i].getName()).equals(key)){
						return cookies[i].getValue();
					}
				}
			}
			// An empty parameter is reported as null, like an absent one.
			String ret = request.getParameter(key);
			if(ret!=null && !"".equals(ret)){
				return ret;
			}
			return null;
		}
		return value;
	}

	//登陆页等
	@Override
	public void redirectPortalHome(HttpServletRequest request, HttpServletResponse response) {
		// Redirects to MAIN_PAGE when it is set; otherwise RETURN_TAG is printed as the body. An
		// IOException is swallowed.
		try {
			if(main_page!=null && !"".equals(main_page)){
				sendRedirectUrl(request, response, main_page);
			}else{
				response.getWriter().println(return_info);
			}
		}catch(IOException e){
		}
	}
	
	/**
	 * Chooses a domain from COOKIE_DOMAIN or the request host and adds a cookie built by
	 * newCookie.
	 */
	@Override
	public void setCookie(HttpServletRequest request, HttpServletResponse response, String key, String value) {
		String origin = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ "/";
		// newCookie applies the domain only when COOKIE_DOMAIN is set. With it unset, the host
		// computed below leaves the cookie without a Domain attribute, and browsers scope it to
		// the current host.
		String domain = COOKIE_DOMAIN;
		if(domain==null || "".equals(domain)){
			try{
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain==null || "".equals(domain)){
					domain = COOKIE_DOMAIN;
				}
			}catch(Exception e){
				domain = COOKIE_DOMAIN;
			}
		}
		Cookie cookies = newCookie(request, key, value, false, domain);
		response.addCookie(cookies);
	}
	
	/**
	 * Expires a cookie by sending one with the same name, path and domain. A browser replaces a
	 * cookie only when name, path and domain all match.
	 */
	@Override
	public void delCookie(HttpServletRequest request, HttpServletResponse response, String key, String value) {
		String origin = request.getScheme() + "://"
					+ request.getServerName() + ":" + request.getServerPort()
					+ "/";
		String domain = COOKIE_DOMAIN;
		if(domain==null || "".equals(domain)){
			try{
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain==null || "".equals(domain)){
					domain = COOKIE_DOMAIN;
				}
			}catch(Exception e){
				domain = COOKIE_DOMAIN;
			}
		}
		if(value==null)
		{
			value = "";
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The value is URL-encoded like newCookie's, although it does not matter for removal.
		Cookie tempCookie = new Cookie(key, value);
		tempCookie.setPath(strPath);
		// A max-age of 0 tells the browser to delete the cookie at once.
		tempCookie.setMaxAge(0);
		if(COOKIE_DOMAIN!=null && !"".equals(COOKIE_DOMAIN)){
			tempCookie.setDomain(domain);
		}
		response.addCookie(tempCookie);
	}
	
	/**
	 * Passes servletUrl straight to sendRedirect; request is not used.
	 */
	@Override
	public void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response, String servletUrl)throws IOException, UnsupportedEncodingException
	{	
		response.sendRedirect(servletUrl);
	}
	
	/**
	 * Each character is drawn on its own from the 36-symbol alphabet. A length of 32 gives 36^32
	 * possible strings, and a length of 0 or less gives "".
	 */
	@Override
	public String getRandomString(int length){
		/**    
		   * 返回一个定长的随机字符串(只包含小写字母、数字)    
		   *     
		   * @param length    
		   *            随机字符串长度    
		   * @return 随机字符串    
		   */   
		  String base = "abcdefghijklmnopqrstuvwxyz0123456789";   
		  // SecureRandom is used because this string feeds the session sign.
		  Random random = new SecureRandom();   
		  StringBuffer sb = new StringBuffer();   
		  for (int i = 0; i < length; i++) {   
		   int number = random.nextInt(base.length());   
		   sb.append(base.charAt(number));   
		  }   
		  return sb.toString();  	
	}
	
	/**
	 * Uses COOKIE_DOMAIN as the domain.
	 */
	@Override
	public Cookie newCookie(HttpServletRequest request, String name, String value) {
		//默认统一domain
		return newCookie(request, name, value, true, COOKIE_DOMAIN);
	}

	/**
	 * Turns a null value into "" and URL-encodes it as UTF-8, so "a b" becomes "a+b" and non-ASCII
	 * text survives. Path, max-age and, when COOKIE_DOMAIN is set, the domain come from
	 * configuration.
	 */
	@Override
	public Cookie newCookie(HttpServletRequest request, String name, String value, boolean isEncode, String domain) {

		if(value==null)
		{
			value = "";
		}
		//cookie中文无效，需要编码
		
		if(isEncode)
		{
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}else
		{
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}					
		}
		
		Cookie tempCookie = new Cookie(name, value);
		tempCookie.setPath(strPath);
		tempCookie.setMaxAge(this.IMAXAGE);			
		//配置了COOKIE_DOMAIN时，cookie在其子域间共享
		if(COOKIE_DOMAIN!=null && !"".equals(COOKIE_DOMAIN)){
			tempCookie.setDomain(domain);
		}
		return tempCookie;		
	}

	/**
	 * Delegates with no per-call auth class, so the configured USER_LOGIN_AUTH_CLASS is used.
	 */
	@Override
	public void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		checkLogin(request, response, null);
	}


	/**
	 * Verifies a login for an API call and writes a JSON reply. The id and sign come from
	 * getCookie, or from a JWT when JWT is enabled. getUserInfo then checks the timeout, an
	 * optional hook runs, and checkLogin(String...) verifies the sign. On success the cookies are
	 * re-issued.
	 */
	@Override
	public void checkLogin(HttpServletRequest request, HttpServletResponse response, String auth_class) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");	
		try {			
			String jwt = null;
			String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
			
			// The JWT fallback applies only when no header, cookie or parameter supplied an id.
			// The token is read from the header named jwt_token_key, then from the parameter of
			// that name.
			if(sessionId == null || "".equals(sessionId)){
				if(this.is_use_jwt==1){
					if(this.jwt_secret_key==null || "".equals(this.jwt_secret_key)){
						this.jwt_secret_key = "<jwt-secret-key>";
					}
					if(this.jwt_token_key==null || "".equals(this.jwt_token_key)){
						this.jwt_token_key = "token";
					}
					String token =  request.getHeader(this.jwt_token_key);
					if(token==null || "".equals(token)){
						token =  request.getParameter(this.jwt_token_key);
					}
					if(token!=null){
						jwt = token;
						// The token is kept so the sign key can be taken from it later if no
						// cookie carries one.
						sessionId = JwtUtil.getSessionIdFromToken(token, this.jwt_secret_key);
					}
				}
			}				
			
			// The sign goes through the same header, cookie, parameter and JWT sequence as the id.
			String sign = getCookie(request, SSOConfigManager.getInstance().getSignKey());
			
			if(sign == null || "".equals(sign)){
				if(this.is_use_jwt==1){
					if(this.jwt_secret_key==null || "".equals(this.jwt_secret_key)){
						this.jwt_secret_key = "<jwt-secret-key>";
					}
					if(this.jwt_token_key==null || "".equals(this.jwt_token_key)){
						this.jwt_token_key = "token";
					}
					String token =  request.getHeader(this.jwt_token_key);
					if(token==null || "".equals(token)){
						token =  request.getParameter(this.jwt_token_key);
					}
					if(token!=null){
						jwt = token;
						sign = JwtUtil.getSignFromToken(token, this.jwt_secret_key);
					}
				}
			}
			
			// Both values are required; either one missing yields NOT_LOGIN before any store
			// access.
			if(sessionId==null || sign == null || "".equals(sign) || "".equals(sessionId)){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, ControlConstant.LOGIN.NOT_LOGIN_ERROR);
				response.getWriter().println(res.toString());
				return;
			}
			

			// Called before the sign check, so an expired session is removed and reported as not
			// logged in.
			JSONObject userinfo = getUserInfo(sessionId);
			
			if(userinfo==null){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, ControlConstant.LOGIN.NOT_LOGIN_ERROR);
				response.getWriter().println(res.toString());
				return;
			}	

			// A non-empty auth_class overrides the configured class.
			String auth_login_class = user_login_auth_class;
			if(auth_class!=null && !"".equals(auth_class)){
				auth_login_class = auth_class;
			}
			if(auth_login_class!=null){
				UserLoginIntf intf = null;
				try
				{
					Class pclass = Class.forName(auth_login_class);
					intf = (UserLoginIntf) pclass.newInstance();
					// Failures in the hook, including class loading, are swallowed and do not
					// block the check.
					if(intf!=null){
						//某些业务获取userinfo中需要的参数，例如登陆名等
						intf.checkLogin(request, response, userinfo);
					}
				}catch(Exception e)
				{
				}
			}	

			// The sign key must match the one used when the sign was made, or checkUserSign fails.
			String sign_key = getCookie(request, SSOConfigManager.getInstance().getSignKeyCodeKey());
			if((sign_key==null || "".equals(sign_key)) && jwt!=null){
				sign_key = JwtUtil.getSignKeyFromToken(jwt, this.jwt_secret_key);
			}
			// The reply always comes from the string overload, which wraps the user info on
			// success.
			String res = checkLogin(sessionId, sign, sign_key, userinfo);
			if(res!=null){
				try
				{
					JSONObject json = JSONObject.parseObject(res);
					if(json.containsKey("CODE")){
						// Only a CODE of 0 leads to the cookies being re-issued with a fresh
						// max-age.
						if(json.getLongValue("CODE")==0){
							//更新cookie管理的sessionId和sign,不加这个短期内不更新就会失效
							Cookie[] cookies = null;
							// The array is sized to exactly the cookies written, so the loop never
							// adds a null slot.
							if(sign_key!=null && !"".equals(sign_key)){
								cookies = new Cookie[3];	
							}else{
								cookies = new Cookie[2];
							}
							
							String origin = request.getScheme() + "://"
									+ request.getServerName() + ":" + request.getServerPort()
									+ "/";
							String domain = COOKIE_DOMAIN;
							if(domain==null || "".equals(domain)){
								try{
									URI u = new URI(origin);
									domain = u.getHost();
									if(domain==null || "".equals(domain)){
										domain = COOKIE_DOMAIN;
									}
								}catch(Exception e){
									domain = COOKIE_DOMAIN;
								}
							}
							log.debug("domain="+domain);
							// The same names and values as at login, so the browser overwrites the
							// existing cookies.
							cookies[0] = newCookie(request, SSOConfigManager.getInstance().getSessionIdKey(), sessionId, false, domain);
							cookies[1] = newCookie(request, SSOConfigManager.getInstance().getSignKey(), sign, false, domain);
							if(sign_key!=null && ! "".equals(sign_key)){
								cookies[2] = newCookie(request, SSOConfigManager.getInstance().getSignKeyCodeKey(), sign_key, false, domain);
							}
				
							for(int i=0;i<cookies.length;i++){
								response.addCookie(cookies[i]);
							}
						}
					}
				}catch(Exception e){
				}
			}
			response.getWriter().println(res.toString());
		}catch(Exception e){
			log.error(e.getMessage(), e);
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, ControlConstant.LOGIN.NOT_LOGIN_ERROR);
			response.getWriter().println(res.toString());
		}
	}	

	/**
	 * Returns a JSON string: the user info wrapped by ResponseUtil.ResultInfo when the sign
	 * verifies, otherwise NOT_LOGIN. Missing inputs fail before the store is read.
	 */
	@Override
	public String checkLogin(String sessionId, String sign, String sign_key, JSONObject userinfo) {
		if(sessionId==null || sign == null || "".equals(sign) || "".equals(sessionId) || userinfo==null){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, ControlConstant.LOGIN.NOT_LOGIN_ERROR);
			return res.toString();
		}
		
		
		if(checkUserSign(sessionId, sign, sign_key)){
			JSONObject res = ResponseUtil.ResultInfo(userinfo.toString());
			return res.toString();
		}else{
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, ControlConstant.LOGIN.NOT_LOGIN_ERROR);
			return res.toString();
		}
	}

	/**
	 * Checks the submitted vercode and returns false after writing an error reply, so callers only
	 * need to stop. The order is: missing code, the default code, the code cookie, the stored
	 * code, then a case-insensitive comparison.
	 */
	@Override
	public boolean checkVerCode(HttpServletRequest request, HttpServletResponse response, JSONObject params, String userSessionCode) throws IOException {
		if(!params.containsKey("vercode")){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_NO_VERCODE_CODE, ControlConstant.LOGIN.LOGIN_NO_VERCODE);
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		} 			
		
		String vercode = params.getString("vercode");			
		if(vercode==null || "".equals(vercode)){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_NO_VERCODE_CODE, ControlConstant.LOGIN.LOGIN_NO_VERCODE);
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		//SESSION_DEFAULT_VERCODE 为默认验证码
		if(SESSION_DEFAULT_VERCODE.equals(vercode)){
			return true;
		}
		
		// userSessionCode names the cookie whose value is the store key holding the expected code.
		String user_session_code_cookie = getCookie(request, userSessionCode);
		if(user_session_code_cookie==null || "".equals(user_session_code_cookie)){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.VERCODE_ERROR_CODE, ControlConstant.LOGIN.VERCODE_ERROR);
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		
		// An absent or expired store entry is answered with VERCODE_ERROR.
		String code = get(user_session_code_cookie);
		if(code==null || "".equals(code)){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.VERCODE_ERROR_CODE, ControlConstant.LOGIN.VERCODE_ERROR);
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		
		// The code is deleted before the comparison, so each stored code can be tried only once,
		// and a wrong guess also consumes it.
		del(user_session_code_cookie);
		
		// The comparison ignores case, so "AbC" matches "abc".
		if(!vercode.toLowerCase().equals(code.toLowerCase()))
		{
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.VERCODE_ERROR_CODE, ControlConstant.LOGIN.VERCODE_ERROR);
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		} 
		return true;
	}	
	
	/**
	 * Delegates with a null class, which the full overload replaces with the configured one.
	 */
	@Override
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
		checkLoginIn(request, response, params, null);
	}	

	/**
	 * Authenticates credentials through the login class. On success it creates the session, stores
	 * the permission lists and writes the login result; every failure path writes an error JSON
	 * instead.
	 */
	@Override
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response, JSONObject params, String login_class) {
		try {
			//密码的解密验证
			if(params.containsKey("KEY_TYPE")){
				// KEY_TYPE "0" means the credentials arrive encrypted. Each field is replaced only
				// if decryption yields non-empty text; otherwise the original is kept.
				String key_type = params.getString("KEY_TYPE");
				//平台加密的
				if("0".equals(key_type)){
					String userCode = params.getString("userCode");
					String passWord = params.getString("passWord");
					AesEncryptImpl impl = new AesEncryptImpl();
					try {
						String u = impl.decryptDefault(userCode);
						if(u!=null && !"".equals(u)){
							params.put("userCode", u);
							userCode = u;
						}
					}catch(Exception e) {
					}
					try {
						String u = impl.decryptDefault(passWord);
						if(u!=null && !"".equals(u)){
							params.put("passWord", u);
							passWord = u;
						}
					}catch(Exception e) {
					}
				}
				// KEY_TYPE is removed so the login class never sees it.
				params.remove("KEY_TYPE");
			}	
			// Only null triggers the fallback. An empty name reaches Class.forName, fails, and
			// ends in LOGIN_NO_CLASS below.
			String auth_login_class = login_class;
			if(auth_login_class==null){
				auth_login_class = user_login_auth_class;
			}
			if(auth_login_class==null){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_NO_CLASS_CODE, ControlConstant.LOGIN.LOGIN_NO_CLASS);
				response.getWriter().println(res.toString());
				return;
			}

			// The class is loaded anew for each login, and any loading or cast failure leaves intf
			// null.
			UserLoginIntf intf = null;
			try
			{
				Class pclass = Class.forName(auth_login_class);
				intf = (UserLoginIntf) pclass.newInstance();
			}catch(Exception e)
			{
			}
			
			
			if(intf==null){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_NO_CLASS_CODE, ControlConstant.LOGIN.LOGIN_NO_CLASS);
				response.getWriter().println(res.toString());
				return;
			}
			
			// The login class's reply is passed on unchanged unless its CODE is present and equal
			// to 0.
			JSONObject result = intf.login(request, response, params);
			
			//如果CODE 不是 0 ，直接返回result处理
			if(!result.containsKey("CODE") || result.getInteger("CODE")!=0){
				response.getWriter().println(result.toString());
				return;
			}
			
			// RESULT must hold the user as JSON text.
			String user_info = result.getString("RESULT");
			if(user_info==null || "".equals(user_info)){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_ERROR_CODE, ControlConstant.LOGIN.LOGIN_ERROR);
				response.getWriter().println(res.toString());
				return;
			}
			// The verification-code cookie is cleared once the credentials are accepted.
			String user_session_code = getCookie(request, "user_session_code");
			//删除验证码对应的cookie
			if(user_session_code!=null){
				delCookie(request, response, "user_session_code", user_session_code);
			}
			
			// setSessionUser mutates this object, adding GLOBAL_SESSION_ID, GLOBAL_SIGN and
			// possibly the token.
			JSONObject user =  JSONObject.parseObject(user_info);	
			//会话id由服务端生成，不用客户端送来的验证码cookie
			String sessionId = setSessionUser(request, response, user, null);
			// null means addUserInfo reported a failed store write.
			if(sessionId==null){
				JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_ERROR_CODE, ControlConstant.LOGIN.LOGIN_ERROR);
				response.getWriter().println(res.toString());
				return;
			}
		
			//超级用户放行
			if(!intf.isSuperUser(user)){
				// The lists are stored under sessionId_data_auth, _interface_auth and _entity_auth
				// for later checks. Super users get none, because checkInterface and
				// checkEntityAuth let them through earlier. An empty data auth object is not
				// stored.
				JSONObject data_auth = intf.getUserDataAuth(request, response, user);
				if(data_auth!=null && !data_auth.isEmpty())
				{
					set(sessionId+"_data_auth", data_auth.toString());
				}
				JSONArray intf_auth = intf.getUserInterfaceAuth(request, response, user);
				if(intf_auth!=null){
					set(sessionId+"_interface_auth", intf_auth.toString());
				}
				JSONArray entity_auth = intf.getUserEntryAuth(request, response, user);
				if(entity_auth!=null)
				{
					set(sessionId+"_entity_auth", entity_auth.toString());
				}
			}
			// RESULT is replaced by the enriched user object, so the client receives the session
			// id, the sign and any token.
			result.put("RESULT", user);
			response.getWriter().println(result.toString());
			
		}catch(Exception e){
			log.error(e.getMessage(),e);
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.CALL_METHOD_MESSAGE_CODE, ControlConstant.CALL_METHOD_MESSAGE);
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException e1) {
			}
		}
	}
	
	/**
	 * Uses the configured login class.
	 */
	@Override
	public void loginIn(HttpServletRequest request, HttpServletResponse response){
		loginIn(request, response, null);
	}
	
	/**
	 * Reads the request parameters, checks the verification code stored under the
	 * "user_session_code" cookie, then runs checkLoginIn.
	 */
	public void loginIn(HttpServletRequest request, HttpServletResponse response, String auth_class){
		try {
			JSONObject params = PortalDataFetch.getRequestParams(request);			
			// checkVerCode has already written the error reply, so this only returns.
			if(!checkVerCode(request, response, params, "user_session_code")){
				return;
			}
			
			checkLoginIn(request, response, params, auth_class);
			
		}catch(Exception e){
			log.error(e.getMessage(),e);
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.CALL_METHOD_MESSAGE_CODE, ControlConstant.CALL_METHOD_MESSAGE);
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Uses the configured login class.
	 */
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		logout(request, response, null);
	}		
	

	/**
	 * Runs the login class's logout hook, then removes the session from the store and the local
	 * map. It expires the three cookies and clears the HttpSession attributes, and writes a
	 * failure reply only if an exception escapes.
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response, String auth_class) {
		try {
			String auth_login_class = auth_class;
			if(auth_login_class==null || "".equals(auth_login_class)){
				auth_login_class = user_login_auth_class;
			}
			JSONObject params = PortalDataFetch.getRequestParams(request);
			// A hook that cannot be loaded is skipped without stopping the rest of the logout.
			if(auth_login_class!=null){
				UserLoginIntf intf = null;
				try
				{
					Class pclass = Class.forName(auth_login_class);
					intf = (UserLoginIntf) pclass.newInstance();
				}catch(Exception e)
				{
				}
				
				if(intf!=null){
					intf.logout(request, response, params);
				}
			}	
			

			
			// The id is taken from the request, so a request without it still gets its cookies
			// expired.
			String session_id = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());

			if(session_id!=null){
				removeUserInfo(session_id);
			}
		
			// Each cookie's own name is passed as the value; this is harmless because max-age 0
			// removes the cookie.
			delCookie(request, response, SSOConfigManager.getInstance().getSessionIdKey(), SSOConfigManager.getInstance().getSessionIdKey());
			delCookie(request, response, SSOConfigManager.getInstance().getSignKey(), SSOConfigManager.getInstance().getSignKey());
			delCookie(request, response, SSOConfigManager.getInstance().getSignKeyCodeKey(), SSOConfigManager.getInstance().getSignKeyCodeKey());			
			
			// getSession() creates a session if none exists, so these removals never meet a null
			// session.
			request.getSession().removeAttribute(SSOConfigManager.getInstance().getSessionIdKey());
			request.getSession().removeAttribute("USERINFO");	
		
			
			JSONObject res = ResponseUtil.ResultInfo("登出成功");
			response.getWriter().println(res.toString());
		}catch(Exception e){
			JSONObject res = ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGOUT_ERROR_CODE, ControlConstant.LOGIN.LOGOUT_ERROR);
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Creates a login session: an id (a random UUID unless sessionKey is given), a 32-character
	 * random string, an MD5 sign and, with JWT on, a token. It stores everything, sets cookies and
	 * session attributes, and returns the id, or null if the store write fails.
	 */
	@Override
	public String setSessionUser(HttpServletRequest request, HttpServletResponse response, JSONObject user_info, String sessionKey) {
		String sessionId = sessionKey;
		if(sessionId==null || "".equals(sessionId)){
			sessionId = UUID.randomUUID().toString();
		}
		// Stored under sessionId_random; checkUserSign needs it to rebuild the sign.
		String random_str = getRandomString(32);
		user_info.put("GLOBAL_SESSION_ID", sessionId);		
		
		long active_time = System.currentTimeMillis();
		
		// The recipe must stay in step with checkUserSign. With caching on and no sign key the
		// sign is MD5(id + random); with key "k" it is MD5(id + random + "_k").
		String p_str = sessionId;
		if(is_cache==1){
			p_str = sessionId + random_str;
		}
		// The sign key comes from the user field named by SIGN_KEY_CODE, if present.
		String sign_key = null;
		if(sign_key_code!=null && !"".equals(sign_key_code) && user_info.containsKey(sign_key_code)){
			sign_key = user_info.getString(sign_key_code);
		}						
		if(sign_key!=null && ! "".equals(sign_key)){
			p_str = p_str + "_" + sign_key;
		}
		
		// GLOBAL_SIGN is added to user_info before it is stored, so the stored JSON carries it.
		String sign = CipherUtils.MD5Encode(p_str);
		user_info.put("GLOBAL_SIGN", sign);
		
		if(this.is_use_jwt==1){
			if(this.jwt_secret_key==null || "".equals(this.jwt_secret_key)){
				this.jwt_secret_key = "<jwt-secret-key>";
			}
			// A TTL of 0 becomes 24 hours, i.e. 86,400,000 ms.
			if(jwt_ttl==0){
				jwt_ttl= 24;
			}
			// The product is computed in int before widening to long, so it stays exact only up to
			// 596 hours.
			long l = jwt_ttl*3600*1000;
			if(this.jwt_token_key==null || "".equals(this.jwt_token_key)){
				this.jwt_token_key = "token";
			}
			user_info.put(this.jwt_token_key, JwtUtil.createJWT(user_info, sessionId, sign, sign_key, this.jwt_secret_key, l));
		}
				
		// If the store write fails, no cookies or session attributes are set.
		if(!addUserInfo(sessionId, user_info, active_time, random_str)){
			return null;
		}
		Cookie[] cookies = null;
		if(sign_key!=null && !"".equals(sign_key)){
			cookies = new Cookie[3];	
		}else{
			cookies = new Cookie[2];
		}
		String origin = request.getScheme() + "://"
			+ request.getServerName() + ":" + request.getServerPort()
			+ "/";
		String domain = COOKIE_DOMAIN;
		if(domain==null || "".equals(domain)){
			try{
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain==null || "".equals(domain)){
					domain = COOKIE_DOMAIN;
				}
			}catch(Exception e){
				domain = COOKIE_DOMAIN;
			}
		}
		log.debug("domain="+domain);
		// Cookie names come from SSOConfigManager and must match what getCookie looks up.
		cookies[0] = newCookie(request, SSOConfigManager.getInstance().getSessionIdKey(), sessionId, false, domain);
		cookies[1] = newCookie(request, SSOConfigManager.getInstance().getSignKey(), sign, false, domain);
		if(sign_key!=null && ! "".equals(sign_key)){
			cookies[2] = newCookie(request, SSOConfigManager.getInstance().getSignKeyCodeKey(), sign_key, false, domain);
		}
		for(int i=0;i<cookies.length;i++)
		{
			response.addCookie(cookies[i]);		
		}
		// The HttpSession holds the id and the user object for server-side code.
		request.getSession().setAttribute(SSOConfigManager.getInstance().getSessionIdKey(), sessionId);
		request.getSession().setAttribute("USERINFO", user_info);
		  	
        //允许跨域访问
        response.addHeader("Access-Control-Allow-origin", origin);

        // Allow-Origin above is this server's own scheme, host and port, not the caller's Origin
        // header. Credentials are allowed so browsers send the cookies along.
        response.addHeader("Access-Control-Allow-Credentials", "true");  

        response.addHeader("Access-Control-Allow-Methods","GET, POST, PUT, DELETE, OPTIONS");
        
        //允许自定义请求头token(允许head跨域)
        response.addHeader("Access-Control-Allow-Headers", "Origin, No-Cache, X-Requested-With, If-Modified-Since, Pragma, Last-Modified, Cache-Control, Expires, Content-Type, X-E4M-With"); 
     
        response.addHeader("Content-Type", "text/html; charset=utf-8");
        // A P3P header with a compact policy string.
        response.addHeader("P3P","CP=CAO PSA OUR");
        
        return sessionId;
	}

	/**
	 * Copies the current user's JSON into the HttpSession attribute SYSTEM_PARAMS. It returns
	 * false when there is no id or getUserInfo finds no valid session, and the lookup also renews
	 * activity.
	 */
	@Override
	public boolean setSessionUser(HttpServletRequest request, HttpServletResponse response) {
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			JSONObject login_userinfo = getUserInfo(sessionId);
			if(login_userinfo!=null && !login_userinfo.isEmpty()){
				request.getSession().setAttribute("SYSTEM_PARAMS", login_userinfo.toString());
			}else{
				return false;
			}
		}else
		{
			return false;
		}
		return true;
	}

	
	/**
	 * Decides whether a page request may continue. Missing id, bad sign or no valid session lead
	 * to a redirect and false, unless the global sessionKey header matched, in which case it
	 * returns true without a session.
	 */
	@Override
	public boolean isLogin(HttpServletRequest request, HttpServletResponse response) {
		boolean is_not_check_login = false;
		//带全局session的，不要重定向到登陆页
		String sess_key = request.getHeader("sessionKey");
		// A null global_session_key never matches, because equals(null) is false.
		if(sess_key!=null && !"".equals(sess_key) && sess_key.equals(global_session_key)){
			is_not_check_login = true;
		}
		
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			String sign = getCookie(request, SSOConfigManager.getInstance().getSignKey());
			String sign_key = getCookie(request, SSOConfigManager.getInstance().getSignKeyCodeKey());
			
			if(sessionId!=null && ! "".equals(sessionId)){
				// A matching sign falls through to the user lookup below; a mismatch ends here.
				if(this.checkUserSign(sessionId, sign, sign_key)){
					
				}else
				{
					//带全局session，直接放行
					if(is_not_check_login){
						return true;
					}
					//没有登陆，返回到登陆页面
					redirectPortalHome(request, response);
					return false;
				}	
			}
			
			// A second getUserInfo call; the sign check may already have renewed the session.
			JSONObject login_userinfo = getUserInfo(sessionId);
			log.debug("userinfo1="+login_userinfo);
			if(login_userinfo!=null && !login_userinfo.isEmpty()){
				request.getSession().setAttribute("SYSTEM_PARAMS", login_userinfo.toString());
			}else{
				//带全局session，直接放行
				if(is_not_check_login){
					return true;
				}
				//没有登陆，返回到登陆页面
				redirectPortalHome(request, response);
				return false;
			}
					
		}else{
			//带全局session，直接放行
			if(is_not_check_login){
				return true;
			}
			//没有登陆，返回到登陆页面
			redirectPortalHome(request, response);
			return false;
		}
		return true;
	}


	/**
	 * Checks whether the logged-in user may call the requested URL. Order: global header,
	 * enforcement switch, session, login class, super user, URL from the class, then
	 * checkInterfaceAuth. It uses the configured class only.
	 */
	@Override
	public boolean checkInterface(HttpServletRequest request, HttpServletResponse response){
		//如果有全局sessionKey，带全局key直接访问成功
		String sess_key = request.getHeader("sessionKey");
		if(sess_key!=null && !"".equals(sess_key) && sess_key.equals(global_session_key)){
			return true;
		}
		
		// Any value other than 1 disables the check and allows the request.
		if(is_check_interface!=1){
			log.debug("is_check_interface != 1");
			return true;
		}
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			JSONObject user = getUserInfo(sessionId);
			if(user!=null && !user.isEmpty()){
				UserLoginIntf intf = null;
				try
				{
					// A missing or wrong class name leaves intf null, which denies the request.
					Class pclass = Class.forName(user_login_auth_class);
					intf = (UserLoginIntf) pclass.newInstance();
				}catch(Exception e)
				{
					log.error(e.getMessage(), e);
				}
				if(intf==null)
				{
					log.debug("intf is null");
					return false;
				}
				//超级用户放行
				if(intf.isSuperUser(user)){
					log.debug("isSuperUser");
					return true;
				}
				// The login class decides which string stands for the request URL.
				String url = intf.getRequestURL(request, response, user); 
				if(url!=null && ! "".equals(url)){
					log.debug("url="+url+" to checkInterfaceAuth!");
					return checkInterfaceAuth(sessionId, url);
				}else{
					log.debug("url is null!");
					return false;
				}
			}else{
				log.debug("user is null");
				return false;
			}
		}else
		{
			log.debug("sessionId is null");
			return false;
		}
	}
	
	//判断资源是否放行
	@Override
	public boolean checkInterfaceAuth(String sessionId, String url) {
		// Tests url against the session's stored list. Each entry is compared for an exact match
		// first, then as a regex that must match the whole url, and the first hit wins. Example:
		// entry "/api/user/.*" matches "/api/user/list" but not "/x/api/user/list".
		log.debug("session_id="+sessionId+" url="+url);
		if(url==null || "".equals(url)){
			return false;
		}
		JSONArray array = null;
		String tmp = get(sessionId+"_"+"interface_auth");
		if(tmp==null || "".equals(tmp)){
			log.debug("interface_auth is null");
			return false;
		}
		
		try {
			array = JSONArray.parseArray(tmp);
		}catch(Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
		if(array==null || array.isEmpty()) {
			log.debug("array is null");
			return false;
		}
		// An empty list, a missing list or unparseable JSON gives false before this loop.
		for(int i=0;i<array.size();i++)
		{
			String value =  array.getString(i);
			try {
				if(value==null || "".equals(value)){
					continue;
				}
				log.debug("value="+value+" url="+url);
				// The exact test runs first, so literal entries holding regex characters still
				// match themselves.
				if(value.equals(url))
				{
					return true;
				}
				// An invalid pattern throws here; the catch logs it and moves on to the next
				// entry.
				Pattern p = Pattern.compile(value);
				Matcher m = p.matcher(url);   			
				if(m.matches() ){
					log.debug("checkInterfaceAuth = true");
					return true;
				}
			}catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
		}
		return false;
	}	
	
	/**
	 * Reads the comma-separated list from the "entity_code" parameter. Returns null when the
	 * request has no session id.
	 */
	public JSONObject checkEntityAuth(HttpServletRequest request, HttpServletResponse response){
		String sessionId = getCookie(request, SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId!=null && ! "".equals(sessionId)){
			String entity_code_list = request.getParameter("entity_code");
			return checkEntityAuth(sessionId, entity_code_list);
		}
		return null;
	}
	
	/**
	 * Splits entity_code_list on commas and sorts the codes into PASS and REJECT comma lists.
	 * Example: allowed ["A","B"] and input "A,C,,B" give PASS "A,B" and REJECT "C". Null means
	 * missing input, an expired session, an unusable class, or no stored list.
	 */
	@Override
	public JSONObject checkEntityAuth(String sessionId, String entity_code_list) {
		JSONObject ret = new JSONObject();
		if(sessionId==null || "".equals(sessionId)){
			log.error("session is null");
			return null;
		}
		if(entity_code_list==null || "".equals(entity_code_list)){
			log.error("entity_code_list is null");
			return null;
		}					

		JSONObject user = getUserInfo(sessionId);
		if(user==null || user.isEmpty()){
			log.error("getUserInfo is null");
			return null;
		}
		UserLoginIntf intf = null;
		try
		{
			// The configured class is loaded for each call; failure is logged and returns null.
			Class pclass = Class.forName(user_login_auth_class);
			intf = (UserLoginIntf) pclass.newInstance();
		}catch(Exception e)
		{
			log.error(user_login_auth_class+" is not set");
		}
		
		if(intf==null){
			log.error(user_login_auth_class+" intf is error!");
			return null;
		}
		//超级用户放行
		if(intf.isSuperUser(user)){
			// Super users get the input back verbatim as PASS, empty items included.
			ret.put("PASS", entity_code_list);
			return ret;
		}		
		
		
		
		// The list was stored at login under sessionId_entity_auth.
		String tmp = get(sessionId+"_"+"entity_auth");
		if(tmp==null || "".equals(tmp)){
			return null;
		}
	    JSONArray array = null;
	    try {
	    	array = JSONArray.parseArray(tmp);
	    }catch (Exception e) {
			return null;
		}
		if(array==null || array.isEmpty()) {
			return null;
		}
		// Empty items, such as the one between two adjacent commas, are skipped.
		String[] list = entity_code_list.split(",");
		StringBuffer pass = new StringBuffer();
		String passtag = "";
		StringBuffer reject = new StringBuffer();
		String rejecttag = "";
		
		for(int j=0;j<list.length;j++)
		{
			if(list[j]==null || "".equals(list[j])){
				continue;
			}
			boolean bF = false;
			// The scan is not stopped at a match, so a code listed twice in the stored array is
			// appended to PASS twice.
			for(int i=0;i<array.size();i++)
			{
				String value =  array.getString(i);
				if(value==null || "".equals(value)){
					continue;
				}
				if(value.equals(list[j]))
				{
					bF = true;
					pass.append(passtag).append(list[j]);
					passtag = ",";
					continue;
				}
			}
			if(!bF){
				reject.append(rejecttag).append(list[j]);
				rejecttag = ",";
			}			
		}
		// Keys appear only when non-empty, so a result may hold PASS, REJECT, both, or neither.
		if(pass.length()>0){
			ret.put("PASS", pass.toString());	
		}
		if(reject.length()>0){
			ret.put("REJECT", reject.toString());				
		}		    
		
		return ret;
		
	}

}
