/*
 * Checked exception with no message or cause, signalling a network failure.
 */
package com.sydefen.babyinpalm.Exception;

/**
 * 网络异常
 *
 */
public class NetworkErrorException extends Exception {

    public NetworkErrorException() {
        super();
    }
}
