package com.obnenia.component.redisson.api;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redisson.service.DWRedissonLock;
import com.drarenor.app.redisson.service.impl.DWReadWriteLock;

import java.util.concurrent.TimeUnit;

/**
 * DapRedissonLockGenerator
 */
public interface DapRedissonLockGenerator {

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
    public DWRedissonLock generateLock(String lockName) throws DWBusinessException;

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
    public DWRedissonLock generateLock(String lockName, String prefixBeanName) throws DWBusinessException;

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
    public DWRedissonLock generateLock(String lockName, long lease_time, long wait_time, TimeUnit unit, String prefixBeanName) throws DWBusinessException;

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
    public DWRedissonLock generateFairLock(String lockName) throws DWBusinessException;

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
    public DWRedissonLock generateFairLock(String lockName, String prefixBeanName) throws DWBusinessException;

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
    public DWRedissonLock generateFairLock(String lockName, long lease_time, long wait_time, TimeUnit unit, String prefixBeanName) throws DWBusinessException;

    /**
     * 生成读写锁
     *
     * @param lockName
     * @return
     * @throws DWBusinessException
     */
    public DWReadWriteLock generateReadWriteLock(String lockName) throws DWBusinessException;

    /**
     * 生成读写锁
     *
     * @param lockName
     * @param prefixBeanName
     * @return
     * @throws DWBusinessException
     */
    public DWReadWriteLock generateReadWriteLock(String lockName, String prefixBeanName) throws DWBusinessException;

}
