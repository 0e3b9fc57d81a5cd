package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public interface StrategyInterface {

    double computeMatchBalance(Match match);

    double computeStake(Team team, Match newMatch);

    Map<String, List> strategyGraphEvolution();

    Map<String, List> strategyGraphEvolutionBySeason(String season);

    double strategySuccessRate();

    /**
     * @param match
     * @return home and away goals of the match's "h:a" FT result
     */
    static int[] getGoals(Match match) {
        if (null == match.getFTresult() || !Pattern.matches("\\d+:\\d+", match.getFTresult())) {
            throw new InternalServerErrorException("Error calculating balance");
        }
        String[] goals = match.getFTresult().split(":");
        return new int[] { Integer.parseInt(goals[0]), Integer.parseInt(goals[1]) };
    }

    /**
     * @param won
     * @param match
     * @return the profit of a won bet, or the lost stake
     */
    static double matchBalance(boolean won, Match match) {
        if (won) {
            return Utils.beautifyDoubleValue(match.getStake() * match.getOdd() - match.getStake());
        }
        return Utils.beautifyDoubleValue(match.getStake() * -1.0);
    }

    /**
     * @param matchesByTeam
     * @return the team's matches played since its last won bet, newest first
     */
    static List<Match> matchesSinceLastWin(List<Match> matchesByTeam) {
        List<Match> lostMatches = new ArrayList<>();
        List<Match> newestFirst = matchesByTeam.stream()
                .sorted(Comparator.comparing(Match::getDate).thenComparingLong(Match::getId).reversed())
                .collect(Collectors.toList());
        for (Match match : newestFirst) {
            if (match.getBalance() > 0) {
                break;
            }
            lostMatches.add(match);
        }
        return lostMatches;
    }

    /**
     * @param team
     * @param matchesByTeam
     * @param newMatch
     * @return the stake that recovers the stakes lost since the last win plus the team's initial stake as profit
     */
    static double recoveryStake(Team team, List<Match> matchesByTeam, Match newMatch) {
        double prevExpenses = matchesSinceLastWin(matchesByTeam).stream().mapToDouble(Match::getStake).sum();
        return Utils.beautifyDoubleValue((team.getInitialStake() + prevExpenses) / (newMatch.getOdd() - 1.0));
    }

    /**
     * @param matches
     * @return the cumulative profit ("y") by day ("x", yyyy-MM-dd)
     */
    static Map<String, List> profitCurve(List<Match> matches) {
        HashMap<String, List> graphicAxis = new HashMap<>();

        List<Date> datesList = matches.stream().map(Match::getDate).distinct().sorted().collect(Collectors.toList());
        ArrayList<Double> cumulativeProfit = new ArrayList<>();
        double profit = 0.0;

        for (Date d : datesList) {
            profit += matches.stream().filter(m -> m.getDate().equals(d)).mapToDouble(Match::getBalance).sum();
            cumulativeProfit.add(Utils.beautifyDoubleValue(profit));
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        graphicAxis.put("x", datesList.stream().map(format::format).collect(Collectors.toList()));
        graphicAxis.put("y", cumulativeProfit);

        return graphicAxis;
    }

    /**
     * @param teamRepository
     * @param strategyId
     * @return percentage of the strategy's teams with a positive balance
     */
    static double successRate(TeamRepository teamRepository, long strategyId) {
        Strategy strat = new Strategy();
        strat.setId(strategyId);
        List<Team> allTeams = teamRepository.getTeamsByStrategy(strat);

        long positiveBalanceTeams = allTeams.stream().filter(p -> p.getBalance() > 0.0).count();

        return Utils.beautifyDoubleValue((double) positiveBalanceTeams / allTeams.size() * 100);
    }
}
