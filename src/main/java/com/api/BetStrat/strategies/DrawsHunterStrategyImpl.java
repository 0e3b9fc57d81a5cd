/*
 * Scores and stakes bets on a team's match ending level, leaving the arithmetic to the static
 * helpers of StrategyInterface. A match is won when both sides score the same. Each new stake is
 * sized to win back every stake lost since the team's last winning match, plus one initial stake.
 * The profit curves and success rate read only the matches and teams filed under strategy 3. One
 * shared instance keeps the services passed to the first getInstance call.
 */
package com.api.BetStrat.strategies;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Draws hunter (DH, id 3): bets on the team's draw, stakes recover the losses since the last win
public class DrawsHunterStrategyImpl implements StrategyInterface {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrawsHunterStrategyImpl.class);

    private static final int STRATEGY_ID = 3;

    private MatchRepository matchRepository;

    private StrategyRepository strategyRepository;

    private MatchService matchService;

    private TeamRepository teamRepository;

    private DrawsHunterStrategyImpl(MatchRepository matchRepository,
            StrategyRepository strategyRepository, TeamRepository teamRepository,
            MatchService matchService) {

        this.matchRepository = matchRepository;
        this.strategyRepository = strategyRepository;
        this.teamRepository = teamRepository;
        this.matchService = matchService;
    }

    // static variable single_instance of type Singleton
    private static DrawsHunterStrategyImpl single_instance = null;

    // static method to create instance of Singleton class
    public static DrawsHunterStrategyImpl getInstance(MatchRepository matchRepository,
            StrategyRepository strategyRepository, TeamRepository teamRepository,
            MatchService matchService) {

        // Only the first call's repositories and service are kept; later calls return that same
        // instance and ignore their arguments.
        if (single_instance == null) {
            single_instance = new DrawsHunterStrategyImpl(matchRepository, strategyRepository, teamRepository,
                    matchService);
        }

        return single_instance;
    }

    @Override
    public double computeMatchBalance(Match match) {

        int[] goals = StrategyInterface.getGoals(match);

        // E.g. stake 10 at odd 3.2: a 1:1 result gives 10 × 3.2 − 10 = 22.0 and a 2:1 result gives
        // −10.0; getGoals throws if the result is not of the form h:a.
        return StrategyInterface.matchBalance(goals[0] == goals[1], match);
    }

    @Override
    public double computeStake(Team team, Match newMatch) {

        List<Match> matchesByTeam = this.matchService.getMatchesByTeam(team.getId());

        // Worked case: initial stake 5, two losing stakes of 5 and 10 since the last win, and a
        // new odd of 4.0 give (5 + 15) / 3 = 6.67.
        return StrategyInterface.recoveryStake(team, matchesByTeam, newMatch);
    }

    @Override
    public Map<String, List> strategyGraphEvolution() {
        return StrategyInterface.profitCurve(matchService.getAllMatches(STRATEGY_ID));
    }

    @Override
    public Map<String, List> strategyGraphEvolutionBySeason(String season) {
        // A match whose season is null never equals the given season, so it drops out of the
        // curve.
        List<Match> matchesBySeason = matchService.getAllMatches(STRATEGY_ID).stream()
                .filter(s -> season.equals(s.getSeason()))
                .collect(Collectors.toList());

        return StrategyInterface.profitCurve(matchesBySeason);
    }

    @Override
    public double strategySuccessRate() {
        return StrategyInterface.successRate(teamRepository, STRATEGY_ID);
    }

}
