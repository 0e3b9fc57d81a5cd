/*
 * Drives MatchService through each staking strategy. Teams are stored with a strategy id, matches
 * are booked on them, and each strategy's own update method settles a full-time result written as
 * "home:away". The tests then check the stake chosen at insert, the balance after settling, the
 * team's admin flag, the notices raised when a team is disabled, and the running totals kept on
 * teams and strategies. As the variable names and the settling calls show, strategy 1 is only
 * draws, 2 euro handicap, 3 draws hunter, 4 goal lines and 5 goals fest.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MatchServiceTest extends BetStratTestBase {

    @Test
    void matchesAreInsertedWithTheStakeOfTheirStrategyAndListed() {
        // Each team gets its own strategy, so the first stakes below show each strategy's starting
        // stake for the same input.
        Team onlyDraws = insertTeam("Benfica", "team.asp?teamid=1", 1, 2);
        Team euroHandicap = insertTeam("Porto", "team.asp?teamid=2", 2, 2);
        Team drawsHunter = insertTeam("Braga", "team.asp?teamid=3", 3, 2);
        Team goalsFest = insertTeam("Sporting", "team.asp?teamid=4", 5, 2);

        // Only draws starts at 2.0, while the other three start at 1.0.
        assertThat(insertMatch(onlyDraws, "2024-09-01", 3.0).getStake()).isEqualTo(2.0);
        assertThat(insertMatch(euroHandicap, "2024-09-01", 3.0).getStake()).isEqualTo(1.0);
        assertThat(insertMatch(drawsHunter, "2024-09-01", 3.0).getStake()).isEqualTo(1.0);
        Match match = insertMatch(goalsFest, "2024-09-01", 3.0);
        assertThat(match.getStake()).isEqualTo(1.0);
        // The season string is derived from the match date.
        assertThat(match.getSeason()).isEqualTo("2024-25");

        // The booked match is listed by its team and by getAllMatches(5), and an unknown team id
        // gives NotFoundException.
        assertThat(matchService.getMatchesByTeam(goalsFest.getId())).extracting(Match::getId).containsExactly(match.getId());
        assertThat(matchService.getAllMatches(5)).extracting(Match::getId).containsExactly(match.getId());
        // Inserting a match also raises the team's stored count of matches played.
        assertThat(teamRepository.findById(goalsFest.getId()).get().getNumMatchesPlayed()).isEqualTo(1);
        assertThatThrownBy(() -> matchService.getMatchesByTeam(12345L)).isInstanceOf(NotFoundException.class);
    }

    @Test
    void aMatchOfTwoTeamsOfTheStrategyIsBookedOnTheGivenOne() {
        // Both sides are teams of strategy 1, and the team set on the match decides which of them
        // the match is booked on.
        insertTeam("Benfica", "team.asp?teamid=1", 1, 2);
        Team porto = insertTeam("Porto", "team.asp?teamid=2", 1, 2);
        Match match = newMatch("Benfica", "Porto", "2024-09-01", 3.0);
        match.setTeamId(porto);
        assertThat(matchService.insertMatch(match, porto.getStrategyId()).getTeamId().getId()).isEqualTo(porto.getId());
    }

    @Test
    void onlyDrawsStakesFollowFibonacciUntilADrawDisablesTheTeam() throws IOException {
        Team team = insertTeam("Benfica", "team.asp?teamid=1", 1, 2);
        // Results paired with the stake expected when each match is booked, and only the fourth
        // result is a draw.
        String[] results = { "1:0", "0:2", "2:1", "1:1" };
        // After the first two, each stake is the sum of the two before it: 2+2=4, then 2+4=6.
        double[] stakes = { 2, 2, 4, 6 };
        for (int i = 0; i < results.length; i++) {
            Match match = insertMatch(team, "2024-09-0" + (i + 1), 3.0);
            assertThat(match.getStake()).isEqualTo(stakes[i]);
            // Each result is settled before the next insert, because the next stake depends on the
            // losses settled so far.
            matchService.updateDrawFiboMatchFTResult(match.getId(), results[i]);
        }

        assertThat(teamBalance(team)).isEqualTo(4.0); // -2 -2 -4 +12
        // The draw ends the run: the team is disabled and a notice names it.
        assertThat(teamRepository.findById(team.getId()).get().isAdmin()).isFalse();
        assertThat(telegramMessages()).contains("team to DISABLE : \r\n\r\n- Benfica\n");
        // Strategy 1's success rate is 100.0 after three lost matches and one win, so it is not a
        // ratio of matches.
        assertThat(strategyRepository.getStrategyById(1).getBalance()).isEqualTo(4.0);
        assertThat(strategyRepository.getStrategyById(1).getSuccessRate()).isEqualTo(100.0);
        // A disabled team takes no new match.
        assertThatThrownBy(() -> insertMatch(team, "2024-09-09", 3.0)).isInstanceOf(BadRequestException.class);
    }

    @Test
    void drawsHunterStakesRecoverTheLossesUntilADraw() throws IOException {
        Team team = insertTeam("Braga", "team.asp?teamid=3", 3, 2);
        String[] results = { "1:0", "0:2", "0:0" };
        // Each stake is 1.5 times the one before: 1 × 1.5 = 1.5, then 1.5 × 1.5 = 2.25.
        double[] stakes = { 1, 1.5, 2.25 };
        for (int i = 0; i < results.length; i++) {
            Match match = insertMatch(team, "2024-09-0" + (i + 1), 3.0);
            assertThat(match.getStake()).isEqualTo(stakes[i]);
            matchService.updateDrawsHunterMatchFTResult(match.getId(), results[i]);
        }

        assertThat(teamBalance(team)).isEqualTo(2.0); // the initial stake as profit
        // As with only draws, the winning draw disables the team, and the notice carries this
        // strategy's tag.
        assertThat(teamRepository.findById(team.getId()).get().isAdmin()).isFalse();
        assertThat(telegramMessages()).contains("team to DISABLE (DH) : \r\n\r\n- Braga\n");
    }

    @Test
    void euroHandicapWinsWhenTheTeamWinsByOneOrTwo() throws IOException {
        Team team = insertTeam("Porto", "team.asp?teamid=2", 2, 2);
        // A home win by three goals is outside the one-or-two margin, so it settles at -2.0.
        Match home = insertMatch(team, "2024-09-01", 2.0);
        assertThat(matchService.updateEuroHandicapMatchFTResult(home.getId(), "4:1").getBalance()).isEqualTo(-2.0);

        // Here the stored team plays away, and after the 2.0 loss the stake rises to 4.0.
        Match away = matchService.insertMatch(newMatch("Rival FC", "Porto", "2024-09-08", 2.0), team.getStrategyId());
        assertThat(away.getStake()).isEqualTo(4.0);
        // An away win by one goal settles at +4.0, and that win disables the team.
        assertThat(matchService.updateEuroHandicapMatchFTResult(away.getId(), "0:1").getBalance()).isEqualTo(4.0);
        assertThat(teamRepository.findById(team.getId()).get().isAdmin()).isFalse();
        assertThat(telegramMessages()).contains("team to DISABLE (MW) : \r\n\r\n- Porto\n");
    }

    @Test
    void goalsFestWinsWhenBothScoreThreeGoalsAndDisablesAfterALossAtLevelFour() throws IOException {
        Team team = insertTeam("Sporting", "team.asp?teamid=4", 5, 2);
        Match win = insertMatch(team, "2024-09-01", 3.0);
        // Three goals with both sides scoring is a win of +2.0.
        assertThat(matchService.updateGoalsFestMatchFTResult(win.getId(), "2:1").getBalance()).isEqualTo(2.0);
        Match noGoalsAway = insertMatch(team, "2024-09-08", 3.0);
        // Three goals with only one side scoring is a loss of -1.0, and after this loss the team
        // stays enabled.
        assertThat(matchService.updateGoalsFestMatchFTResult(noGoalsAway.getId(), "3:0").getBalance()).isEqualTo(-1.0);
        assertThat(teamRepository.findById(team.getId()).get().isAdmin()).isTrue();

        // Setting sequence level 4 before the insert gives a stake of 1.5.
        Match level4 = newMatch("Sporting", "Rival FC", "2024-09-15", 3.0);
        level4.setSeqLevel(4);
        level4 = matchService.insertMatch(level4, team.getStrategyId());
        assertThat(level4.getStake()).isEqualTo(1.5);
        // Two goals lose, and a loss at level 4 disables the team.
        assertThat(matchService.updateGoalsFestMatchFTResult(level4.getId(), "1:1").getBalance()).isEqualTo(-1.5);
        assertThat(teamRepository.findById(team.getId()).get().isAdmin()).isFalse();
        assertThat(telegramMessages()).contains("team to DISABLE (GF) : \r\n\r\n- Sporting\n");
    }

    @Test
    void goalLinesMatchesAreBookedOnTheStrategysTeamAndSettledOverAndUnder() {
        // The matches below have sides that belong to no stored team, so they are booked on this
        // strategy-4 team.
        Team team = insertTeam("Goal Lines", "http://www.fcstats.com/", 4, 2);
        // Nothing is open before the first booking.
        assertThat(matchRepository.getOpenMatches()).isEmpty();

        Match over = newMatch("Leeds", "Hull", "2024-09-01", 2.0);
        over.setBetType("OVER");
        // insert25GoalLinesMatch takes no team or strategy, and the bet type set above decides how
        // the result is settled.
        over = matchService.insert25GoalLinesMatch(over);
        assertThat(over.getStake()).isEqualTo(2.0);
        // A booked match that has not been settled is listed as open.
        assertThat(matchRepository.getOpenMatches()).extracting(Match::getId).containsExactly(over.getId());
        // Four goals clear the 2.5 line, so the OVER bet wins +2.0.
        assertThat(matchService.updateGoalLinesMatchFTResult(over.getId(), "3:1").getBalance()).isEqualTo(2.0);

        // A second match on the same date still gets the base stake of 2.0.
        Match sameDay = newMatch("Derby", "Stoke", "2024-09-01", 2.0);
        sameDay.setBetType("UNDER");
        sameDay = matchService.insert25GoalLinesMatch(sameDay);
        assertThat(sameDay.getStake()).isEqualTo(2.0);
        // Three goals are over 2.5, so the UNDER bet loses -2.0.
        assertThat(matchService.updateGoalLinesMatchFTResult(sameDay.getId(), "2:1").getBalance()).isEqualTo(-2.0);

        // the later match of the day is the newer: its loss is recovered
        Match under = newMatch("Norwich", "Watford", "2024-09-08", 2.0);
        under.setBetType("UNDER");
        under = matchService.insert25GoalLinesMatch(under);
        // After that 2.0 loss the stake is 4.0, and the later win at +4.0 covers it.
        assertThat(under.getStake()).isEqualTo(4.0);
        assertThat(matchService.updateGoalLinesMatchFTResult(under.getId(), "1:0").getBalance()).isEqualTo(4.0);

        // Team balance: 2.0 - 2.0 + 4.0 = 4.0.
        assertThat(teamBalance(team)).isEqualTo(4.0);
        // The strategy counts one OVER bet and two UNDER bets.
        assertThat(strategyRepository.getStrategyById(4).getNumOvers()).isEqualTo(1);
        assertThat(strategyRepository.getStrategyById(4).getNumUnders()).isEqualTo(2);
    }

    @Test
    void resultsSetTwiceOfUnknownOrMalformedMatchesAndUnknownOrDisabledTeamsAreRefused() {
        Team team = insertTeam("Benfica", "team.asp?teamid=1", 1, 2);
        Match match = insertMatch(team, "2024-09-01", 3.0);
        // A score written with a dash instead of a colon cannot be read, and the failure surfaces
        // as InternalServerErrorException.
        assertThatThrownBy(() -> matchService.updateDrawFiboMatchFTResult(match.getId(), "1-1"))
                .isInstanceOf(InternalServerErrorException.class);

        Match other = insertMatch(team, "2024-09-08", 3.0);
        matchService.updateDrawFiboMatchFTResult(other.getId(), "1:0");
        // A second result for a match that is already settled is refused with this message.
        assertThatThrownBy(() -> matchService.updateDrawFiboMatchFTResult(other.getId(), "1:0"))
                .isInstanceOf(BadRequestException.class).hasMessage("Match were updated already");
        // An unknown match id here gives BadRequestException, not NotFoundException.
        assertThatThrownBy(() -> matchService.updateDrawsHunterMatchFTResult(12345L, "1:0"))
                .isInstanceOf(BadRequestException.class);

        // A match whose sides match no stored team is refused.
        assertThatThrownBy(() -> matchService.insertMatch(newMatch("Nobody", "Unknown", "2024-09-15", 3.0), team.getStrategyId()))
                .isInstanceOf(BadRequestException.class);
        teamService.updateTeamAdmin(team.getId(), false);
        // Once disabled, the team takes no new match.
        assertThatThrownBy(() -> insertMatch(team, "2024-09-15", 3.0)).isInstanceOf(BadRequestException.class);
    }

    @Test
    void deletedMatchIsTakenOffItsTeamAndStrategy() {
        Team team = insertTeam("Braga", "team.asp?teamid=3", 3, 2);
        Match match = insertMatch(team, "2024-09-01", 3.0);
        // 2:1 is not a draw, so the draws hunter loses its 1.0 stake.
        match = matchService.updateDrawsHunterMatchFTResult(match.getId(), "2:1");
        assertThat(teamBalance(team)).isEqualTo(-1.0);

        // deleteMatch returns true and undoes the match's effect on the team's balance, the team's
        // played count and strategy 3's balance.
        assertThat(matchService.deleteMatch(match)).isTrue();
        assertThat(matchRepository.existsById(match.getId())).isFalse();
        assertThat(teamBalance(team)).isEqualTo(0.0);
        // Plain SQL reads the stored rows directly.
        assertThat(jdbcTemplate.queryForObject("select num_of_matches_played from teams", Integer.class)).isEqualTo(0);
        assertThat(jdbcTemplate.queryForObject("select balance from strategies where id = 3", Double.class)).isEqualTo(0.0);
    }

    @Test
    void liveHalfTimeNilMatchesAreListed() {
        // The listing holds exactly one match, with these two sides.
        assertThat(matchService.listHFnilMatches()).singleElement().satisfies(match -> {
            assertThat(match.getHomeTeam()).isEqualTo("Arsenal");
            assertThat(match.getAwayTeam()).isEqualTo("Chelsea");
        });
    }

    private double teamBalance(Team team) {
        // Reads the stored balance column of the teams table for this team's id.
        return jdbcTemplate.queryForObject("select balance from teams where id = ?", Double.class, team.getId());
    }
}
