/*
 * Checked exception that wraps the cause when releasing a distributed lock fails.
 */
package com.drarenor.app.redisson.exception;

/**
 * @Description 释放锁异常
 */
public class DWUnlockException extends Exception {

    public DWUnlockException(String message, Throwable cause) {
        super(message, cause);
    }
}
