/*
 * Holds the Spring Environment in a static field, so code outside Spring beans can read it after
 * Spring calls setEnvironment on an instance.
 */
package com.drarenor.app.redisson.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * Spring 环境帮助类. 目前用于获取环境资讯的 Spring Environment Host.
 */
public class RedissonSpringEnvironmentUtils implements EnvironmentAware {

    /**
     * Stays null until setEnvironment runs, and all instances share it.
     */
    private static Environment environment;

    @Override
    public void setEnvironment(final Environment environment) {
        RedissonSpringEnvironmentUtils.environment = environment;
    }

    public static Environment getEnvironment() {
        return environment;
    }
}
