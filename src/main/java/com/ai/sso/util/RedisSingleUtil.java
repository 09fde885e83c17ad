/*
 * Wraps one Jedis connection pool configured from a JSON map of settings; the command methods
 * borrow a connection through call, run one Jedis command and give the connection back. Beyond the
 * plain string, hash, list, set and sorted-set commands it offers a lock held by a key set with NX
 * and an expiry, a compare-and-delete unlock, a guarded decrement run as a Lua script, and the
 * server clock.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * 单机redis，redis.single为"host:port"，连接池参数与ClusterPoolUtil相同
 */
public class RedisSingleUtil implements RedisUtil {

	private static final Log log = LogFactory.getLog(RedisSingleUtil.class);

	/**
	 * Created once by the constructor; each command borrows from it only for the length of one
	 * call.
	 */
	private JedisPool jedisPool;

	public RedisSingleUtil(JSONObject param) {
		JedisPoolConfig config = new JedisPoolConfig();
		// Unset pool values keep JedisPoolConfig's defaults; a set value that is not a number
		// throws NumberFormatException from the constructor.
		String value = getParam(param, "maxTotal");
		if (value != null) {
			config.setMaxTotal(Integer.parseInt(value));
		}
		value = getParam(param, "minIdle");
		if (value != null) {
			config.setMinIdle(Integer.parseInt(value));
		}
		value = getParam(param, "maxWait");
		if (value != null) {
			config.setMaxWaitMillis(Long.parseLong(value));
		}
		// Absent, or any text other than "true" in any case, turns testOnBorrow off.
		config.setTestOnBorrow("true".equalsIgnoreCase(getParam(param, "testOnBorrow")));
		String password = getParam(param, "password");
		// An empty password becomes null so the pool connects without authenticating.
		if ("".equals(password)) {
			password = null;
		}
		// redis.single must read "host:port", e.g. "cachehost:6379" gives host "cachehost" and
		// port 6379; a value without a colon throws ArrayIndexOutOfBoundsException and a missing
		// key a NullPointerException.
		String[] ipport = param.getString("redis.single").split(":");
		jedisPool = new JedisPool(config, ipport[0], Integer.parseInt(ipport[1]), Protocol.DEFAULT_TIMEOUT, password);
	}

	// "redis.pool." 前缀的参数优先于 "redis." 前缀的参数
	private static String getParam(JSONObject param, String name) {
		// Presence decides, not value: a "redis.pool." key holding null or an empty string still
		// wins over the "redis." key.
		if (param.containsKey("redis.pool." + name)) {
			return param.getString("redis.pool." + name);
		}
		return param.getString("redis." + name);
	}

	private <T> T call(Function<Jedis, T> command) {
		// try-with-resources closes the Jedis even when the command throws, which returns it to
		// the pool; the exception still reaches the caller.
		try (Jedis jedis = jedisPool.getResource()) {
			return command.apply(jedis);
		}
	}

	public String get(String key) { return call(j -> j.get(key)); }
	public String set(String key, String value) { return call(j -> j.set(key, value)); }
	public Long del(String... keys) { return call(j -> j.del(keys)); }
	public Long append(String key, String str) { return call(j -> j.append(key, str)); }
	public Boolean exists(String key) { return call(j -> j.exists(key)); }
	public Long setnx(String key, String value) { return call(j -> j.setnx(key, value)); }
	/**
	 * Jedis takes the expiry before the value, so the arguments are reordered; Redis rejects a
	 * seconds value of zero or less.
	 */
	public String setex(String key, String value, int seconds) { return call(j -> j.setex(key, seconds, value)); }
	/**
	 * Jedis takes the offset before the text; SETRANGE pads with zero bytes when offset lies past
	 * the end and returns the new length.
	 */
	public Long setrange(String key, String str, int offset) { return call(j -> j.setrange(key, offset, str)); }
	public List<String> mget(String... keys) { return call(j -> j.mget(keys)); }
	public String mset(String... keysvalues) { return call(j -> j.mset(keysvalues)); }
	public Long msetnx(String... keysvalues) { return call(j -> j.msetnx(keysvalues)); }
	public String getset(String key, String value) { return call(j -> j.getSet(key, value)); }
	public String getrange(String key, int startOffset, int endOffset) { return call(j -> j.getrange(key, startOffset, endOffset)); }
	/**
	 * INCR treats a missing key as 0, so the first call returns 1; a non-integer value makes Redis
	 * answer with an error that Jedis throws.
	 */
	public Long incr(String key) { return call(j -> j.incr(key)); }
	public Long incrBy(String key, Long integer) { return call(j -> j.incrBy(key, integer)); }
	public Long decr(String key) { return call(j -> j.decr(key)); }
	public Long decrBy(String key, Long integer) { return call(j -> j.decrBy(key, integer)); }
	public Long serlen(String key) { return null; }
	public Long hset(String key, String field, String value) { return call(j -> j.hset(key, field, value)); }
	public Long hsetnx(String key, String field, String value) { return call(j -> j.hsetnx(key, field, value)); }
	public String hmset(String key, Map<String, String> hash) { return call(j -> j.hmset(key, hash)); }
	public String hget(String key, String field) { return call(j -> j.hget(key, field)); }
	public List<String> hmget(String key, String... fields) { return call(j -> j.hmget(key, fields)); }
	public Long hincrby(String key, String field, Long value) { return call(j -> j.hincrBy(key, field, value)); }
	public Boolean hexists(String key, String field) { return call(j -> j.hexists(key, field)); }
	public Long hlen(String key) { return call(j -> j.hlen(key)); }
	public Long hdel(String key, String... fields) { return call(j -> j.hdel(key, fields)); }
	public Set<String> hkeys(String key) { return call(j -> j.hkeys(key)); }
	public List<String> hvals(String key) { return call(j -> j.hvals(key)); }
	public Map<String, String> hgetall(String key) { return call(j -> j.hgetAll(key)); }
	public Long lpush(String key, String... strs) { return call(j -> j.lpush(key, strs)); }
	public Long rpush(String key, String... strs) { return call(j -> j.rpush(key, strs)); }
	public Long linsert(String key, BinaryClient.LIST_POSITION where, String pivot, String value) { return call(j -> j.linsert(key, where, pivot, value)); }
	public String lset(String key, Long index, String value) { return call(j -> j.lset(key, index, value)); }
	public Long lrem(String key, long count, String value) { return call(j -> j.lrem(key, count, value)); }
	public String ltrim(String key, long start, long end) { return call(j -> j.ltrim(key, start, end)); }
	public String lpop(String key) { return call(j -> j.lpop(key)); }
	public String rpop(String key) { return call(j -> j.rpop(key)); }
	public String rpoplpush(String srckey, String dstkey) { return call(j -> j.rpoplpush(srckey, dstkey)); }
	public String lindex(String key, long index) { return call(j -> j.lindex(key, index)); }
	public Long llen(String key) { return call(j -> j.llen(key)); }
	public List<String> lrange(String key, long start, long end) { return call(j -> j.lrange(key, start, end)); }
	public Long sadd(String key, String... members) { return call(j -> j.sadd(key, members)); }
	public Long srem(String key, String... members) { return call(j -> j.srem(key, members)); }
	public String spop(String key) { return call(j -> j.spop(key)); }
	public Set<String> sdiff(String... keys) { return call(j -> j.sdiff(keys)); }
	public Long sdiffstore(String dstkey, String... keys) { return call(j -> j.sdiffstore(dstkey, keys)); }
	public Set<String> sinter(String... keys) { return call(j -> j.sinter(keys)); }
	public Long sinterstore(String dstkey, String... keys) { return call(j -> j.sinterstore(dstkey, keys)); }
	public Set<String> sunion(String... keys) { return call(j -> j.sunion(keys)); }
	public Long sunionstore(String dstkey, String... keys) { return call(j -> j.sunionstore(dstkey, keys)); }
	public Long smove(String srckey, String dstkey, String member) { return call(j -> j.smove(srckey, dstkey, member)); }
	public Long scard(String key) { return call(j -> j.scard(key)); }
	public Boolean sismember(String key, String member) { return call(j -> j.sismember(key, member)); }
	public String srandmember(String key) { return call(j -> j.srandmember(key)); }
	public Set<String> smembers(String key) { return call(j -> j.smembers(key)); }
	public Long zadd(String key, double score, String member) { return call(j -> j.zadd(key, score, member)); }
	public Long zrem(String key, String... members) { return call(j -> j.zrem(key, members)); }
	public Double zincrby(String key, double score, String member) { return call(j -> j.zincrby(key, score, member)); }
	public Long zrank(String key, String member) { return call(j -> j.zrank(key, member)); }
	public Long zrevrank(String key, String member) { return call(j -> j.zrevrank(key, member)); }
	public Set<String> zrevrange(String key, long start, long end) { return call(j -> j.zrevrange(key, start, end)); }
	public Set<String> zrangebyscore(String key, String max, String min) { return call(j -> j.zrangeByScore(key, max, min)); }
	public Set<String> zrangeByScore(String key, double max, double min) { return call(j -> j.zrangeByScore(key, max, min)); }
	public Long zcount(String key, String min, String max) { return call(j -> j.zcount(key, min, max)); }
	public Long zcard(String key) { return call(j -> j.zcard(key)); }
	public Double zscore(String key, String member) { return call(j -> j.zscore(key, member)); }
	public Long zremrangeByRank(String key, long start, long end) { return call(j -> j.zremrangeByRank(key, start, end)); }
	public Long zremrangeByScore(String key, double start, double end) { return call(j -> j.zremrangeByScore(key, start, end)); }
	public Set<String> keys(String pattern) { return call(j -> j.keys(pattern)); }
	public String type(String key) { return call(j -> j.type(key)); }
	public Long expire(String key, int seconds) { return call(j -> j.expire(key, seconds)); }
	public Long ttl(String key) { return call(j -> j.ttl(key)); }

	@Override
	public boolean lock(String realKey, String value, Long lockExpireTimeOut, Long lockWaitTimeOut) {
		try {
			// The wait runs from the first attempt and both timeouts are milliseconds; a null for
			// either throws NullPointerException on unboxing, which the catch turns into false.
			long deadTimeLine = System.currentTimeMillis() + lockWaitTimeOut;
			// do-while makes at least one attempt even when the wait is zero or negative, then
			// retries back to back until the deadline passes.
			do {
				// SET NX PX answers "OK" only when the key was absent and has now been set with a
				// millisecond expiry; otherwise Jedis returns null.
				if ("OK".equals(call(j -> j.set(realKey, value, "NX", "PX", lockExpireTimeOut)))) {
					return true;
				}
			} while (deadTimeLine > System.currentTimeMillis());
		} catch (Exception ex) {
			log.info("lock error");
		}
		return false;
	}

	@Override
	public boolean unlock(String realKey, String value) {
		try {
			// Deletes the key only while it still holds this caller's value, in one atomic script,
			// so a lock that expired and was taken by another holder is left alone.
			String script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
			// The script answers 1 after deleting and 0 otherwise; Jedis gives integer replies as
			// Long, so only a real delete yields true.
			return Long.valueOf(1).equals(call(j -> j.eval(script, Collections.singletonList(realKey), Collections.singletonList(value))));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * value-del_value>=min_value 则减去del_value 并返回新值, 否则返回err_ret
	 */
	@Override
	public Long delMin(String realKey, long del_value, long min_value, long err_ret) {
		try {
			// ARGV[2] is min_value + del_value, so the test means value - del >= min; e.g. value
			// 10, del 3, min 5: 10 >= 8 and DECRBY gives 7; at value 7, 7 < 8 and ARGV[3] comes
			// back as text.
			String script = "if tonumber(redis.call('get', KEYS[1])) >= tonumber(ARGV[2]) then return redis.call('DECRBY', KEYS[1],ARGV[1]) else return ARGV[3] end";
			List<String> args = Arrays.asList(String.valueOf(del_value), String.valueOf(min_value + del_value), String.valueOf(err_ret));
			// A missing or non-numeric value makes tonumber yield nil, the Lua comparison raises
			// an error, Jedis throws it, and the catch returns err_ret.
			Object result = call(j -> j.eval(script, Collections.singletonList(realKey), args));
			if (result != null) {
				// Both replies, a Long from DECRBY or the err_ret string, are turned back into a
				// long through their text.
				return Long.parseLong(result.toString());
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return err_ret;
	}

	public String getTime() {
		try {
			// TIME replies with Unix seconds and the microseconds within that second; only the
			// seconds string is returned.
			return call(j -> j.time().get(0));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
}
