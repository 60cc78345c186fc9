/*
 * Defines a named distributed lock whose acquire, release and status operations are left to
 * subclasses, while the constructor validates and stores the name, lease time, wait time and unit.
 * forceUnlock releases the Redisson lock held in the lock field whatever thread owns it. When that
 * release succeeds, it records the caller's sid, name and time in a capped Redis list keyed by the
 * lock name plus ":forceUnlock", and getForceUnlockHistory reads such a list back. The lock and
 * redisTemplate fields start null and nothing here sets them, so they must be assigned before
 * either method is used.
 */
package com.drarenor.app.redisson.service;

import com.obnenia.component.redisson.api.RedissonRequestContextProvider;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.redisson.exception.DWUnlockException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * @Description 分布式锁
 */
public abstract class DWRedissonLock {
    /**
     * Lock key as passed to the constructor; it is also the base of the force-unlock history key.
     */
    protected String lockName = null;
    /**
     * These -1 defaults never survive construction, because the constructor always assigns lease
     * time, wait time and unit.
     */
    protected long leaseTime = -1L;
    protected TimeUnit unit = TimeUnit.SECONDS;
    protected long waitTime = -1L;

    protected RedisTemplate redisTemplate = null;
    protected Environment environment = null;
    /**
     * Timestamp layout for history entries; its own colons are why entries are split into at most
     * three parts when read back.
     */
    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public RLock lock = null;

    /**
     * @Description 实例化redisson分布式锁
     * @param lockName  不能为空
     * @param leaseTime 租约时间
     * @param waitTime  等待时间
     * @param unit  时间单位
     */
    public DWRedissonLock(String lockName,long leaseTime,long waitTime,TimeUnit unit) throws DWBusinessException {
        // Null and empty names are both rejected before any field is assigned.
        if(StringUtils.isEmpty(lockName)){throw new DWBusinessException("鎖名稱不能爲空");}
        environment = SpringContextUtils.getEnvironment();
        this.lockName = lockName;
        this.leaseTime = leaseTime;
        this.waitTime = waitTime;
        this.unit = unit;
    }

    /**
     * @Description 获取锁
     */
    public abstract void lock();

    /**
     * @Description 以指定租约时间获取锁
     */
    public abstract void lock( long leaseTime, TimeUnit unit);

    /**
     * @Description 尝试获取锁
     */
    public abstract boolean tryLock() throws InterruptedException;

    /**
     * @Description 在等待时间内尝试获取锁
     */
    public abstract boolean tryLock(long waitTime,long leaseTime, TimeUnit unit) throws InterruptedException;

    /**
     * @Description 释放锁
     */
    public abstract void unlock() throws DWUnlockException;

    /**
     * @Description 确认锁是否被此线程持有
     */
    public abstract boolean isHeldByCurrentThread();

    /**
     * @Description 锁是否锁住
     */
    public abstract boolean isLocked();

    /**
     * @Description 强制解除锁，并记录操作历史
     */
    public boolean forceUnlock() {
        StringBuilder builder = new StringBuilder(lockName);
        String redisKey = builder.append(":forceUnlock").toString();
        // Clears the builder so it can be reused for the history value once the key string has
        // been taken.
        builder.setLength(0);
        RedissonRequestContextProvider requestContextProvider = (RedissonRequestContextProvider) SpringContextUtils.getBean(RedissonRequestContextProvider.BEAN_NAME);
        String userName = requestContextProvider.getContextUsername();
        String userSid = requestContextProvider.getContextUsersid();
        String date = formatter.format(LocalDateTime.now());
        // Entry format is sid:name:yyyy-MM-dd HH:mm:ss, the layout that getForceUnlockHistory
        // splits apart.
        String redisValue = builder.append(userSid).append(":").append(userName).append(":").append(date).toString();
        // User details are gathered before the release, but history is written only when Redisson
        // reports that a lock was actually removed.
        boolean result = lock.forceUnlock();
        if(result){
            final DefaultRedisScript defaultRedisScript = new DefaultRedisScript();
            // Atomically prepends the entry. When the list already holds 10 or more items it first
            // drops the oldest from the tail, so the list never grows past 10. Expiry is set only
            // when the list is created, so the whole history vanishes that long after its first
            // entry, not after its latest one.
            defaultRedisScript.setScriptText("if redis.call('exists', KEYS[1]) == 1 then if redis.call('llen', KEYS[1]) >= 10 then redis.call('rpop', KEYS[1]); end; redis.call('lpush', KEYS[1],ARGV[1]); else redis.call('lpush', KEYS[1],ARGV[1]); redis.call('pexpire', KEYS[1],ARGV[2]); end; ");
            List keyList = new ArrayList();
            keyList.add(redisKey);
            // 86400000 ms is 24 hours, passed as ARGV[2] for the expiry.
            redisTemplate.execute(defaultRedisScript, keyList, redisValue, 86400000L);
        }
        return result;
    }

    /**
     * @return java.util.List<java.util.Map < java.lang.String, java.lang.String>>
     * @description 获取强制释放历史记录
     * @param: [historyKey]
     */
    public synchronized List<Map<String, String>> getForceUnlockHistory(String historyKey) {
        List<Map<String, String>> result = new ArrayList<>();
        // Indices 0 to 10 are inclusive, so up to 11 items come back, newest first because entries
        // are pushed on the left; a list written by forceUnlock holds at most 10.
        List<String> historyItem = redisTemplate.opsForList().range(historyKey, 0, 10);
        if (historyItem != null) {
            historyItem.forEach(item -> {
                Map<String, String> history = new HashMap<String, String>();
                // 日期本身含有冒号，只拆分前两段
                String[] values = item.split(":", 3);
                history.put("userSid", values[0]);
                history.put("userName", values[1]);
                history.put("date", values[2]);
                result.add(history);
            });
        }
        return result;
    }
}
