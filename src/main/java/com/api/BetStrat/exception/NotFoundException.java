/*
 * Unchecked exception that carries just a message, for something not found.
 */
package com.api.BetStrat.exception;

public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
