/*
 * Wraps a Redis Cluster client behind the RedisUtil operations. The constructor reads pool limits,
 * an optional password and a semicolon-separated host:port list from a JSON parameter object, then
 * stores the resulting client in a static field that every instance shares. Almost every other
 * method checks that field first: when no cluster was built, it returns null (or false, or
 * err_ret) without calling Redis, and otherwise it forwards the call. keys queries each node and
 * merges the results, while lock, unlock, delMin and getTime run server-side steps through SET
 * options or Lua scripts.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class ClusterPoolUtil implements RedisUtil {

	private static final Log log = LogFactory.getLog(RedisSingleUtil.class);
	
	/**
	 * Static, so all instances share one client. Each constructor call that finds a cluster
	 * address replaces it, while a call without an address leaves the previous value (null at
	 * first) in place.
	 */
	private static JedisCluster jedisCluster;

	/**
	 * Each pool setting is looked up first under its redis.pool. key and only when that key is
	 * absent under the shorter redis. key. A value that cannot be read as an int is swallowed,
	 * which leaves the JedisPoolConfig default in place.
	 */
	public ClusterPoolUtil(JSONObject param) {
		JedisPoolConfig config = new JedisPoolConfig();

		if (param.containsKey("redis.pool.maxTotal")) {
			try {
				config.setMaxTotal(param.getIntValue("redis.pool.maxTotal"));
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.maxTotal")) {
			try {
				config.setMaxTotal(param.getIntValue("redis.maxTotal"));
			} catch (Exception e) {
			}
		}

		if (param.containsKey("redis.pool.minIdle")) {
			try {
				config.setMinIdle(param.getIntValue("redis.pool.minIdle"));
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.minIdle")) {
			try {
				config.setMinIdle(param.getIntValue("redis.minIdle"));
			} catch (Exception e) {
			}
		}

		if (param.containsKey("redis.pool.maxWait")) {
			try {
				config.setMaxWaitMillis(param.getIntValue("redis.pool.maxWait"));
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.maxWait")) {
			try {
				config.setMaxWaitMillis(param.getIntValue("redis.maxWait"));
			} catch (Exception e) {
			}
		}

		// Only a case-insensitive "true" enables the check: "TRUE" gives true, while "yes", "1" or
		// an empty string all give false.
		if (param.containsKey("redis.pool.testOnBorrow")) {
			try {
				String value = param.getString("redis.pool.testOnBorrow");
				if (value != null && !"".equals(value) && "true".equals(value.toLowerCase())) {
					config.setTestOnBorrow(true);
				} else {
					config.setTestOnBorrow(false);
				}
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.testOnBorrow")) {
			try {
				String value = param.getString("redis.testOnBorrow");
				if (value != null && !"".equals(value) && "true".equals(value.toLowerCase())) {
					config.setTestOnBorrow(true);
				} else {
					config.setTestOnBorrow(false);
				}
			} catch (Exception e) {
			}
		}

		// An absent, null or empty password later selects the constructor without authentication.
		String password = null;
		if (param.containsKey("redis.pool.password")) {
			try {
				password = param.getString("redis.pool.password");
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.password")) {
			try {
				password = param.getString("redis.password");
			} catch (Exception e) {
			}
		}

		String url = null;
		if (param.containsKey("redis.pool.cluster")) {
			try {
				url = param.getString("redis.pool.cluster");
			} catch (Exception e) {
			}
		} else if (param.containsKey("redis.cluster")) {
			try {
				url = param.getString("redis.cluster");
			} catch (Exception e) {
			}
		}
		
		// Without a cluster address the constructor ends here and does not touch the static
		// client. The operations below then keep returning their null or false defaults unless an
		// earlier instance built a client.
		if(url==null){
			return;
		}
		
		Set<HostAndPort> nodes = new HashSet<HostAndPort>();
		// Expects host:port entries separated by semicolons: "hostA:7000;hostB:7001" yields two
		// nodes. An entry without a colon or with a non-numeric port throws out of the
		// constructor, because this loop has no catch. Repeated entries collapse into one node in
		// the set.
		String[] hosts = url.split(";");
		for(String hostport : hosts){
			String[] ipport = hostport.split(":");
			String ip = ipport[0];
			int port = Integer.parseInt(ipport[1]);
			nodes.add(new HostAndPort(ip,port));
			System.out.println("ip="+ip+" port="+port);
		}
		System.out.println("cnt="+nodes.size());
		
		// Milliseconds. Used as the connect timeout and, in the password branch, also as the
		// socket timeout.
		int connectionTimeout = 10000;
		 
		if(password==null||"".equals(password)){
			jedisCluster = new JedisCluster(nodes, connectionTimeout, config);
			// Reads the node map right after construction. The marker line is printed only when a
			// map comes back.
			Map<String, JedisPool> map = jedisCluster.getClusterNodes();
			if(map!=null){
				System.out.println("=====");
			}
		}else{
			// The arguments are connect timeout, socket timeout, maximum redirect attempts (1000),
			// password and pool settings.
			jedisCluster = new JedisCluster(nodes, connectionTimeout, connectionTimeout, 1000, password, config);
			Map<String, JedisPool> map = jedisCluster.getClusterNodes();
			if(map!=null){
				System.out.println("=====");
			}
		}
		
	}

	/**
	 * Like the other forwarding methods, returns null without contacting Redis when no cluster
	 * client exists.
	 */
	public String get(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.get(key);
	}

	@Override
	public String set(String key, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.set(key, value);
	}

	public Long del(String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.del(keys);
	}

	public Long append(String key, String str) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.append(key, str);
	}

	/**
	 * Returns false rather than null when there is no client, as do hexists and sismember.
	 */
	public Boolean exists(String key) {
		if (jedisCluster == null) {
			return false;
		}
		return jedisCluster.exists(key);
	}

	public Long setnx(String key, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.setnx(key, value);
	}

	public String setex(String key, String value, int seconds) {
		if (jedisCluster == null) {
			return null;
		}
		// The interface takes the value before the seconds, but the cluster client takes seconds
		// first, so the order is swapped here.
		return jedisCluster.setex(key, seconds, value);
	}

	public Long setrange(String key, String str, int offset) {
		if (jedisCluster == null) {
			return null;
		}
		// The offset moves ahead of the string when forwarded.
		return jedisCluster.setrange(key, offset, str);
	}

	/**
	 * The cluster client sends multi-key commands such as this one, mset or sdiff to a single
	 * node. All keys must therefore hash to the same slot, for example by sharing a {tag};
	 * otherwise the call fails.
	 */
	public List<String> mget(String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.mget(keys);
	}

	@Override
	public String mset(String... keysvalues) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.mset(keysvalues);
	}

	@Override
	public Long msetnx(String... keysvalues) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.msetnx(keysvalues);
	}

	@Override
	public String getset(String key, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.getSet(key, value);
	}

	@Override
	public String getrange(String key, int startOffset, int endOffset) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.getrange(key, startOffset, endOffset);
	}

	@Override
	public Long incr(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.incr(key);
	}

	@Override
	public Long incrBy(String key, Long integer) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.incrBy(key, integer);
	}

	@Override
	public Long decr(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.decr(key);
	}

	@Override
	public Long decrBy(String key, Long integer) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.decrBy(key, integer);
	}

	/**
	 * Always returns null, whether or not a client exists.
	 */
	@Override
	public Long serlen(String key) {
		return null;
	}

	@Override
	public Long hset(String key, String field, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hset(key, field, value);
	}

	@Override
	public Long hsetnx(String key, String field, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hsetnx(key, field, value);
	}

	@Override
	public String hmset(String key, Map<String, String> hash) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hmset(key, hash);
	}

	@Override
	public String hget(String key, String field) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hget(key, field);
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hmget(key, fields);
	}

	@Override
	public Long hincrby(String key, String field, Long value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hincrBy(key, field, value);
	}

	@Override
	public Boolean hexists(String key, String field) {
		if (jedisCluster == null) {
			return false;
		}
		return jedisCluster.hexists(key, field);
	}

	@Override
	public Long hlen(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hlen(key);
	}

	@Override
	public Long hdel(String key, String... fields) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hdel(key, fields);
	}

	@Override
	public Set<String> hkeys(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hkeys(key);
	}

	@Override
	public List<String> hvals(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hvals(key);
	}

	@Override
	public Map<String, String> hgetall(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.hgetAll(key);
	}

	@Override
	public Long lpush(String key, String... strs) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lpush(key, strs);
	}

	@Override
	public Long rpush(String key, String... strs) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.rpush(key, strs);
	}

	@Override
	public Long linsert(String key, BinaryClient.LIST_POSITION where, String pivot, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.linsert(key, where, pivot, value);
	}

	@Override
	public String lset(String key, Long index, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lset(key, index, value);
	}

	@Override
	public Long lrem(String key, long count, String value) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lrem(key, count, value);
	}

	@Override
	public String ltrim(String key, long start, long end) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.ltrim(key, start, end);
	}

	@Override
	public String lpop(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lpop(key);
	}

	@Override
	public String rpop(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.rpop(key);
	}

	@Override
	public String rpoplpush(String srckey, String dstkey) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.rpoplpush(srckey, dstkey);
	}

	@Override
	public String lindex(String key, long index) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lindex(key, index);
	}

	@Override
	public Long llen(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.llen(key);
	}

	@Override
	public List<String> lrange(String key, long start, long end) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.lrange(key, start, end);
	}

	@Override
	public Long sadd(String key, String... members) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sadd(key, members);
	}

	@Override
	public Long srem(String key, String... members) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.srem(key, members);
	}

	@Override
	public String spop(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.spop(key);
	}

	@Override
	public Set<String> sdiff(String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sdiff(keys);
	}

	@Override
	public Long sdiffstore(String dstkey, String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sdiffstore(dstkey, keys);
	}

	@Override
	public Set<String> sinter(String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sinter(keys);
	}

	@Override
	public Long sinterstore(String dstkey, String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sinterstore(dstkey, keys);
	}

	@Override
	public Set<String> sunion(String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sunion(keys);
	}

	@Override
	public Long sunionstore(String dstkey, String... keys) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.sunionstore(dstkey, keys);
	}

	@Override
	public Long smove(String srckey, String dstkey, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.smove(srckey, dstkey, member);
	}

	@Override
	public Long scard(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.scard(key);
	}

	@Override
	public Boolean sismember(String key, String member) {
		if (jedisCluster == null) {
			return false;
		}
		return jedisCluster.sismember(key, member);
	}

	@Override
	public String srandmember(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.srandmember(key);
	}

	@Override
	public Set<String> smembers(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.smembers(key);
	}

	@Override
	public Long zadd(String key, double score, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zadd(key, score, member);
	}

	@Override
	public Long zrem(String key, String... members) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrem(key, members);
	}

	@Override
	public Double zincrby(String key, double score, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zincrby(key, score, member);
	}

	@Override
	public Long zrank(String key, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrank(key, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrevrank(key, member);
	}

	@Override
	public Set<String> zrevrange(String key, long start, long end) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrevrange(key, start, end);
	}

	@Override
	public Set<String> zrangebyscore(String key, String max, String min) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrangeByScore(key, max, min);
	}

	@Override
	public Set<String> zrangeByScore(String key, double max, double min) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zrangeByScore(key, max, min);
	}

	@Override
	public Long zcount(String key, String min, String max) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zcount(key, min, max);
	}

	@Override
	public Long zcard(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zcard(key);
	}

	@Override
	public Double zscore(String key, String member) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zscore(key, member);
	}

	@Override
	public Long zremrangeByRank(String key, long start, long end) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zremrangeByRank(key, start, end);
	}

	@Override
	public Long zremrangeByScore(String key, double start, double end) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.zremrangeByScore(key, start, end);
	}

	public Set<String> keys(String pattern) {
		if (jedisCluster == null) {
			return null;
		}
		// 集群没有全局的KEYS命令：逐个节点查询后合并
		Set<String> keys = new HashSet<String>();
		// Each borrowed Jedis is closed by try-with-resources, which hands it back to its node
		// pool. A key seen on more than one node appears once in the set. A failing node throws
		// out of the loop and discards the keys gathered so far.
		for (JedisPool pool : jedisCluster.getClusterNodes().values()) {
			try (Jedis jedis = pool.getResource()) {
				keys.addAll(jedis.keys(pattern));
			}
		}
		return keys;
	}

	public String type(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.type(key);
	}

	public Long expire(String key, int seconds) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.expire(key, seconds);
	}

	public Long ttl(String key) {
		if (jedisCluster == null) {
			return null;
		}
		return jedisCluster.ttl(key);
	}

	/**
	 * Hands a connection borrowed directly from a node pool back to that pool. Does nothing when
	 * either argument is null.
	 */
	public void returnResource(JedisPool pool, Jedis jedis) {
		if (jedis != null && pool != null) {
			pool.returnResource(jedis);
		}
	}

	@Override
	public boolean lock(String realKey, String value, Long lockExpireTimeOut, Long lockWaitTimeOut) {
		if (jedisCluster == null) {
			return false;
		}
		jedisCluster.getClusterNodes();
		{
			try {
				long deadTimeLine = System.currentTimeMillis() + lockWaitTimeOut;
				// 循环枷锁
				do {
					// Returns "OK" only when the key was absent; otherwise the result is null and
					// the loop tries again.
					String result = jedisCluster.set(realKey, value, "NX", "PX", lockExpireTimeOut);
					// 获取锁成功
					if ("OK".equals(result)) {
						return true;
					}
					// 重新计算剩余等待时间
					lockWaitTimeOut = deadTimeLine - System.currentTimeMillis();
				} while (lockWaitTimeOut > 0);
			} catch (Exception ex) {
				log.info("lock error", ex);
			}
		}
		return false;
	}

	@Override
	public boolean unlock(String realKey, String value) {
		if (jedisCluster == null) {
			return false;
		}
		try {
			String script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
			Object result = jedisCluster.eval(script, Collections.singletonList(realKey), Collections.singletonList(value));
			// The script returns 1 after a delete and 0 otherwise. The three checks accept that 1
			// whether it arrives as an Integer, a Long or as text.
			if (result != null && result.equals(1)) {
				return true;
			}
			if (result != null && result instanceof Long) {
				long l = (Long) result;
				if (l == 1) {
					return true;
				}
			}
			if (result != null && "1".equals(result.toString())) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return false;
	}
	
	/**
	 * value-del_value>=min_value 则减去del_value 并返回新值, 否则返回err_ret
	 * 
	 * @param realKey
	 * @param del_value
	 * @param min_value
	 * @param err_ret
	 * @return
	 */
	@Override
	public Long delMin(String realKey, long del_value, long min_value, long err_ret) {
		if (jedisCluster == null) {
			return err_ret;
		}
		try {
			// The test value minus del_value >= min_value is evaluated as value >= min_value +
			// del_value, and the decrement runs in the same script, so concurrent callers cannot
			// both pass the test. Example: stored 10, del 3, min 5 gives a threshold of 8; 10 >=
			// 8, so DECRBY returns 7. A stored 7 fails the test, and the script returns err_ret as
			// text.
			long m_value = min_value + del_value;
			// For a missing or non-numeric key, tonumber yields nil and the comparison raises a
			// script error. The exception is logged and err_ret is returned.
			String script = "if tonumber(redis.call('get', KEYS[1])) >= tonumber(ARGV[2]) then return redis.call('DECRBY', KEYS[1],ARGV[1]) else return ARGV[3] end";
			List<String> list = new ArrayList<String>();
			list.add(String.valueOf(del_value));
			list.add(String.valueOf(m_value));
			list.add(String.valueOf(err_ret));
			Object result = jedisCluster.eval(script, Collections.singletonList(realKey), list);

			if (result == null) {
				return err_ret;
			}
			if (result.equals(err_ret)) {
				return err_ret;
			}

			// A DECRBY result arrives as a Long, while the script's err_ret branch comes back as
			// text and is caught by the string comparison below. A genuine new value that equals
			// err_ret is also reported as err_ret.
			if (result instanceof Long) {
				long l = ((Long) result).longValue();
				if (l == err_ret) {
					return err_ret;
				} else {
					return l;
				}
			}
			if (String.valueOf(err_ret).equals(result.toString())) {
				return err_ret;
			}
			// Any other textual reply is parsed as a number. A parse failure falls into the catch
			// and returns err_ret.
			return Long.parseLong(result.toString());
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return err_ret;
	}

	/**
	 * Returns the server's current Unix time in whole seconds as text, taken from the first
	 * element of the TIME reply. The second eval argument is a sample key that the cluster client
	 * uses only to pick a node, so the time comes from the node owning that key's slot. There is
	 * no client check here: with no client the exception is logged and null is returned.
	 */
	public String getTime(){
		String res = null;
		try{
			final String script = "local a=redis.call('TIME') ; return a[1]";
			Object o = jedisCluster.eval(script, "TIME");
			if(o!=null){
				res = o.toString();
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
		}
		return res;
	}

}
