/*
 * Checks the profit curve, the curve for one season and the success rate of all five strategies,
 * first with no matches and then after each strategy has one win and one loss. The strategies come
 * from getInstance with the shared repositories and MatchService, and their order in the array
 * matches strategy ids 1 to 5, which insertTeam and settle also use.
 */
package com.api.BetStrat.strategies;

import static org.assertj.core.api.Assertions.assertThat;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StrategiesFiguresTest extends BetStratTestBase {

    @Test
    void eachStrategyDrawsItsProfitCurveBySeasonAndItsSuccessRate() {
        StrategyInterface[] strategies = {
                OnlyDrawsStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService),
                EuroHandicapStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService),
                DrawsHunterStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService),
                GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService),
                GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository, matchService) };
        // One winning result per strategy, in id order, and index 3 is the goal lines OVER win.
        String[] wins = { "1:1", "2:1", "0:0", "2:2", "2:1" };
        // The profit each win yields, which is checked below together with the loss.
        double[] profits = { 4.0, 2.0, 2.0, 2.0, 2.0 };
        for (StrategyInterface strategy : strategies) { // no matches yet
            assertThat(strategy.strategyGraphEvolution().get("y")).isEmpty();
            assertThat(strategy.strategyGraphEvolutionBySeason("2024-25").get("y")).isEmpty();
        }

        // Each pass books a win on the strategy's team and, except for goal lines, a 5:0 loss on a
        // second team of the same strategy.
        for (int id = 1; id <= 5; id++) {
            Team team = insertTeam("Team " + id, "team.asp?teamid=" + id, id, 2);
            if (id == 4) {
                Match match = newMatch("Leeds", "Hull", "2024-09-01", 3.0);
                match.setBetType("OVER");
                match.setSeason("2024-25");
                matchService.updateGoalLinesMatchFTResult(matchService.insert25GoalLinesMatch(match).getId(), wins[3]);
            } else {
                Match match = insertMatch(team, "2024-09-01", 3.0);
                // The second team gets its own name and URL, because the same pair twice is
                // refused.
                Match lost = insertMatch(insertTeam("Loser " + id, "team.asp?teamid=1" + id, id, 2), "2024-09-08", 3.0);
                settle(id, match.getId(), wins[id - 1]);
                settle(id, lost.getId(), "5:0");
            }

            StrategyInterface strategy = strategies[id - 1];
            Map<String, List> curve = strategy.strategyGraphEvolution();
            // Each curve ends at the win's profit minus the lost stake: 4.0 - 2.0 = 2.0 for only
            // draws, and 2.0 - 1.0 = 1.0 for the others; goal lines has only its win.
            double lastProfit = id == 4 ? profits[3] : profits[id - 1] - (id == 1 ? 2.0 : 1.0);
            assertThat(curve.get("y")).as("strategy %d", id).last().isEqualTo(lastProfit);
            // Every match is in one season, so the season curve equals the whole curve.
            assertThat(strategy.strategyGraphEvolutionBySeason("2024-25")).as("strategy %d", id).isEqualTo(curve);
            // One win and one loss give 50.0, and goal lines, with a single win, gives 100.0.
            assertThat(strategy.strategySuccessRate()).as("strategy %d", id).isEqualTo(id == 4 ? 100.0 : 50.0);
        }
    }

    /**
     * Sends a result to the update method for the strategy id, and any id other than 1, 2 or 3
     * goes to goals fest.
     */
    private void settle(int strategyId, long matchId, String ftResult) {
        switch (strategyId) {
            case 1:
                matchService.updateDrawFiboMatchFTResult(matchId, ftResult);
                break;
            case 2:
                matchService.updateEuroHandicapMatchFTResult(matchId, ftResult);
                break;
            case 3:
                matchService.updateDrawsHunterMatchFTResult(matchId, ftResult);
                break;
            default:
                matchService.updateGoalsFestMatchFTResult(matchId, ftResult);
        }
    }
}
