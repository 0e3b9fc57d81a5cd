/*
 * Lombok-generated accessors on a holder for a team's name, URL, current no-draw run length and
 * league.
 */
package com.api.BetStrat.DTO;

import com.api.BetStrat.entity.League;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TeamDTO {

    private String name;

    private String url;

    private int noDrawsCurrentSequence;

    private League teamLeague;
}
