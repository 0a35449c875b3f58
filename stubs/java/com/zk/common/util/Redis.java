// Stand-in for the platform's Redis client: string values on the server named by the settings redis.host and redis.port.
package com.zk.common.util;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class Redis {

	private static Redis instance;

	private final JedisPool pool;

	private Redis() {
		pool = new JedisPool(PropertiesUtil.getValue("redis.host"), Integer.parseInt(PropertiesUtil.getValue("redis.port")));
	}

	public static synchronized Redis getInstance() {
		if (instance == null) {
			instance = new Redis();
		}
		return instance;
	}

	/** The value of key, null when there is none. */
	public String get(String key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.get(key);
		}
	}

	public void set(String key, String value) {
		try (Jedis jedis = pool.getResource()) {
			jedis.set(key, value);
		}
	}

	public boolean exists(String key) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.exists(key);
		}
	}
}
