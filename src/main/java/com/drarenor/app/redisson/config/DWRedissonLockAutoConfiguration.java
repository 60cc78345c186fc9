/*
 * Registers the lock library's beans: the two static Spring helpers, one bean per lock-name prefix
 * strategy, and the lock generator. Each prefix bean is named by its class's BEAN_NAME constant,
 * so callers can pick a prefix by name, as generateFairLock is given
 * DWUserRedissonPrefix.BEAN_NAME. Each prefix reads its settings from the Environment. The
 * generator is built from the application's RedissonClient and RedisConnectionFactory plus a
 * private RedisTemplate.
 */
package com.drarenor.app.redisson.config;

import com.drarenor.app.module.spring.SpringContextUtils;
import com.drarenor.app.redisson.service.DWRedissonLockGenerator;
import com.drarenor.app.redisson.service.impl.DWAppRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWTenantRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWUserIgnoreTenantRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWUserRedissonPrefix;
import com.drarenor.app.redisson.util.RedissonSpringEnvironmentUtils;
import com.obnenia.component.redisson.api.DapRedissonLockGenerator;

import org.redisson.api.RedissonClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 分布锁自动配置: 注册锁生成器、各前缀 Bean 与 Spring 帮助类.
 * The RedissonRequestContextProvider bean is the application's to supply.
 */
@Configuration(proxyBeanMethods = false)
public class DWRedissonLockAutoConfiguration {

    /**
     * Registered as a bean so that Spring calls setApplicationContext and fills the static context
     * that getBean reads.
     */
    @Bean
    public SpringContextUtils springContextUtils() {
        return new SpringContextUtils();
    }

    @Bean
    public RedissonSpringEnvironmentUtils redissonSpringEnvironmentUtils() {
        return new RedissonSpringEnvironmentUtils();
    }

    /**
     * The prefixes take settings such as appId and tenantEnabled from the environment; the test
     * shows them shaping names like app1:t1:L:name.
     */
    @Bean(DWAppRedissonPrefix.BEAN_NAME)
    public DWAppRedissonPrefix appRedissonPrefix(Environment environment) {
        return new DWAppRedissonPrefix(environment);
    }

    @Bean(DWTenantRedissonPrefix.BEAN_NAME)
    public DWTenantRedissonPrefix tenantRedissonPrefix(Environment environment) {
        return new DWTenantRedissonPrefix(environment);
    }

    @Bean(DWUserRedissonPrefix.BEAN_NAME)
    public DWUserRedissonPrefix userRedissonPrefix(Environment environment) {
        return new DWUserRedissonPrefix(environment);
    }

    @Bean(DWUserIgnoreTenantRedissonPrefix.BEAN_NAME)
    public DWUserIgnoreTenantRedissonPrefix userIgnoreTenantRedissonPrefix(Environment environment) {
        return new DWUserIgnoreTenantRedissonPrefix(environment);
    }

    /**
     * The locks' template writes keys and values as text, so that the force-unlock script gets a
     * plain key and an integer for pexpire. It is not registered as a bean of its own, so the
     * application's redisTemplate stays as it is.
     */
    @Bean
    public DapRedissonLockGenerator dapRedissonLockGenerator(RedissonClient redissonClient, RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // Values are written through their string conversion, so a Long 30000 is stored as the
        // text 30000.
        redisTemplate.setValueSerializer(new GenericToStringSerializer<>(Object.class));
        // Needed because this template is not a bean, so Spring never initializes it, and
        // RedisTemplate refuses to run commands until it has been initialized.
        redisTemplate.afterPropertiesSet();
        return new DWRedissonLockGenerator(redissonClient, redisTemplate);
    }
}
