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

/**
 * SSO登录用户信息超时刷新,如果是接口数据采用token方式，否则采用sessionid方式
 */
public interface LoginUserInfoIntf {
	/**
	 * 添加用户信息
	 * @param key 用户key
	 * @param user 用户信息
	 * @param ttlMillis 有效期
	 * @param sign
	 * @return
	 */
	public boolean addUserInfo(String key, JSONObject user,long ttlMillis,String sign);
	/**
	 * 根据用户key删除用户info信息
	 * @param key
	 * @return
	 */
	public JSONObject removeUserInfo(String key);
	/**
	 * 检查用户是否存在
	 * @param user_key
	 * @return
	 */
	public boolean checkUser(String user_key);
	/**
	 * 从http会话中取出用户信息
	 * @param request
	 * @return
	 */
	public JSONObject getSessionUserInfo(HttpServletRequest request);
	/**
	 * 从http会话或token中取出用户信息|优先从token中取出用户信息
	 * @param request
	 * @return
	 */
	public JSONObject getUserInfo(HttpServletRequest request);
	
	/**
	 * 鉴权
	 * @param request
	 * @param response
	 * @param chain
	 * @return
	 */
	public boolean checkAuth(ServletRequest request, ServletResponse response, FilterChain chain);
	/**
	 * 根据用户key获取用户信息
	 * @param user_key
	 * @return
	 */
	public JSONObject getUserInfo(String user_key);
	/**
	 * 检测用户密码是否正确
	 * @param user_key
	 * @param rand
	 * @param key
	 * @return
	 */
	public boolean checkUserSign(String user_key,String rand,String key);
	/**
	 * 设置会话信息
	 * @param session_id
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setSessionInfo(String session_id,String key, String value);
	
	/**
	 * 获取会话信息
	 * @param session_id
	 * @param key
	 * @return
	 */
	public String getSessionInfo(String session_id,String key);
	
	/**
	 * 删除会话信息
	 * @param session_id
	 * @param key
	 * @return
	 */
	public boolean delSessionInfo(String session_id,String key);

	/**
	 * 删除所有过期用户信息
	 * @return void
	 */
	public void checkUserInfo();
	/**
	 * 返回指定COOKIE值
	 * @param request
	 * @param name
	 * @return
	 */
	public String getCookie(HttpServletRequest request,String name);
	
	/**
	 * 指定跳转连接进入门户首页
	 * @param request
	 * @param response
	 * @return
	 */
	public void redirectPortalHome(HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * 设置指定COOKIE值
	 * @param name
	 * @param value
	 * @param response
	 */
	public void setCookie(HttpServletRequest request,HttpServletResponse response,String name,String value);
	/**
	 * 删除指定COOKIE值
	 * @param name
	 * @param value
	 * @param request
	 * @param response
	 */
	public void delCookie(HttpServletRequest request,HttpServletResponse response,String name,String value);
	/**
	 * 重定向URL跳转
	 * @param request
	 * @param response
	 * @param redirectUrl
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public void sendRedirectUrl(HttpServletRequest request,HttpServletResponse response,String redirectUrl) throws IOException, UnsupportedEncodingException;
	/**
	 * 随机算法取 分别为数字、字母.、其他字符
	 * @param i 生成多少位
	 * @return String
	 */
	public String getRandomString(int i);
    /**
     * 设置COOKIE值
     * @param request
     * @param name
     * @param value
     * @return
     */
    public Cookie newCookie(HttpServletRequest request, String name, String value);
    /**
     * 设置COOKIE值
     * @param request
     * @param name
     * @param value
     * @param isDomain
     * @param path
     * @return
     */
    public Cookie newCookie(HttpServletRequest request, String name, String value,boolean isDomain,String path);
    /**
     * 判断是否已经登录如果没有登录跳转到登录页面
     * @param request
     * @param response
     * @return
     * @throws IOException 
     */
    public void checkLogin(HttpServletRequest request,HttpServletResponse response) throws IOException;
    /**
     * 判断是否已经登录如果没有登录跳转到登录页面
     * @param request
     * @param response
     * @param redirectUrl
     * @return
     * @throws IOException 
     */
    public void checkLogin(HttpServletRequest request,HttpServletResponse response, String redirectUrl) throws IOException;
    /**
     * 登录验证
     * @param account
     * @param password
     * @param verfiyCode
     * @param params
     * @return 返回错误信息(1:账号不存在；2:账号被锁；3:账号密码错误次数过多被锁；4:密码不正确；5：无权登录；6：其他错误)
     */
    public String checkLogin(String account,String password,String verfiyCode,JSONObject params);   
    /**
     * 登录验证码验证
     * @param request
     * @param response
     * @param params
     * @return
     * @throws IOException
     */
    public boolean checkVerCode(HttpServletRequest request,HttpServletResponse response,JSONObject params,String rnd) throws IOException;
    /**
     * 检查登录  如果没有登录进入SSO登录页面/如果已经登录 显示主页面(主要针对web应用服务)
     * @param request
     * @param response
     * @param params
     * @return
     */
    public void checkLoginIn(HttpServletRequest request,HttpServletResponse response,JSONObject params);
    /**
     * 检查登录  如果没有登录进入SSO登录页面/如果已经登录 显示主页面(主要针对web应用服务)
     * @param request
     * @param response
     * @param params
     * @param ssoid
     * @return
     */
    public void checkLoginIn(HttpServletRequest request,HttpServletResponse response,JSONObject params,String ssoid);
    /**
     * 登录
     * @param request
     * @param response
     * @return
     */
    public void loginIn(HttpServletRequest request,HttpServletResponse response);
    /**
     * 注销
     * @param request
     * @param response
     * @return
     */
    public void logout(HttpServletRequest request,HttpServletResponse response);
    /**
     * 创建用户信息
     * @param request
     * @param response
     * @param user
     * @param loginType
     * @return
     */
    public String setSessionUser(HttpServletRequest request,HttpServletResponse response,JSONObject user,String loginType);
    /**
     * 创建用户信息
     * @param request
     * @param response
     * @return
     */
    public boolean setSessionUser(HttpServletRequest request,HttpServletResponse response);
    /**
     * 取用户信息
     * @param request
     * @param response
     * @return
     */
    public boolean isLogin(HttpServletRequest request,HttpServletResponse response);
    /**
     * 检查接口信息
     * @param request
     * @param response
     * @return
     */
    public boolean checkInterface(HttpServletRequest request,HttpServletResponse response);
    /**
     * 内容保存
     * @param key
     * @param value
     * @return
     */
    public boolean set(String key, String value);
    /**
     * 内容保存
     * @param key
     * @param value
     * @param seconds
     * @return
     */
    public boolean setex(String key, String value, int seconds);
    /**
     * 内容获取
     * @param key
     * @return
     */
    public String get(String key);
    /**
     * 内容删除
     * @param key
     * @return
     */
    public boolean del(String key);
    
    /**
	 * 权限校验
	 * @param interfname 接口名字
	 * @param userId 用户id
	 * @return
	 */
	public boolean checkInterfaceAuth(String interfname, String userId);
	 /**
     * 实体权限验证
     * @param entityId
     * @param userId
     * @return
     */
    public JSONObject checkEntityAuth(String entityId,String userId);
    
}
