/*
 * Static bridge to Spring: the container hands its context to the registered instance, and static
 * getBean then looks beans up by name. The environment comes from RedissonSpringEnvironmentUtils
 * rather than from the stored context.
 */
package com.drarenor.app.module.spring;

import com.drarenor.app.redisson.util.RedissonSpringEnvironmentUtils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

/**
 * Spring 上下文帮助类. 按名称取得 Bean.
 */
public class SpringContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // Stored statically so code without injection can reach beans; until Spring calls this,
        // the field is null.
        SpringContextUtils.applicationContext = applicationContext;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }

    public static Environment getEnvironment() {
        return RedissonSpringEnvironmentUtils.getEnvironment();
    }
}
