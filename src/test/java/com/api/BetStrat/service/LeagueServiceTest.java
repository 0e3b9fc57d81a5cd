/*
 * Checks that LeagueService stores a league and turns its admin flag on and off, and that it
 * refuses an empty name and an unknown id. The service and the repository come from the Spring
 * context that BetStratTestBase sets up.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.LeagueRepository;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class LeagueServiceTest extends BetStratTestBase {

    @Autowired
    private LeagueService leagueService;

    @Autowired
    private LeagueRepository leagueRepository;

    @Test
    void leagueIsInsertedAndDisabledAndEnabled() {
        League league = new League();
        league.setName("Liga Portugal");
        league.setUrl("http://www.fcstats.com/table,primeira-liga-portugal,19,1.php");
        league.setLastUpdate(Date.from(Instant.parse("2024-09-01T15:30:00Z")));
        // The entity's toString gives JSON-style text in which lastUpdate appears as
        // day-month-year with a 24-hour time.
        assertThat(league.toString()).contains("\"lastUpdate\":\"01-09-2024 15:30:00\"");
        long id = leagueService.insertLeague(league).getId();

        // updateLeagueAdmin returns the updated league, so the flag can be checked on the result
        // directly.
        assertThat(leagueService.updateLeagueAdmin(id, true).isAdmin()).isTrue();
        leagueService.updateLeagueAdmin(id, false);
        // Reading back through the repository shows that the cleared flag was stored, not only set
        // on a returned object.
        assertThat(leagueRepository.findById(id).get().isAdmin()).isFalse();
    }

    @Test
    void emptyNamesAndUnknownLeaguesAreRefused() {
        League league = new League();
        league.setName("");
        assertThatThrownBy(() -> leagueService.insertLeague(league)).isInstanceOf(BadRequestException.class);
        // An id with no stored league gives NotFoundException, not BadRequestException.
        assertThatThrownBy(() -> leagueService.updateLeagueAdmin(12345L, true)).isInstanceOf(NotFoundException.class);
    }
}
