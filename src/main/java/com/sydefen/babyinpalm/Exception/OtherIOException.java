/*
 * Checked exception with no message or cause; only its type carries information.
 */
package com.sydefen.babyinpalm.Exception;

/**
 * 异常
 *
 */
public class OtherIOException extends Exception {
    public OtherIOException() {
        super();
    }
}
