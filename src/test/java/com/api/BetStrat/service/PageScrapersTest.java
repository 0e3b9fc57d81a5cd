/*
 * Runs ScrappingService and GetLeagueStatusTask against pages in several source formats, with the
 * format chosen by the shape of a team's or league's URL, and checks what each parser extracts. A
 * team's strategy also picks the form of a past result: signed goal differences for strategy 2 and
 * 1X2 signs for strategy 3. League status works over the stored leagues and fills a static list
 * that the tests read after each run. The over/under 2.5 methods read a day page of matches and
 * predict a goal total for each match, then pair it with odds for a back test or with a bet type
 * for coming matches.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.DTO.MatchDTO;
import com.api.BetStrat.DTO.TeamDTO;
import com.api.BetStrat.entity.League;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.LeagueRepository;
import com.api.BetStrat.tasks.GetLeagueStatusTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PageScrapersTest extends BetStratTestBase {

    /**
     * Relative team paths, each in the path format of one source.
     */
    private static final String SOCCERSTATS = "team.asp?league=portugal&stats=1-benfica";

    private static final String FCSTATS = "club,matches,benfica,1.php";

    private static final String ZEROZERO = "team_matches.php?id=4";

    @Autowired
    private LeagueService leagueService;

    @Autowired
    private LeagueRepository leagueRepository;

    /**
     * The scraping service is built with new instead of being taken from the Spring context.
     */
    private final ScrappingService scrappingService = new ScrappingService();

    @Test
    void nextMatchIsReadFromSoccerStatsFcStatsAndZeroZero() {
        // The result holds the next Match at index 0 and an integer at index 1, which is 2 here.
        ArrayList<Object> next = scrappingService.getNextMatchOrchestrator(team(SOCCERSTATS, 1));
        assertThat(next.get(1)).isEqualTo(2);
        Match match = (Match) next.get(0);
        assertThat(match.getHomeTeam()).isEqualTo("Benfica");
        assertThat(match.getAwayTeam()).isEqualTo("Porto");
        // The parsed date takes the current year, so the expected text is built from the calendar
        // when the test runs.
        assertThat(utc("dd/MM/yyyy", match)).isEqualTo("21/12/" + Calendar.getInstance().get(Calendar.YEAR));

        // the postponed match is passed over
        next = scrappingService.getNextMatchOrchestrator(team(FCSTATS, 2));
        assertThat(next.get(1)).isEqualTo(2);
        match = (Match) next.get(0);
        assertThat(match.getHomeTeam() + " v " + match.getAwayTeam()).isEqualTo("Benfica v Boavista");
        // The utc helper compares dates in UTC.
        assertThat(utc("dd/MM/yyyy", match)).isEqualTo("28/09/2024");

        next = scrappingService.getNextMatchOrchestrator(team(ZEROZERO, 2));
        // For the same fixture this source gives 1 at index 1.
        assertThat(next.get(1)).isEqualTo(1);
        match = (Match) next.get(0);
        assertThat(match.getHomeTeam() + " v " + match.getAwayTeam()).isEqualTo("Benfica v Boavista");
        assertThat(utc("dd/MM/yyyy", match)).isEqualTo("28/09/2024");
    }

    @Test
    void lastMatchesAreReadFromZeroZeroAndFcStatsAsGoalDifferencesOr1x2() {
        // With strategy 2 each past result is the team's signed goal difference, and 0 stands for
        // a draw.
        assertThat(scrappingService.getLastNMatchesOrchestrator(team(ZEROZERO, 2), 3))
                .extracting(m -> m.getHomeTeam() + " v " + m.getAwayTeam() + " " + m.getFTresult())
                .containsExactly("Benfica v Porto +4", "Benfica v Braga -3", "Sporting v Benfica 0");
        // With strategy 3 the same matches come back as 1, 2 or X.
        assertThat(scrappingService.getLastNMatchesOrchestrator(team(ZEROZERO, 3), 3))
                .extracting(Match::getFTresult).containsExactly("1", "2", "X");
        // The order follows each source's page, so it differs from the ZEROZERO lists above.
        assertThat(scrappingService.getLastNMatchesOrchestrator(team(FCSTATS, 2), 2))
                .extracting(Match::getFTresult).containsExactly("-3", "+4");
        assertThat(scrappingService.getLastNMatchesOrchestrator(team(FCSTATS, 3), 3))
                .extracting(Match::getFTresult).containsExactly("X", "2", "1");
        // Asking for four matches from a page that gave three gives an empty list, not a partial
        // one.
        assertThat(scrappingService.getLastNMatchesOrchestrator(team(FCSTATS, 3), 4)).isEmpty();
    }

    @Test
    void ftResultIsReadFromSoccerStatsZeroZeroFcStatsAndTheGoalLinesDayPage() {
        // All three team page formats yield the same score, written with spaces around a dash.
        for (String url : new String[] { SOCCERSTATS, ZEROZERO, FCSTATS }) {
            assertThat(scrappingService.getFTResultOrchestrator(match(team(url, 2), "Benfica", "Porto", "2024-09-14")))
                    .as(url).isEqualTo("4 - 0");
        }
        // A strategy-4 team whose URL is the bare site address reads the score from the goal lines
        // day page instead.
        assertThat(scrappingService.getFTResultOrchestrator(match(team("http://www.fcstats.com/", 4), "Leeds", "Hull", "2024-09-14")))
                .isEqualTo("3 - 1");
        // the last match is not the one asked
        assertThat(scrappingService.getFTResultOrchestrator(match(team(FCSTATS, 2), "Benfica", "Braga", "2024-08-31"))).isEmpty();
    }

    @Test
    void leagueStatusListsTheTeamsWithoutDrawsOfFcStatsHockeyAndFcTablesLeagues() {
        // Two enabled leagues are stored, one football and one hockey.
        League fcStats = league("Liga Portugal", "http://www.fcstats.com/table,primeira-liga-portugal,19,1.php");
        League hockey = league("NHL", "http://www.hockeytables.com/nhl/");

        // run is static and works over the leagues the repository holds.
        GetLeagueStatusTask.run(leagueRepository);

        // Each team is listed with its current run without a draw, and the second run shows that
        // the list is rebuilt on each run rather than added to.
        assertThat(GetLeagueStatusTask.currentLeaguesTeamsStatus).extracting(t -> t.getName() + " " + t.getNoDrawsCurrentSequence())
                .containsExactlyInAnyOrder("Benfica 5", "Braga 6", "Boston Bruins 8");
        assertThat(GetLeagueStatusTask.currentLeaguesTeamsStatus).extracting(TeamDTO::getUrl)
                .contains("http://www.fcstats.com/club,matches,benfica,1.php",
                        "http://www.hockeytables.com/games/2024-2025/all-leagues/boston-bruins");
        // The run also stores each league's current round and its update time.
        assertThat(leagueRepository.findById(fcStats.getId()).get().getActualRound()).isEqualTo(6);
        assertThat(leagueRepository.findById(hockey.getId()).get().getActualRound()).isEqualTo(9);
        assertThat(leagueRepository.findById(hockey.getId()).get().getLastUpdate()).isNotNull();

        // A disabled league is left out of the next run.
        leagueService.updateLeagueAdmin(hockey.getId(), false);
        GetLeagueStatusTask.run(leagueRepository);
        assertThat(GetLeagueStatusTask.currentLeaguesTeamsStatus).extracting(TeamDTO::getName).containsExactlyInAnyOrder("Benfica", "Braga");

        // The table parser is called directly on a league page and also returns a team whose count
        // is 0.
        assertThat(scrappingService.getLeagueStatusInfoFCTable("http://www.fctables.com/portugal/liga-portugal/"))
                .extracting(t -> t.getName() + " " + t.getNoDrawsCurrentSequence() + " " + t.getUrl())
                .containsExactly("Benfica 2 http://www.fctables.com/teams/benfica-187/",
                        "Braga 10 http://www.fctables.com/teams/braga-194/", "Porto 0 http://www.fctables.com/teams/porto-189/");
    }

    @Test
    void overUnder25IsBackTestedWithTheBetExplorerOddsAndPickedForTheNextMatches() {
        // The back test reads a day page of matches and a page of odds and results.
        List<Map<String, Object>> backTest = scrappingService.testeOverUnder25("http://www.fcstats.com/date,2024,09,14.php",
                "http://www.betexplorer.com/football/england/championship/results/");
        // There are two match rows, followed by a summary map.
        assertThat(backTest).hasSize(3);
        // The predicted goal total decides the bet: 3.75 goes OVER and wins, while 1.3 goes UNDER
        // and loses.
        assertThat(backTest.get(0)).containsEntry("match", "Leeds Vs Hull").containsEntry("predictedGoals", 3.75)
                .containsEntry("odd", "1,85").containsEntry("BET_RESULT", "GREEN");
        assertThat(backTest.get(1)).containsEntry("match", "Derby Vs Stoke").containsEntry("predictedGoals", 1.3)
                .containsEntry("odd", "1,65").containsEntry("BET_RESULT", "RED");
        // In the summary, one win out of two bets gives a success rate of 50.0.
        assertThat(backTest.get(2)).containsEntry("successRate", 50.0).containsEntry("totalMatches", 3)
                .containsEntry("overGreens", 1).containsEntry("underReds", 1).containsEntry("gamesNotMatched", "[]");

        // For a coming day the rows are string maps, with a final map of totals.
        List<Map<String, String>> nextBets = scrappingService.testeNextOverUnder25("http://www.fcstats.com/date,2024,09,21.php");
        assertThat(nextBets).hasSize(3);
        assertThat(nextBets.subList(0, 2)).extracting(m -> m.get("homeTeam") + " " + m.get("betType") + " " + m.get("predictedGoals"))
                .containsExactly("Leeds OVER 3.75", "Derby UNDER 1.3");
        // Three matches were read, but only two of them got a bet.
        assertThat(nextBets.get(2)).containsEntry("totalMatches", "3").containsEntry("totalBets", "2");

        // getNextOverUnder25 adds the predicted goal total to the bet type text.
        List<MatchDTO> next = scrappingService.getNextOverUnder25("http://www.fcstats.com/date,2024,09,21.php", "24,09,21");
        assertThat(next).extracting(m -> m.getHomeTeam() + " v " + m.getAwayTeam() + " " + m.getBetType())
                .containsExactly("Leeds v Hull OVER (3.75)", "Derby v Stoke UNDER (1.3)");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The match date is checked in UTC against the day of the page.
        assertThat(format.format(next.get(0).getDate())).isEqualTo("2024-09-21");
    }

    /**
     * Builds an unsaved team with the name the pages use, the given URL and a strategy loaded by
     * id.
     */
    private Team team(String url, long strategyId) {
        Team team = new Team();
        team.setName("Benfica");
        team.setUrl(url);
        team.setStrategyId(strategyRepository.getStrategyById(strategyId));
        return team;
    }

    /**
     * Builds an unsaved match on the team, whose URL and strategy decide which parser is used.
     */
    private Match match(Team team, String homeTeam, String awayTeam, String date) {
        Match match = newMatch(homeTeam, awayTeam, date, 2.0);
        match.setTeamId(team);
        return match;
    }

    /**
     * Stores the league with its admin flag on, because league status leaves disabled leagues out.
     */
    private League league(String name, String url) {
        League league = new League();
        league.setName(name);
        league.setUrl(url);
        league.setAdmin(true);
        return leagueService.insertLeague(league);
    }

    /**
     * Formats in UTC, so the text does not depend on the JVM's default time zone.
     */
    private static String utc(String pattern, Match match) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(match.getDate());
    }
}
