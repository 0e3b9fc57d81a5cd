/*
 * Unchecked exception carrying a message; getGoals throws it on an unparsable score.
 */
package com.api.BetStrat.exception;

public class InternalServerErrorException extends RuntimeException {

    public InternalServerErrorException(String message) {
        super(message);
    }
}
