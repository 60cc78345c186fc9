/*
 * Checked exception with a message only; lock constructors and name prefixes throw it on invalid
 * input.
 */
package com.drarenor.app.container.exceptions;

/**
 * @Description 业务异常
 */
public class DWBusinessException extends Exception {

    public DWBusinessException(String message) {
        super(message);
    }
}
