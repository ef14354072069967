/*
 * Only a message constructor is given.
 */
package me.pushy.sdk.util.exceptions;

/**
 * STAND-IN for the Pushy SDK's exception (see me.pushy.sdk.Pushy).
 */
public class PushyException extends Exception {
    public PushyException(String message) {
        super(message);
    }
}
