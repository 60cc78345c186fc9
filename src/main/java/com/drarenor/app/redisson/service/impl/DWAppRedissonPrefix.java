/*
 * Builds Redis lock and key names from an optional appId prefix read from the Spring environment.
 * getPrefix is the hook that subclasses extend with further segments, and getLockName calls it on
 * every name built. When the check property is on, a missing appId aborts name generation with a
 * business exception.
 */
package com.drarenor.app.redisson.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redisson.service.IDWRedissonPrefix;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * DWAppRedissonPrefix
 */
public class DWAppRedissonPrefix implements IDWRedissonPrefix {
    public static final String BEAN_NAME = "redisson-lock-prefix-app";
    protected Environment environment;
    protected boolean checkFlag;

    public DWAppRedissonPrefix(Environment environment) {
        this.environment = environment;
        // Read once at construction, so changing the property later has no effect on this
        // instance.
        checkFlag = Boolean.parseBoolean(environment.getProperty("dap.redisson.generate.prefix.check.enabled", "false"));
    }

    /**
     * 生成分布锁名称
     * 按需重写
     *
     * @param name     锁的原始名称
     * @param lockType 分布锁类型
     * @return
     * @throws DWBusinessException
     */
    @Override
    public String getLockName(String name, String lockType) throws DWBusinessException {
        String prefix = getPrefix();  // 锁名称为 前缀 + 锁类型 + name
        // An empty prefix adds no leading colon, so names never start with ":".
        prefix = StringUtils.isEmpty(prefix) ? "" : prefix + ":";
        if (StringUtils.isNoneEmpty(lockType)) {
            // Example: prefix "a", type "T" and name "n" give "a:T:n"; without an appId the result
            // is "T:n".
            return prefix + lockType + ":" + name;
        } else {
            return prefix + name;
        }
    }

    /**
     * 获取redis锁名称前缀
     * 按需重写
     *
     * @return
     * @throws DWBusinessException
     */
    protected String getPrefix() throws DWBusinessException {
        // Read on every call, unlike the check flag.
        String appId = environment.getProperty("appId");
        if (checkFlag && StringUtils.isEmpty(appId)) { // 开启检查时，生成的分布锁必须要有appId的前缀
            throw new DWBusinessException("生成分布式锁异常，appId为空");
        }
        return appId;
    }

    /**
     * 生成redis锁名称
     * 按需重写
     *
     * @param name 锁的原始名称
     * @return
     * @throws DWBusinessException
     */
    public String getKeyName(String name) throws DWBusinessException {
        // An empty type skips the type segment, so name "n" with appId "a" becomes "a:n".
        return getLockName(name, "");
    }
}
