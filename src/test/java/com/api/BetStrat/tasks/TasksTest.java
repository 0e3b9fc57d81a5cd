/*
 * Runs the scheduled tasks once by hand and checks what they leave behind. NextMatchTask and
 * LongStreaksTask fill static collections, ActivateTeamsTask changes the teams' admin flags, and
 * the other tasks add to the captured notices. The historic data URL is read from configuration so
 * that one test can point it elsewhere and then put it back.
 */
package com.api.BetStrat.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class TasksTest extends BetStratTestBase {

    @Autowired
    private ActivateTeamsTask activateTeamsTask;

    @Autowired
    private GetLiveResultsTask getLiveResultsTask;

    @Autowired
    private LongStreaksTask longStreaksTask;

    @Value("${historic-data.url}")
    private String historicDataUrl;

    @Test
    void nextMatchTaskListsTheComingMatchWithItsSequenceLevel() {
        Team team = insertTeam("Benfica", "https://www.zerozero.pt/equipa/benfica/4", 2, 2);
        Match lost = newMatch("Benfica", "Guimaraes", "2024-09-14", 2.0);
        lost.setSeqLevel(2);
        lost = matchService.insertMatch(lost, team.getStrategyId());
        // 0:0 is a loss for euro handicap, so the team moves on from sequence level 2.
        matchService.updateEuroHandicapMatchFTResult(lost.getId(), "0:0");
        insertTeam("Rio Ave", "https://www.zerozero.pt/equipa/rio-ave/13", 2, 2); // its next match is a year ahead

        NextMatchTask.run(teamRepository, matchRepository);

        assertThat(NextMatchTask.nextMatches).singleElement().satisfies(next -> {
            assertThat(next.getHomeTeam()).isEqualTo("Benfica");
            assertThat(next.getAwayTeam()).isEqualTo("Porto");
            assertThat(next.getDate().toInstant()).isEqualTo(LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant());
            // The listed match carries the level after the lost one: 2 + 1 = 3.
            assertThat(next.getSeqLevel()).isEqualTo(3);
        });
        // The task stores 20 on the team as its number of matches to play, the same integer the
        // scraper returns beside the next match.
        assertThat(teamRepository.findById(team.getId()).get().getNumMatchesToPlay()).isEqualTo(20);
    }

    @Test
    void activateTeamsTaskEnablesTheEuroHandicapTeamsItsRulesPickAndSaysSo() throws IOException {
        String[][] teams = { { "Benfica", "https://www.zerozero.pt/equipa/benfica/4" },
                { "Porto", "https://www.zerozero.pt/equipa/porto/9" }, { "Braga", "https://www.zerozero.pt/equipa/braga/15" },
                { "Sporting", "https://www.zerozero.pt/equipa/sporting/16" }, { "Estoril", "team_matches.php?id=9" } };
        // All five teams are stored under euro handicap and then disabled, so the task has only
        // disabled teams to judge.
        for (String[] team : teams) {
            long id = insertTeam(team[0], team[1], 2, 2).getId();
            teamService.updateTeamAdmin(id, false);
        }

        activateTeamsTask.execCronn();

        // ACCEPTABLE: no margin win in the last 5 (scores, or zerozero's goal differences); EXCELLENT: none in the
        // last 4; no score: left alone
        assertThat(teamRepository.findAll()).filteredOn(Team::isAdmin).extracting(Team::getName)
                .containsExactlyInAnyOrder("Benfica", "Braga", "Estoril");
        // A single notice names each enabled team together with its strategy.
        assertThat(telegramMessages()).contains("teams to ENABLE : \r\n\r\n- Benfica -> Euro Handicap\r\n- Braga -> Euro Handicap"
                + "\r\n- Estoril -> Euro Handicap\n");
    }

    @Test
    void longStreaksTaskComputesTheStreaksOfTheListedLeaguesTeams() {
        // execCronn is static and fills the static map, keyed by team name.
        LongStreaksTask.execCronn();

        assertThat(LongStreaksTask.longStreaksMap).containsKeys("Benfica", "Porto", "Braga", "Sporting", "Guimaraes",
                "Boavista", "Arsenal", "Chelsea", "Liverpool", "Everton");
        // Each team's entry also holds its league position.
        assertThat(LongStreaksTask.longStreaksMap.get("Everton")).containsEntry("position", 4);
        // Benfica, newest first: cup 2:1 (HT 1:0), then the league's 4:0 (2:0), 0:3 (0:1), 1:1 (0:1), 0:0, 3:0
        Map benfica = LongStreaksTask.longStreaksMap.get("Benfica");
        // From that sequence, noDrawsAllComps is 3 because the run stops at the 1:1, and
        // winsMainComp is 1 while winsAllComps is 2 because the cup win counts only across all
        // competitions.
        assertThat(benfica).containsEntry("teamID", 1).containsEntry("position", 1)
                .containsEntry("winsAllComps", 2).containsEntry("winsMainComp", 1)
                .containsEntry("noDrawsAllComps", 3).containsEntry("cleanSheetMainComp", 1)
                .containsEntry("goalsFestAllComps", 1).containsEntry("noBttsMainComp", 2)
                .containsEntry("scoreBothHalvesAllComps", 2).containsEntry("noWinBothHalvesAllComps", 1)
                .containsEntry("no2HTFunnyMainComp", 1);
    }

    @Test
    void longStreaksTaskGoesOnWhenTheHistoricDataApiIsNotReached() {
        // The map is cleared first, so entries left by earlier runs cannot hide the result.
        LongStreaksTask.longStreaksMap.clear();
        // A free local port makes the call to the historic data API fail to connect.
        longStreaksTask.setHistoricDataUrl("http://localhost:" + freePort());
        try {
            LongStreaksTask.run(List.of("Benfica"), List.of("1"));
        } finally {
            // The configured URL is put back even if run throws, so later tests reach the API
            // again.
            longStreaksTask.setHistoricDataUrl(historicDataUrl);
        }
        // The failure does not escape run, and the map stays empty.
        assertThat(LongStreaksTask.longStreaksMap).isEmpty();
    }

    @Test
    void liveResultsTaskSendsTheMatchesGoingNilAtHalfTime() throws IOException {
        // The notice lists the matches that are goalless at half time and leaves out the others.
        getLiveResultsTask.run();

        assertThat(telegramMessages()).contains("::: LIVE :::").contains("\r\n\r\n- Arsenal Vs Chelsea\n")
                .doesNotContain("Liverpool Vs Everton");
    }
}
