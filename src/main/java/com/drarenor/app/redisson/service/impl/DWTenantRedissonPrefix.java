/*
 * Extends the app prefix with the current tenant id, which is taken from the request context only
 * when the tenantEnabled property is true; the combined prefix then feeds the inherited
 * getLockName.
 */
package com.drarenor.app.redisson.service.impl;

import com.obnenia.component.redisson.api.RedissonRequestContextProvider;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.spring.SpringContextUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * DWTenantRedissonPrefix
 */
public class DWTenantRedissonPrefix extends DWAppRedissonPrefix {
    public static final String BEAN_NAME = "redisson-lock-prefix-tenant";

    public DWTenantRedissonPrefix(Environment environment) {
        super(environment);
    }

    @Override
    protected String getPrefix() throws DWBusinessException {
        String prefix = super.getPrefix();
        String append = getAppendInfo();
        if (StringUtils.isEmpty(prefix)) {
            return append;  // 没有appid就只取tenantId
        } else {
            // Example: appId "a" and tenant "t" give "a:t"; when only one of them is present, the
            // result is that one alone.
            return StringUtils.isEmpty(append) ? prefix : prefix + ":" + append;    // appid + tenantId
        }
    }

    private String getAppendInfo() throws DWBusinessException {
        // Read on each call; when false, no tenant segment is added and the tenant check is
        // skipped even with checking on.
        String tenantEnable = environment.getProperty("tenantEnabled", "false");
        if (Boolean.parseBoolean(tenantEnable)) {
            RedissonRequestContextProvider requestContextProvider = (RedissonRequestContextProvider) SpringContextUtils.getBean(RedissonRequestContextProvider.BEAN_NAME);
            String tenantId = requestContextProvider.getTenantId();
            if (checkFlag && StringUtils.isEmpty(tenantId)) { // 开启检查时，生成的分布锁必须要有租户id的前缀
                throw new DWBusinessException("生成分布式锁异常，tenantId为空");
            }
            // Null becomes empty, so the caller treats a missing tenant as no segment.
            return tenantId == null ? "" : tenantId;
        } else {
            return "";
        }
    }
}
