/*
 * Integration test that boots the auto-configuration against a live Redis, with appId=app1 and
 * tenantEnabled=true. It replaces the request context provider with a Mockito mock that is stubbed
 * before each test. It checks the lock names built by each prefix, cross-thread ownership of
 * plain, fair and read-write locks, the check that rejects empty name parts, and force-unlock with
 * its bounded, expiring history.
 */
package com.drarenor.app.redisson.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.redisson.exception.DWUnlockException;
import com.drarenor.app.redisson.service.impl.DWAppRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWLockImpl;
import com.drarenor.app.redisson.service.impl.DWReadWriteLock;
import com.drarenor.app.redisson.service.impl.DWTenantRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWUserIgnoreTenantRedissonPrefix;
import com.drarenor.app.redisson.service.impl.DWUserRedissonPrefix;
import com.drarenor.app.redisson.util.RedissonSpringEnvironmentUtils;
import com.obnenia.component.redisson.api.DapRedissonLockGenerator;
import com.obnenia.component.redisson.api.RedissonRequestContextProvider;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

/**
 * Runs the library as an application joins it, against the Redis on localhost:6379.
 */
@SpringBootTest(properties = {"appId=app1", "tenantEnabled=true"})
class DWRedissonLockTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    // Mock registered under RedissonRequestContextProvider.BEAN_NAME, the name the example also
    // uses for its provider; its stubs supply the user, tenant and history values.
    @MockitoBean(name = RedissonRequestContextProvider.BEAN_NAME)
    RedissonRequestContextProvider contextProvider;
    @Autowired
    DapRedissonLockGenerator generator;
    @Autowired
    RedissonClient redissonClient;
    @Autowired
    StringRedisTemplate stringRedisTemplate;
    @Autowired
    Environment environment;

    // Random per test instance, and JUnit makes one instance per test method, so each test works
    // on keys that no other test or earlier run has used.
    final String name = UUID.randomUUID().toString();

    @BeforeEach
    void requestContext() {
        when(contextProvider.getContextUsername()).thenReturn("alice");
        when(contextProvider.getContextUsersid()).thenReturn("s001");
        when(contextProvider.getTenantId()).thenReturn("t1");
        when(contextProvider.getUserId()).thenReturn("u1");
    }

    // Redisson ties lock ownership to the thread, so this runs the task on a fresh thread and
    // waits for it. An exception or failed assertion there reaches the caller wrapped by
    // future.get.
    private static <T> T inOtherThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        return future.get();
    }

    private static MockEnvironment env(String... keysAndValues) {
        MockEnvironment environment = new MockEnvironment();
        // Arguments come in key, value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            environment.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return environment;
    }

    @Test
    void lockIsHeldByOneThreadOnly() throws Exception {
        DWRedissonLock lock = generator.generateLock(name);
        assertEquals("app1:t1:L:" + name, lock.lock.getName());
        assertTrue(lock.tryLock());
        assertTrue(lock.isLocked());
        assertTrue(lock.isHeldByCurrentThread());
        // Another thread cannot take a lock that this thread holds, and its unlock is refused with
        // DWUnlockException.
        assertFalse((Boolean) inOtherThread(lock::tryLock));
        inOtherThread(() -> assertThrows(DWUnlockException.class, lock::unlock));
        lock.unlock();
        assertFalse(lock.isLocked());
    }

    @Test
    void fairLockUsesPrefixBeanAndTimes() throws Exception {
        DWRedissonLock lock = generator.generateFairLock(name, 10, 1, TimeUnit.SECONDS, DWUserRedissonPrefix.BEAN_NAME);
        assertEquals("app1:t1:u1:FL:" + name, lock.lock.getName());
        assertTrue(lock.tryLock());
        // The explicit 10 second lease puts at most 10000 ms of lifetime on the key.
        assertTrue(lock.lock.remainTimeToLive() <= 10000);
        lock.unlock();
        assertFalse(lock.isLocked());
    }

    @Test
    void readLocksShareButWriteLockExcludesReaders() throws Exception {
        DWReadWriteLock readWriteLock = generator.generateReadWriteLock(name);
        DWRedissonLock read = readWriteLock.readLock();
        read.lock();
        // A second thread gets the read lock while this one holds it, then releases its own hold.
        assertTrue(inOtherThread(() -> {
            boolean taken = read.tryLock();
            read.unlock();
            return taken;
        }));
        read.unlock();
        readWriteLock.writeLock().lock();
        // With the write lock held here, a reader in another thread is refused.
        assertFalse((Boolean) inOtherThread(read::tryLock));
        readWriteLock.writeLock().unlock();
    }

    @Test
    void prefixesBuildLockNames() throws Exception {
        // Names join the appId, then the tenant id when tenantEnabled is true, then the user id
        // for user prefixes, then the lock type and the name, separated by ':'. Unset parts are
        // left out, so an empty environment gives L:x.
        assertEquals("L:x", new DWAppRedissonPrefix(env()).getLockName("x", "L"));
        assertEquals("app1:x", new DWAppRedissonPrefix(env("appId", "app1")).getKeyName("x"));
        assertEquals("app1:L:x", new DWTenantRedissonPrefix(env("appId", "app1")).getLockName("x", "L"));
        assertEquals("t1:L:x", new DWTenantRedissonPrefix(env("tenantEnabled", "true")).getLockName("x", "L"));
        assertEquals("app1:t1:u1:L:x", new DWUserRedissonPrefix(env("appId", "app1", "tenantEnabled", "true")).getLockName("x", "L"));
        assertEquals("u1:L:x", new DWUserRedissonPrefix(env()).getLockName("x", "L"));
        // The ignore-tenant prefix drops the tenant even with tenantEnabled=true.
        assertEquals("app1:u1:L:x", new DWUserIgnoreTenantRedissonPrefix(env("appId", "app1", "tenantEnabled", "true")).getLockName("x", "L"));
        when(contextProvider.getTenantId()).thenReturn(null);
        // Without the check, a null tenant id is simply skipped.
        assertEquals("app1:L:x", new DWTenantRedissonPrefix(env("appId", "app1", "tenantEnabled", "true")).getLockName("x", "L"));
    }

    @Test
    void checkRejectsEmptyPrefixPartsAndLockNames() {
        // With this check enabled, a missing appId, a null tenant id or an empty user id makes
        // getLockName throw instead of skipping the part.
        String check = "dap.redisson.generate.prefix.check.enabled";
        assertThrows(DWBusinessException.class, () -> new DWAppRedissonPrefix(env(check, "true")).getLockName("x", "L"));
        when(contextProvider.getTenantId()).thenReturn(null);
        assertThrows(DWBusinessException.class, () -> new DWTenantRedissonPrefix(env(check, "true", "appId", "app1", "tenantEnabled", "true")).getLockName("x", "L"));
        when(contextProvider.getUserId()).thenReturn("");
        assertThrows(DWBusinessException.class, () -> new DWUserIgnoreTenantRedissonPrefix(env(check, "true", "appId", "app1")).getLockName("x", "L"));
        // An empty lock name is rejected in the constructor, before the null template or any
        // Redisson lock is used.
        assertThrows(DWBusinessException.class, () -> new DWLockImpl("", -1, -1, TimeUnit.SECONDS, redissonClient, null));
    }

    @Test
    void forceUnlockFreesAnotherThreadsLockAndRecordsWho() throws Exception {
        DWRedissonLock lock = generator.generateLock(name);
        // The other thread ends still holding the lock, so only forceUnlock can free it.
        inOtherThread(() -> {
            lock.lock();
            return null;
        });
        assertTrue(lock.forceUnlock());
        assertFalse(lock.isLocked());
        List<Map<String, String>> history = lock.getForceUnlockHistory(lock.lock.getName() + ":forceUnlock");
        assertEquals(1, history.size());
        // Each history entry records the context's user sid and user name, plus a date in the form
        // yyyy-MM-dd HH:mm:ss.
        assertEquals("s001", history.get(0).get("userSid"));
        assertEquals("alice", history.get(0).get("userName"));
        assertTrue(history.get(0).get("date").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    void forceUnlockHistoryIsKeptOnlyForRealUnlocksAndBounded() throws Exception {
        DWRedissonLock lock = generator.generateLock(name);
        String historyKey = lock.lock.getName() + ":forceUnlock";
        // Force-unlocking a free lock returns false and writes no history.
        assertFalse(lock.forceUnlock());
        assertTrue(lock.getForceUnlockHistory(historyKey).isEmpty());
        for (int i = 0; i < 12; i++) {
            lock.lock();
            assertTrue(lock.forceUnlock());
        }
        // Twelve force-unlocks leave ten entries, so the history is trimmed to ten.
        assertEquals(10, lock.getForceUnlockHistory(historyKey).size());
        long ttl = stringRedisTemplate.getExpire(historyKey, TimeUnit.MILLISECONDS);
        // The history key carries a positive TTL of at most one day (86400000 ms).
        assertTrue(ttl > 0 && ttl <= 86400000L, "ttl " + ttl);
    }

    @Test
    void environmentUtilsHoldTheContextsEnvironment() {
        // The environment helper returns the context's own Environment instance, which
        // SpringContextUtils.getEnvironment also returns.
        assertSame(environment, RedissonSpringEnvironmentUtils.getEnvironment());
    }
}
