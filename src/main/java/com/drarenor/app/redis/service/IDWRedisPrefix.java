package com.drarenor.app.redis.service;

import com.drarenor.app.container.exceptions.DWBusinessException;

/**
 * DWRedisPrefix
 */
public interface IDWRedisPrefix {
    /**
     * 生成redis键名称
     *
     * @param name 键的原始名称
     * @return
     * @throws DWBusinessException
     */
    public String getKeyName(String name) throws DWBusinessException;
}
