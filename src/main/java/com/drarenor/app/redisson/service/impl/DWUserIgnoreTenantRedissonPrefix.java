/*
 * Extends the app prefix directly with the current user id and never consults tenantEnabled or the
 * tenant id, so one user gets the same lock names in every tenant.
 */
package com.drarenor.app.redisson.service.impl;

import com.obnenia.component.redisson.api.RedissonRequestContextProvider;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.spring.SpringContextUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * DWUserIgnoreTenantRedissonPrefix
 */
public class DWUserIgnoreTenantRedissonPrefix extends DWAppRedissonPrefix {
    public static final String BEAN_NAME = "redisson-lock-prefix-user-ignore-tenant";

    public DWUserIgnoreTenantRedissonPrefix(Environment environment) {
        super(environment);
    }

    @Override
    protected String getPrefix() throws DWBusinessException {
        String prefix = super.getPrefix();
        String append = getAppendInfo();
        if (StringUtils.isEmpty(prefix)) {
            return append;  // 没有appid就只取userId
        } else {
            // Example: appId "a" and user "u" give "a:u"; with no appId the result is just "u".
            return StringUtils.isEmpty(append) ? prefix : prefix + ":" + append;    // appid + userId
        }
    }

    private String getAppendInfo() throws DWBusinessException {

        // The user id is looked up on every call, unlike the tenant variant, which looks only when
        // tenants are enabled.
        RedissonRequestContextProvider requestContextProvider = (RedissonRequestContextProvider) SpringContextUtils.getBean(RedissonRequestContextProvider.BEAN_NAME);
        String userId = requestContextProvider.getUserId();
        if (checkFlag && StringUtils.isEmpty(userId)) { // 开启检查时，生成的分布锁必须要有用户id的前缀
            throw new DWBusinessException("生成分布式锁异常，userId为空");
        }
        return userId == null ? "" : userId;
    }
}
