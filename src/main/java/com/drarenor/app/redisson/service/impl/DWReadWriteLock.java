/*
 * Pairs a read lock and a write lock over one Redisson RReadWriteLock. Each side is wrapped as a
 * DWLockImpl, so callers use the same DWRedissonLock operations on both. Several threads may hold
 * the read lock together, while the write lock excludes readers.
 */
package com.drarenor.app.redisson.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redisson.service.DWRedissonLock;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RReadWriteLock;
import org.redisson.api.RedissonClient;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * DWReadWriteLock 读写锁, 读锁与写锁共用一个名称
 */
public class DWReadWriteLock {
    private static final String LOCKTYPE = "RWL";
    protected DWRedissonLock readLock;
    protected DWRedissonLock writeLock;

    public DWReadWriteLock(String lockName, RedissonClient redissonClient, RedisTemplate redisTemplate) throws DWBusinessException {
        RReadWriteLock readWriteLock = redissonClient.getReadWriteLock(lockName);
        // The function ignores the name and hands back the shared lock's read side, but the name
        // is still passed so the constructor checks it. A lease of -1 means Redisson keeps
        // renewing the lease until unlock.
        readLock = new DWLockImpl(lockName, -1L, -1L, TimeUnit.SECONDS, name -> readWriteLock.readLock(), redisTemplate);
        writeLock = new DWLockImpl(lockName, -1L, -1L, TimeUnit.SECONDS, name -> readWriteLock.writeLock(), redisTemplate);
    }

    public static String getLOCKTYPE() {
        return LOCKTYPE;
    }

    /**
     * @Description 获取读锁
     */
    public DWRedissonLock readLock() {
        return readLock;
    }

    /**
     * @Description 获取写锁
     */
    public DWRedissonLock writeLock() {
        return writeLock;
    }
}
