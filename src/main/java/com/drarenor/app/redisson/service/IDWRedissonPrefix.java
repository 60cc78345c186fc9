package com.drarenor.app.redisson.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redis.service.IDWRedisPrefix;

/**
 * DWRedissonPrefix
 */
public interface IDWRedissonPrefix extends IDWRedisPrefix {
    /**
     * 生成分布锁名称
     * 按需重写
     *
     * @param name  锁的原始名称
     * @param lockType  分布锁类型
     * @return
     * @throws DWBusinessException
     */
    public String getLockName(String name, String lockType) throws DWBusinessException;
}
