package com.api.BetStrat;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.service.TeamService;

import java.sql.Date;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * One Spring context (H2) for all tests: each test starts on empty tables, the five seeded strategies and empty caches.
 */
@SpringBootTest
@ActiveProfiles("test")
public abstract class BetStratTestBase {

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected CacheManager cacheManager;

    @Autowired
    protected TeamService teamService;

    @Autowired
    protected MatchService matchService;

    @Autowired
    protected MatchRepository matchRepository;

    @Autowired
    protected TeamRepository teamRepository;

    @Autowired
    protected StrategyRepository strategyRepository;

    @BeforeEach
    void cleanDatabase() {
        for (String table : new String[] { "matches", "teams", "bets", "bankrolls", "leagues" }) {
            jdbcTemplate.execute("delete from " + table);
        }
        jdbcTemplate.update("update strategies set balance = 0, success_rate = 0, number_of_teams = 0, "
                + "number_of_matches_played = 0, number_of_overs = 0, number_of_unders = 0");
        cacheManager.getCacheNames().forEach(name -> cacheManager.getCache(name).clear());
    }

    protected Team insertTeam(String name, String url, long strategyId, double initialStake) {
        Team team = new Team();
        team.setName(name);
        team.setUrl(url);
        team.setSeason("2024-25");
        team.setInitialStake(initialStake);
        return teamService.insertTeam(team, strategyId);
    }

    protected Match newMatch(String homeTeam, String awayTeam, String date, double odd) {
        Match match = new Match();
        match.setHomeTeam(homeTeam);
        match.setAwayTeam(awayTeam);
        match.setDate(Date.valueOf(date));
        match.setOdd(odd);
        return match;
    }

    protected Match insertMatch(Team team, String date, double odd) {
        return matchService.insertMatch(newMatch(team.getName(), "Rival FC", date, odd), team.getStrategyId());
    }
}
