package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton strategy whose bet wins when both teams score and at least three goals fall. It works
 * on strategy id 5.
 */
public class GoalsFestStrategyImpl implements StrategyInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(GoalsFestStrategyImpl.class);

    private MatchRepository matchRepository;

    private StrategyRepository strategyRepository;

    private MatchService matchService;

    private TeamRepository teamRepository;

    private GoalsFestStrategyImpl(MatchRepository matchRepository,
                                  StrategyRepository strategyRepository, TeamRepository teamRepository,
                                  MatchService matchService) {

        this.matchRepository = matchRepository;
        this.strategyRepository = strategyRepository;
        this.teamRepository = teamRepository;
        this.matchService = matchService;
    }

    // static variable single_instance of type Singleton
    private static GoalsFestStrategyImpl single_instance = null;

    // static method to create instance of Singleton class
    public static GoalsFestStrategyImpl getInstance(MatchRepository matchRepository,
                                                    StrategyRepository strategyRepository, TeamRepository teamRepository,
                                                    MatchService matchService) {

        // Only the first call builds the instance, and later arguments are ignored.
        if (single_instance == null) {
            single_instance = new GoalsFestStrategyImpl(matchRepository, strategyRepository, teamRepository,
                    matchService);
        }

        return single_instance;
    }

    @Override
    public double computeMatchBalance(Match match) {

        int[] goals = StrategyInterface.getGoals(match);
        int homeGoals = goals[0];
        int awayGoals = goals[1];

        // For example, 2:1 wins, while 3:0 (away scored none) and 1:1 (two goals) lose.
        if (awayGoals > 0 && homeGoals > 0 && (homeGoals + awayGoals) > 2) {
            return Utils.beautifyDoubleValue(match.getStake() * match.getOdd() - match.getStake());

        } else if (!match.getFTresult().equals("-")) {

            return Utils.beautifyDoubleValue(match.getStake() * -1.0);
        } else {
            throw new InternalServerErrorException("Error calculating balance");
        }

    }

    @Override
    public double computeStake(Team team, Match newMatch) {

        double targetProfit = team.getInitialStake();

        // The history covers every match of this team, with the newest first after the sort and
        // reverse.
        List<Match> matchesByTeam = this.matchService.getMatchesByTeam(team.getId());

        Collections.sort(matchesByTeam, new SortByDate());
        Collections.reverse(matchesByTeam);

        double prevExpenses = 0.0;

        if (matchesByTeam.size() == 0) {
            return Utils.beautifyDoubleValue(targetProfit / (newMatch.getOdd() - 1.0));
        } else {
            for (Match match : matchesByTeam) {

                // The score is parsed directly, so every stored match needs an "h:a" result. A "-"
                // makes parseInt throw.
                int homeGoals = Integer.parseInt(match.getFTresult().split(":")[0]);
                int awayGoals = Integer.parseInt(match.getFTresult().split(":")[1]);

                // The win is taken from the score with the same rule as the balance, not from the
                // stored balance.
                boolean lastBetWon = awayGoals > 0 && homeGoals > 0 && (homeGoals + awayGoals) > 2;

                if (!lastBetWon) {
                    prevExpenses += match.getStake();
                } else if (lastBetWon) {
                    break;
                }
            }
        }

        // Losses above 20 are dropped and the stake goes back to target-only. For example, target
        // 5, losses 25, odd 2.0 give 5.0 instead of 30.0.
        if (prevExpenses > 20) {
            return Utils.beautifyDoubleValue(targetProfit / (newMatch.getOdd() - 1.0));
        }

        // Otherwise losses are recovered. For example, target 5, losses 6, odd 2.0 give 11.0.
        return Utils.beautifyDoubleValue((targetProfit + prevExpenses) / (newMatch.getOdd() - 1.0));
    }

    static class SortByDate implements Comparator<Match> {
        @Override
        public int compare(Match m1, Match m2) {
            return m1.getDate().compareTo(m2.getDate());
        }
    }

    @Override
    public Map<String, List> strategyGraphEvolution() {

        HashMap<String, List> graphicAxis = new HashMap<>();

        // Strategy id 5 scopes every match used in the graph.
        List<Match> allMatches = matchService.getAllMatches(5);
        List<Date> datesList = allMatches.stream().map(d -> d.getDate()).distinct().sorted()
                .collect(Collectors.toList());

        ArrayList<Double> profitByDay = new ArrayList<Double>();
        ArrayList<Double> cumulativeProfit = new ArrayList<Double>();

        for (Date d : datesList) {

            List<Match> matchesAtThisDay = allMatches.stream().filter(m -> (m.getDate()).equals(d))
                    .collect(Collectors.toList());
            // Each day's value is the sum of that day's match balances.
            profitByDay.add(Utils.beautifyDoubleValue(matchesAtThisDay.stream().mapToDouble(b -> b.getBalance()).sum()));
        }

        // With no matches both axes stay empty.
        if (!profitByDay.isEmpty()) {
            cumulativeProfit.add(profitByDay.get(0));
        }

        for (int i = 1; i < profitByDay.size(); i++) {
            // Running total. For example, daily 4, -2 gives 4, 2.
            cumulativeProfit.add(Utils.beautifyDoubleValue(profitByDay.get(i) + cumulativeProfit.get(i - 1)));
        }

        List<String> stringDates = datesList.stream().map(d -> {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            return format1.format(d);
        }).collect(Collectors.toList());

        graphicAxis.put("x", stringDates);
        graphicAxis.put("y", cumulativeProfit);

        return graphicAxis;
    }

    @Override
    public Map<String, List> strategyGraphEvolutionBySeason(String season) {
        HashMap<String, List> graphicAxis = new HashMap<>();

        List<Match> allMatches = matchService.getAllMatches(5);

        // The season must equal the stored value exactly.
        List<Match> matchesBySeason = allMatches.stream()
                .filter(s -> s.getSeason().equals(season))
                .collect(Collectors.toList());

        List<Date> datesList = matchesBySeason.stream().map(d -> d.getDate()).distinct().sorted()
                .collect(Collectors.toList());

        ArrayList<Double> profitByDay = new ArrayList<>();
        ArrayList<Double> cumulativeProfit = new ArrayList<>();

        for (Date d : datesList) {

            List<Match> matchesAtThisDay = matchesBySeason.stream().filter(m -> (m.getDate()).equals(d))
                    .collect(Collectors.toList());

            profitByDay.add(Utils.beautifyDoubleValue(matchesAtThisDay.stream().mapToDouble(b -> b.getBalance()).sum()));
        }

        if (!profitByDay.isEmpty()) {
            cumulativeProfit.add(profitByDay.get(0));
        }

        for (int i = 1; i < profitByDay.size(); i++) {
            cumulativeProfit.add(Utils.beautifyDoubleValue(profitByDay.get(i) + cumulativeProfit.get(i - 1)));
        }

        List<String> stringDates = datesList.stream().map(d -> {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            return format1.format(d);
        }).collect(Collectors.toList());

        graphicAxis.put("x", stringDates);
        graphicAxis.put("y", cumulativeProfit);

        return graphicAxis;
    }

    @Override
    public double strategySuccessRate() {
        Strategy strat = new Strategy();
        strat.setId(5L);
        List<Team> allTeams = teamRepository.getTeamsByStrategy(strat);

        int numTotalTeams = allTeams.size();

        int positiveBalanceTeams = allTeams.stream().filter(p -> p.getBalance() > 0.0).collect(Collectors.toList())
                .size();

        // The result is the percentage of teams with a positive balance. With no teams it is 0 /
        // 0, which is NaN.
        return Utils.beautifyDoubleValue((double) positiveBalanceTeams / numTotalTeams * 100);
    }

}
