/*
 * Builds a Properties set for a named file by reading it locally, then overlaying values fetched
 * from a config server whose address and identity come from a local cfg.properties. Both stages
 * turn an encrypted password_encry into a plain password entry. readProperties runs the two stages
 * in that order, so remote rows override local keys of the same name. Errors inside the reading
 * and fetching steps are logged, and the set gathered so far is returned.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyReaderUtil {
	protected static final Log log = LogFactory.getLog(PropertyReaderUtil.class.getName());
	public static Properties readPropertiesFromFile(String fn) {
		// Returns an empty Properties when the reader is null or loading fails. Keys are copied
		// into the result only after the whole file loads, so a parse error yields no partial
		// keys.
		ConfigInfo cr = new ConfigInfo();
		Properties proper = new Properties();
		Reader reader = cr.getFileBufferStream(fn);
		if (reader != null) {
			try {
				Properties pro = new Properties();
				pro.load(reader);
				// A plain password already in the file wins. The encrypted one is decrypted only
				// when password is absent, and a null decryption result leaves password unset.
				if (!pro.containsKey("password") && pro.containsKey("password_encry")) {
					String pw = pro.getProperty("password_encry");
					if( pw != null && !"".equals(pw)) {
						String password = new AesEncryptImpl().decryptDefault(pw);
						if( password != null ) {
							pro.setProperty("password", password);
						}
					}
				}
				for (Object o : pro.keySet()) {
					proper.put(o, pro.get(o));
				} 
			} catch (Exception e) {
				log.error(CommonBaseUtil.StringAppend("init error=", e.getMessage(), e.getStackTrace()));
			} finally {
				cr.close();
			}
		}
		return proper;
	}
	
	
	private static boolean strIsEmpty(String src){
		if (src == null || "".equals(src)){
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * 
	 * 从配置中心中读取配置信息
	 * @param proper
	 * @param fn
	 * @return  
	 */
	public static Properties readPropertiesFromHttp(Properties proper, String fn){

		//从本地读取配置中心地址配置文件
	    Properties cfg_pro = readPropertiesFromFile("cfg.properties");
	    
	    // Any missing or empty locator key in cfg.properties skips the remote step and returns
	    // proper untouched.
	    if(cfg_pro.isEmpty() || !cfg_pro.containsKey("config_server") 
	    		|| !cfg_pro.containsKey("server_domain") || !cfg_pro.containsKey("server_module")){
	    	return proper;
	    }
	    
	    String config_server = cfg_pro.getProperty("config_server");
	    String server_domain = cfg_pro.getProperty("server_domain");
	    String server_module = cfg_pro.getProperty("server_module");
	    
	    //获取配置必要参数
	    if(strIsEmpty(config_server)){
	    	return proper;
	    }
	    if(strIsEmpty(server_domain)){
	    	return proper;
	    }
	    if(strIsEmpty(server_module)){
	    	return proper;
	    }
	    
	    try {
	    	
	    	JSONObject condition = new JSONObject();
	    	condition.put("DOMAIN", server_domain);
	    	condition.put("MODULE", server_module);
	    	condition.put("FILENAME", fn);
	    	
	    	Map<String,String> params = new HashMap<String,String>();
	    	// The lookup is sent as one JSON string under the condition parameter, for example
	    	// {"DOMAIN":d,"MODULE":m,"FILENAME":"client.properties"}.
	    	params.put("condition", condition.toString());
	    	String res = HttpUtils.sendPost(config_server, params);
	    	if (strIsEmpty(res))
	    		return proper;
	    	
	    	// 处理返回数据
	    	JSONObject json = JSONObject.parseObject(res);
	    	if(!json.containsKey("CODE")){
	    		return proper;
	    	}
	    	
	    	// Only CODE 0 counts as success; a missing RESULT object throws below and is caught
	    	// and logged.
	    	if(json.getLongValue("CODE") != 0){
	    		return proper;
	    	}
	    	
	    	JSONObject result = json.getJSONObject("RESULT");
	    	if(!result.containsKey("DATALIST")){
	    		return proper;
	    	}
	    	
	    	JSONArray array = result.getJSONArray("DATALIST");
	    	if(array == null || array.isEmpty()){
	    		return proper;
	    	}
	    	
	    	for(int i=0;i<array.size();i++){
	    		JSONObject cfg = array.getJSONObject(i);
	    		
	    		//校验从数据中心获取的配置信息是否是本服务的配置信息，可能用同一张表存储多个服务的配置
	    		if(!server_domain.equals(cfg.getString("DOMAIN")) 
	    				|| !server_module.equals(cfg.getString("MODULE"))
	    				|| !fn.equals(cfg.getString("FILENAME"))){
	    			continue;
	    		}
	    		String attr_name = cfg.getString("ATTR_NAME");
	    		String attr_value = cfg.getString("ATTR_VALUE");
	    		if(!strIsEmpty(attr_name) && !strIsEmpty(attr_value)){
	    			// Unlike the file path, a remote password_encry overwrites any password
	    			// already present, and the encrypted value itself is kept as well.
	    			if ("password_encry".equals(attr_name)) {
	    				String password = new AesEncryptImpl().decryptDefault(attr_value);
	    				if (password != null) {
	    					proper.put("password", password);
	    				}
	    			}
	    			// Example: a local timeout=10 plus a matching row with ATTR_NAME timeout and
	    			// ATTR_VALUE 30 leaves timeout=30.
	    			proper.put(attr_name, attr_value);
	    		}
	    	}

	    } catch (Exception e) {
	      // Rows applied before the exception stay in proper.
	      log.error(CommonBaseUtil.StringAppend("init error=", e.getMessage(), e.getStackTrace()));
	    }
	    
	    return proper;
	}
	
	public static Properties readProperties(String fn) {
		Properties proper = readPropertiesFromFile(fn);
		if (proper == null) {
			proper = new Properties();
		}
		return readPropertiesFromHttp(proper, fn);
	}
	
	public static void main(String[] args) {
		Properties pro = PropertyReaderUtil.readProperties("client.properties");
		System.out.println(pro.toString());
	}
}
