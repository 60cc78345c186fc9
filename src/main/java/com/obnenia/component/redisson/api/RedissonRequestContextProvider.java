/*
 * Supplies the current request's user name, user sid, tenant id and user id; the lock naming and
 * force-unlock code look it up from the Spring context under BEAN_NAME.
 */
package com.obnenia.component.redisson.api;

public interface RedissonRequestContextProvider {

    String BEAN_NAME = "redissonRequestContextProvider";

    /**
     * 获取用户名称
     *
     * @return
     */
    public String getContextUsername();

    /**
     * 获取用户sid
     *
     * @return
     */
    public String getContextUsersid();

    /**
     * 获取租户ID
     *
     * @return
     */
    public String getTenantId();

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserId();
}
