/*
 * Lombok-generated accessors on a mutable holder for a match's date, its home and away teams, and
 * its bet type.
 */
package com.api.BetStrat.DTO;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MatchDTO {

    private Date date;

    private String homeTeam;

    private String awayTeam;

    private String betType;
}
