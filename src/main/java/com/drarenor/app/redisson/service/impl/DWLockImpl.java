/*
 * Reentrant distributed lock that hands every operation to a Redisson RLock held in the inherited
 * lock field. The public constructor gets that lock from RedissonClient.getLock, while subclasses
 * and DWReadWriteLock pass their own name-to-lock function. The no-argument lock and tryLock use
 * the lease and wait times fixed at construction; the overloads take them per call.
 */
package com.drarenor.app.redisson.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redisson.exception.DWUnlockException;
import com.drarenor.app.redisson.service.DWRedissonLock;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * DWLockImpl 可重入分布锁
 */
public class DWLockImpl extends DWRedissonLock {
    /**
     * Lock-type marker placed in names, as in app1:t1:L:name in the test.
     */
    private static final String LOCKTYPE = "L";

    public DWLockImpl(String lockName, long leaseTime, long waitTime, TimeUnit unit, RedissonClient redissonClient, RedisTemplate redisTemplate) throws DWBusinessException {
        this(lockName, leaseTime, waitTime, unit, redissonClient::getLock, redisTemplate);
    }

    /**
     * The Redisson lock is looked up by name only after the name has been checked.
     */
    protected DWLockImpl(String lockName, long leaseTime, long waitTime, TimeUnit unit, Function<String, RLock> lockByName, RedisTemplate redisTemplate) throws DWBusinessException {
        super(lockName, leaseTime, waitTime, unit);
        // Runs only after super has checked the name, so an empty name throws DWBusinessException
        // before any Redisson lock is created.
        this.lock = lockByName.apply(lockName);
        this.redisTemplate = redisTemplate;
    }

    public static String getLOCKTYPE() {
        return LOCKTYPE;
    }

    @Override
    public void lock() {
        lock.lock(leaseTime, unit);
    }

    @Override
    public void lock(long leaseTime, TimeUnit unit) {
        lock.lock(leaseTime, unit);
    }

    @Override
    public boolean tryLock() throws InterruptedException {
        return lock.tryLock(waitTime, leaseTime, unit);
    }

    @Override
    public boolean tryLock(long waitTime, long leaseTime, TimeUnit unit) throws InterruptedException {
        return lock.tryLock(waitTime, leaseTime, unit);
    }

    @Override
    public void unlock() throws DWUnlockException {
        // Redisson throws IllegalMonitorStateException when the calling thread does not hold the
        // lock. It is rethrown as the checked DWUnlockException, as the test shows for an unlock
        // from another thread.
        try {
            lock.unlock();
        } catch (IllegalMonitorStateException e) {
            throw new DWUnlockException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isHeldByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    @Override
    public boolean isLocked() {
        return lock.isLocked();
    }
}
