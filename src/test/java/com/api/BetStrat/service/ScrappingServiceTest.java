/*
 * Checks ScrappingService against full team URLs of two more sources, using teams stored through
 * insertTeam. The next match comes back as a list with the Match first and an integer second, and
 * the form of past results depends on the team's strategy.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.sql.Date;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ScrappingServiceTest extends BetStratTestBase {

    private static final String BRAGA = "https://www.zerozero.pt/equipa/braga/15";

    private final ScrappingService scrappingService = new ScrappingService();

    @Test
    void nextMatchComesFromTheScrappingServiceByTeamNameOrByTeamUrl() {
        Team benfica = insertTeam("Benfica", "https://www.zerozero.pt/equipa/benfica/4", 5, 2);
        ArrayList<Object> next = scrappingService.getNextMatchOrchestrator(benfica);
        assertThat(((Match) next.get(0)).getAwayTeam()).isEqualTo("Porto");
        // The next match's date is midnight UTC on the day the test runs.
        assertThat(((Match) next.get(0)).getDate().toInstant()).isEqualTo(LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant());
        // Both sources give 20 as the second element.
        assertThat(next.get(1)).isEqualTo(20);

        Team famalicao = insertTeam("Famalicao", "https://www.adastats.pt/stats/team/famalicao", 2, 2);
        next = scrappingService.getNextMatchOrchestrator(famalicao);
        assertThat(((Match) next.get(0)).getHomeTeam()).isEqualTo("Famalicao");
        assertThat(((Match) next.get(0)).getAwayTeam()).isEqualTo("Arouca");
        assertThat(((Match) next.get(0)).getDate().toInstant()).isEqualTo(LocalDate.parse("2027-01-10").atStartOfDay(ZoneOffset.UTC).toInstant());
        assertThat(next.get(1)).isEqualTo(20);
    }

    @Test
    void lastMatchesAreLeagueResultsAs1x2ForDrawsHunterAndAllScoresForGoalsFest() {
        // Strategy 3 reads league results as 1X2 signs.
        assertThat(scrappingService.getLastNMatchesOrchestrator(insertTeam("Braga", BRAGA, 3, 2), 2))
                .extracting(Match::getFTresult).containsExactly("X", "2");
        // Strategy 5 keeps the scores themselves.
        assertThat(scrappingService.getLastNMatchesOrchestrator(insertTeam("Braga", BRAGA, 5, 2), 2))
                .extracting(Match::getFTresult).containsExactly("1:0", "0:0");
    }

    @Test
    void ftResultIsTheLastPlayedMatchWhenItIsTheOneAsked() {
        Team braga = insertTeam("Braga", BRAGA, 3, 2);
        Match asked = newMatch("Braga", "Boavista", "2024-09-14", 3.0);
        asked.setTeamId(braga);
        // A score is returned when the last played match has the asked sides and date.
        assertThat(scrappingService.getFTResultOrchestrator(asked)).isEqualTo("0:0");

        asked.setAwayTeam("Porto");
        asked.setDate(Date.valueOf("2024-08-17"));
        // With another opponent and date, the same page gives an empty string.
        assertThat(scrappingService.getFTResultOrchestrator(asked)).isEmpty();

        Match adA = newMatch("Arouca", "Famalicao", "2024-09-14", 3.0);
        adA.setTeamId(insertTeam("Famalicao", "https://www.adastats.pt/stats/team/famalicao", 2, 2));
        // The stored team plays away here, and the score stays in home:away order.
        assertThat(scrappingService.getFTResultOrchestrator(adA)).isEqualTo("1:2");
    }
}
