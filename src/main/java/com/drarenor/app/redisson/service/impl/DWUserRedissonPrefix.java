/*
 * Adds the current user id after the tenant prefix, so names are scoped by app, tenant and user,
 * in that order.
 */
package com.drarenor.app.redisson.service.impl;

import com.obnenia.component.redisson.api.RedissonRequestContextProvider;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.spring.SpringContextUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * DWUserRedissonPrefix
 */
public class DWUserRedissonPrefix extends DWTenantRedissonPrefix {
    public static final String BEAN_NAME = "redisson-lock-prefix-user";

    public DWUserRedissonPrefix(Environment environment) {
        super(environment);
    }

    @Override
    protected String getPrefix() throws DWBusinessException {
        // super.getPrefix is the tenant version, which still calls its own private getAppendInfo,
        // so the tenant segment is built before this class's user segment.
        String prefix = super.getPrefix();
        String append = getAppendInfo();
        if (StringUtils.isEmpty(prefix)) {
            return append;  // 没有appid和tenantid就只取userId
        } else {
            // Example: appId "a", tenant "t" and user "u" give "a:t:u"; with tenants disabled the
            // result is "a:u".
            return StringUtils.isEmpty(append) ? prefix : prefix + ":" + append;    // appid + <tenantId> + userId
        }
    }

    private String getAppendInfo() throws DWBusinessException {

        RedissonRequestContextProvider requestContextProvider = (RedissonRequestContextProvider) SpringContextUtils.getBean(RedissonRequestContextProvider.BEAN_NAME);
        String userId = requestContextProvider.getUserId();
        // With checking on, a missing user id throws even when the tenant part passed.
        if (checkFlag && StringUtils.isEmpty(userId)) { // 开启检查时，生成的分布锁必须要有用户id的前缀
            throw new DWBusinessException("生成分布式锁异常，userId为空");
        }
        return userId == null ? "" : userId;
    }
}
