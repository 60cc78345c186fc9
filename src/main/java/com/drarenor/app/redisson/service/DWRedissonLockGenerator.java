/*
 * Builds plain, fair and read-write distributed locks whose Redis names come from a prefix
 * strategy bean. Each short overload fills in defaults and delegates: a missing prefix bean name
 * becomes null, and missing lease and wait times become -1 with seconds as the unit.
 * generateLockName looks up the strategy bean by name in the Spring context, falling back to the
 * tenant strategy. It also passes in the lock kind's type string, so each kind gets its own
 * namespace. The Redisson client and RedisTemplate given to the constructor are handed unchanged
 * to every lock created.
 */
package com.drarenor.app.redisson.service;

import com.obnenia.component.redisson.api.DapRedissonLockGenerator;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.redisson.service.impl.DWFairLockImpl;
import com.drarenor.app.redisson.service.impl.DWLockImpl;
import com.drarenor.app.redisson.service.impl.DWReadWriteLock;
import com.drarenor.app.redisson.service.impl.DWTenantRedissonPrefix;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RedissonClient;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * DWRedissonLockGenerator
 */

public class DWRedissonLockGenerator implements DapRedissonLockGenerator {

    protected RedissonClient redissonClient = null;
    protected RedisTemplate redisTemplate = null;

    /**
     * Both clients are stored as given and shared by every lock this generator creates.
     */
    public DWRedissonLockGenerator(RedissonClient redissonClient, RedisTemplate redisTemplate) {
        this.redissonClient = redissonClient;
        this.redisTemplate = redisTemplate;
    }

    /**
     * 生成分布锁
     * <p>
     * 租约时间和等待时间默认为-1
     * 前缀按照默认
     *
     * @param lockName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateLock(String lockName) throws DWBusinessException {
        // A null prefix bean name makes generateLockName use the tenant prefix strategy.
        return generateLock(lockName, null);
    }

    /**
     * 生成分布锁
     * <p>
     * 租约时间和等待时间默认为-1
     *
     * @param lockName
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateLock(String lockName, String prefixBeanName) throws DWBusinessException {
        // -1 for both lease and wait time is passed through unchanged to the lock.
        return generateLock(lockName, -1l, -1l, TimeUnit.SECONDS, prefixBeanName);
    }

    /**
     * 生成分布锁
     *
     * @param lockName
     * @param lease_time
     * @param wait_time
     * @param unit
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateLock(String lockName, long lease_time, long wait_time, TimeUnit unit, String prefixBeanName) throws DWBusinessException {
        // The name is resolved before the lock object exists, so a failing prefix check throws
        // here and no lock is built.
        return new DWLockImpl(generateLockName(lockName, prefixBeanName, DWLockImpl::getLOCKTYPE), lease_time, wait_time, unit, redissonClient, redisTemplate);
    }

    /**
     * 生成公平分布锁
     * <p>
     * 租约时间和等待时间默认为-1
     * 前缀按照默认
     *
     * @param lockName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateFairLock(String lockName) throws DWBusinessException {
        return generateFairLock(lockName, null);
    }

    /**
     * 生成公平分布锁
     * <p>
     * 租约时间和等待时间默认为-1
     *
     * @param lockName
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateFairLock(String lockName, String prefixBeanName) throws DWBusinessException {
        return generateFairLock(lockName, -1l, -1l, TimeUnit.SECONDS, prefixBeanName);
    }

    /**
     * 生成公平分布锁
     *
     * @param lockName
     * @param lease_time
     * @param wait_time
     * @param unit
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWRedissonLock generateFairLock(String lockName, long lease_time, long wait_time, TimeUnit unit, String prefixBeanName) throws DWBusinessException {
        // Same path as generateLock, but with the fair lock's type string and implementation.
        return new DWFairLockImpl(generateLockName(lockName, prefixBeanName, DWFairLockImpl::getLOCKTYPE), lease_time, wait_time, unit, redissonClient, redisTemplate);
    }

    /**
     * 生成读写锁
     *
     * @param lockName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWReadWriteLock generateReadWriteLock(String lockName) throws DWBusinessException {
        return generateReadWriteLock(lockName, null);
    }

    /**
     * 生成读写锁
     *
     * @param lockName
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    @Override
    public DWReadWriteLock generateReadWriteLock(String lockName, String prefixBeanName) throws DWBusinessException {
        // Read-write locks receive no lease time, wait time or unit from this generator.
        return new DWReadWriteLock(generateLockName(lockName, prefixBeanName, DWReadWriteLock::getLOCKTYPE), redissonClient, redisTemplate);
    }

    /**
     * The supplier is called only after the prefix bean is fetched, and its result becomes the
     * lockType segment of the name.
     */
    private String generateLockName(String lockName, String prefixBeanName, Supplier<String> getLockType) throws DWBusinessException {
        // Null and empty bean names both fall back to the tenant strategy.
        if (StringUtils.isEmpty(prefixBeanName)) {
            prefixBeanName = DWTenantRedissonPrefix.BEAN_NAME;
        }
        // The bean must implement IDWRedissonPrefix; a bean of any other type fails this cast with
        // a ClassCastException.
        IDWRedissonPrefix redissonPrefix = (IDWRedissonPrefix) SpringContextUtils.getBean(prefixBeanName);
        // Example: with the app strategy, appId "a", type "T" and name "n", this returns "a:T:n".
        return redissonPrefix.getLockName(lockName, getLockType.get());
    }
}
