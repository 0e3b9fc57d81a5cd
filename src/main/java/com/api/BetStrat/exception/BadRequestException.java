/*
 * Unchecked exception that carries just a message, for a bad request.
 */
package com.api.BetStrat.exception;

public class BadRequestException extends RuntimeException {

    public BadRequestException(String message) {
        super(message);
    }
}
