/*
 * Unchecked exception that carries just a message, for a forbidden request.
 */
package com.api.BetStrat.exception;

public class ForbiddenException extends RuntimeException {

    public ForbiddenException(String message) {
        super(message);
    }
}
