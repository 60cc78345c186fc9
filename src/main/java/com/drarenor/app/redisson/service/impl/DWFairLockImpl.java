/*
 * Fair variant of DWLockImpl, with the same checks and operations. The Redisson lock comes from
 * getFairLock, which grants the lock to waiting threads in request order.
 */
package com.drarenor.app.redisson.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RedissonClient;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * DWFairLockImpl 公平分布锁
 */
public class DWFairLockImpl extends DWLockImpl {
    /**
     * Lock-type marker; the test shows it inside fair lock names, as in app1:t1:u1:FL:name.
     */
    private static final String LOCKTYPE = "FL";

    public DWFairLockImpl(String lockName, long leaseTime, long waitTime, TimeUnit unit, RedissonClient redissonClient, RedisTemplate redisTemplate) throws DWBusinessException {
        super(lockName, leaseTime, waitTime, unit, redissonClient::getFairLock, redisTemplate);
    }

    public static String getLOCKTYPE() {
        return LOCKTYPE;
    }
}
