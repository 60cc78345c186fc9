/*
 * Command-line demo. It boots Spring and, for each plain argument, builds a plain, a fair and a
 * read-write lock with that name and prints their Redis names. It then force-unlocks the held
 * plain lock, prints its history, and takes and releases the read and write locks in turn. The
 * request context provider bean defined here reads user and tenant values from example.*
 * properties; these feed the name prefixes and the history records.
 */
package com.drarenor.app.redisson.example;

import com.drarenor.app.redisson.service.DWRedissonLock;
import com.drarenor.app.redisson.service.impl.DWReadWriteLock;
import com.drarenor.app.redisson.service.impl.DWUserRedissonPrefix;
import com.obnenia.component.redisson.api.DapRedissonLockGenerator;
import com.obnenia.component.redisson.api.RedissonRequestContextProvider;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * Example application: makes the locks named by its arguments, force-unlocks the plain one and
 * prints its history. The request context comes from the example.* properties. README gives the
 * command.
 */
@SpringBootApplication
public class RedissonLockExample {

    public static void main(String[] args) throws Exception {
        // Closing the context stops Redisson's threads, so the program ends, also on an error.
        try (ConfigurableApplicationContext context = SpringApplication.run(RedissonLockExample.class, args)) {
            DapRedissonLockGenerator generator = context.getBean(DapRedissonLockGenerator.class);
            // Only non-option arguments become lock names, so --key=value Spring settings on the
            // same command line are not treated as locks.
            for (String name : context.getBean(ApplicationArguments.class).getNonOptionArgs()) {
                DWRedissonLock lock = generator.generateLock(name);
                DWRedissonLock fairLock = generator.generateFairLock(name, DWUserRedissonPrefix.BEAN_NAME);
                DWReadWriteLock readWriteLock = generator.generateReadWriteLock(name);
                System.out.println("lock: " + lock.lock.getName());
                System.out.println("fair lock: " + fairLock.lock.getName());
                System.out.println("read-write lock: " + readWriteLock.readLock().lock.getName());

                lock.lock();
                System.out.println("force unlocked: " + lock.forceUnlock());
                // The history key is the lock's Redis name plus :forceUnlock; since the lock was
                // held, this call's own entry is among the results.
                System.out.println("history: " + lock.getForceUnlockHistory(lock.lock.getName() + ":forceUnlock"));

                // Each side is released before the other is taken.
                readWriteLock.readLock().lock();
                readWriteLock.readLock().unlock();
                readWriteLock.writeLock().lock();
                readWriteLock.writeLock().unlock();
            }
        }
    }

    @Bean(RedissonRequestContextProvider.BEAN_NAME)
    public RedissonRequestContextProvider redissonRequestContextProvider(Environment environment) {
        return new RedissonRequestContextProvider() {
            @Override
            public String getContextUsername() {
                // getProperty returns null when a property is unset. The test shows that a null
                // tenant id drops the tenant part from names, and makes the prefix throw when the
                // check property is enabled.
                return environment.getProperty("example.user-name");
            }

            @Override
            public String getContextUsersid() {
                return environment.getProperty("example.user-sid");
            }

            @Override
            public String getTenantId() {
                return environment.getProperty("example.tenant-id");
            }

            @Override
            public String getUserId() {
                return environment.getProperty("example.user-id");
            }
        };
    }
}
