/*
 * The three outcomes a simple bet can have: ongoing, won or lost.
 */
package com.api.BetStrat.constants;

public enum SimpleBetStatusEnum {
    ONGOING,
    WON,
    LOST
}
