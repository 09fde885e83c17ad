/*
 * Issues and reads HS256-signed JWTs carrying a user's ID and name, a session id and a sign value,
 * and checks whether a token is still valid. createJWT signs with a key string that every reader
 * method must receive unchanged. The readers each parse and verify the token anew, and apart from
 * isVerify they let parse failures reach the caller.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JwtUtil {

	private static final Log logger = LogFactory.getLog(HttpUtils.class.getName());
	/*
	 * 构建一个jwt简单的token
	* @param user
	* @param ttlMillis
	* @return
	 */
	public static String createJWT(JSONObject user,String session_id,String sign,String sign_key,String key ,long ttlMillis) {
		
	    //签名算法 ，将对token进行签名
	    SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
	    
	    //生成JWT的时间
	    long nowMillis = System.currentTimeMillis();
	    Date now = new Date(nowMillis);
	    
	    //创建payload的私有声明（根据特定的业务需要添加，如果要拿这个做验证，一般是需要和jwt的接收方提前沟通好验证方式的）
	    Map<String, Object> claims = new HashMap<>();
	    // The value read from NAME is written both as the username claim and as the subject.
	    claims.put("id", user.getLong("ID"));
	    claims.put("username",  user.getString("NAME"));
	    claims.put("session_id", session_id);
	    claims.put("sign", sign);
	    // sign_key is left out when null or empty, which is why getSignKeyFromToken can find it
	    // missing.
	    if(sign_key != null && !"".equals(sign_key))
	    	claims.put("sign_key", sign_key);
	    //下面就是在为payload添加各种标准声明和私有声明了
	    //这里其实就是new一个JwtBuilder，设置jwt的body
	    JwtBuilder builder = Jwts.builder()
	                            //如果有私有声明，一定要先设置这个自己创建的私有的声明，这个是给builder的claim赋值，一旦写在标准的声明赋值之后，就是覆盖了那些标准的声明的
	                            .setClaims(claims)
	                            //设置jti(JWT ID)：是JWT的唯一标识，根据业务需要，这个可以设置为一个不重复的值，主要用来作为一次性token,从而回避重放攻击。
	                            .setId(UUID.randomUUID().toString())
	                            //iat: jwt的签发时间
	                            .setIssuedAt(now)
	                            //代表这个JWT的主体，即它的所有人，这个是一个json格式的字符串，可以存放什么userid，roldid之类的，作为什么用户的唯一标志。
	                            .setSubject(user.getString("NAME"))
	                            //设置签名使用的签名算法和签名使用的秘钥
	                            .signWith(signatureAlgorithm, key);
	    // A negative ttlMillis gives a token with no expiration; e.g. ttlMillis 1800000 issued at
	    // nowMillis T sets exp to T + 1800000, thirty minutes later, while 0 makes it expire at
	    // the issue time.
	    if (ttlMillis >= 0) {
	    	long expMillis = nowMillis + ttlMillis;
	        Date exp = new Date(expMillis);
	        builder.setExpiration(exp);
	    }
	    
	    return builder.compact();

	    
	}
	
	/*
	 * 解码
	* @param token
	* @return
	 */
	public static Claims parseJWT(String token,JSONObject user,String key) {

	    //得到DefaultJwtParser
	    Claims claims = Jwts.parser()
	    		 //设置签名的秘钥
	            .setSigningKey(key)
	            //设置需要解析的jwt
	            .parseClaimsJws(token).getBody();
	    // Returns all claims, private and standard, after the signature check; failures propagate
	    // to the caller.
	    return claims;

	}
	/**
	 * 获得sessionId
	 * @param token
	 * @return
	 */
	public static String getSessionIdFromToken(String token,String key){
        //得到DefaultJwtParser
        Claims claims = Jwts.parser()
                //设置签名的秘钥
                .setSigningKey(key)
                //设置需要解析的jwt
                .parseClaimsJws(token).getBody();
        // Throws for a bad signature or an unparseable token; the claim must be present, since
        // toString is called on it directly.
        return claims.get("session_id").toString();
	}
	
	/**
	 * 获得sign
	 * @param token
	 * @return
	 */
	public static String getSignFromToken(String token,String key){
        //得到DefaultJwtParser
        Claims claims = Jwts.parser()
                //设置签名的秘钥
                .setSigningKey(key)
                //设置需要解析的jwt
                .parseClaimsJws(token).getBody();
        return claims.get("sign").toString();
	}
	
	/**
	 * 获得sign_key
	 * @param token
	 * @return
	 */
	public static String getSignKeyFromToken(String token,String key){
        //得到DefaultJwtParser
        Claims claims = Jwts.parser()
                //设置签名的秘钥
                .setSigningKey(key)
                //设置需要解析的jwt
                .parseClaimsJws(token).getBody();
        // Returns null rather than failing when the token was built without a sign_key.
        if(!claims.containsKey("sign_key")) return null;
        return claims.get("sign_key").toString();
	}
	/**
	 * 校验token是否超期
	 * @param token
	 * @return
	 */
	public static Boolean isVerify(String token,String key){
        // Any failure inside, such as a wrong key, a tampered token or one the parser rejects as
        // expired, is logged and yields false.
        try {
                //得到DefaultJwtParser
                Claims claims = Jwts.parser()
                        //设置签名的秘钥
                        .setSigningKey(key)
                        //设置需要解析的jwt
                        .parseClaimsJws(token).getBody();
                //token有效期时间
                Date dt = claims.getExpiration();
                //没有设置有效期的token不会超期
                if(dt == null) return true;
                //获得当前时间
                Date now = new Date();
                long t1 = now.getTime();
                long t2 = dt.getTime();
                // Equality counts as valid: an exp equal to the current millisecond still passes.
                if(t2 >= t1) return true;
        } catch (Exception e) {
        	logger.error(e.getMessage(),e);
        }
        return false;
	}
	
}
