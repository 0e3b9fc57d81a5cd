/*
 * Unchecked exception that carries just a message, for a missing next match.
 */
package com.api.BetStrat.exception;

public class NoNextMatchException extends RuntimeException {

    public NoNextMatchException(String message) {
        super(message);
    }
}
