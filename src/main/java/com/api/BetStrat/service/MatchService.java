/*
 * Records and settles bets on matches for several betting strategies, using the match, team and
 * strategy repositories together. Inserting a match picks one of a strategy's teams and raises the
 * played counters on the team and its strategy. It also recomputes the team's average odd and asks
 * the strategy implementation chosen by strategy id for a stake. Each update...FTResult method
 * stores a full-time result once, asks one strategy implementation for the match balance and
 * success rate, and adds the balance to the team and strategy. Some of them then turn off the
 * team's admin flag and send a Telegram notice. deleteMatch undoes those counters and balances,
 * and Spring cache annotations evict or refresh cached entries keyed from the affected match.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.strategies.DrawsHunterStrategyImpl;
import com.api.BetStrat.strategies.EuroHandicapStrategyImpl;
import com.api.BetStrat.strategies.GoalLinesStrategyImpl;
import com.api.BetStrat.strategies.GoalsFestStrategyImpl;
import com.api.BetStrat.strategies.OnlyDrawsStrategyImpl;
import com.api.BetStrat.util.ScrappingUtil;
import com.api.BetStrat.util.TelegramBotNotifications;
import com.api.BetStrat.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

@Service
public class MatchService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MatchService.class);

    /**
     * Field-injected by Spring; these three repositories are also passed, together with this
     * service, to every strategy implementation's getInstance call below.
     */
    @Autowired
    private MatchRepository matchRepository;

    @Autowired
    private TeamRepository teamRepository;

    @Autowired
    private StrategyRepository strategyRepository;

    /**
     * Delegates entirely to ScrappingUtil.getNilMatches; no repository or cache is involved.
     */
    public List<Match> listHFnilMatches() {

        return ScrappingUtil.getNilMatches();
    }

    @SneakyThrows
    public List<Match> getAllMatches(int strategyId) {

        LOGGER.info("getAllMatches() called for strategy no. " + strategyId);

        // The result is flattened team by team, in the order getTeamsByStrategy returns the teams.
        List<Match> returnList = new ArrayList<>();

        // Only the id is set because this Strategy serves as a lookup key for getTeamsByStrategy;
        // it is never saved.
        Strategy strat = new Strategy();
        strat.setId(strategyId);

        List<Team> teamsByStrategy = teamRepository.getTeamsByStrategy(strat);

        for (Team team : teamsByStrategy) {

            // Goes through getMatchesByTeam, so each team id is looked up again and an unknown one
            // raises NotFoundException.
            for (Match m : getMatchesByTeam(team.getId())) {
                // A new formatter is built per match because SimpleDateFormat holds mutable state
                // and is not thread-safe. UTC makes the parsed value midnight UTC of that day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (m.getDate() instanceof java.sql.Date) { // the cached matches keep the already converted date
                    // java.sql.Date prints as year-month-day, so printing it and parsing it with
                    // the matching pattern yields a plain java.util.Date for the same calendar
                    // day.
                    m.setDate(formatter.parse(String.valueOf(m.getDate())));
                }

                returnList.add(m);
            }
        }

        return returnList;
    }

    /**
     * Loads the Team first because the repository query takes the entity; an unknown id raises
     * NotFoundException instead of returning an empty list.
     */
    public List<Match> getMatchesByTeam(Long teamId) {

        LOGGER.info("getMatchesByTeam() called for team no. " + teamId);

        Optional<Team> team = teamRepository.findById(teamId);
        if (!team.isPresent()) {
            throw new NotFoundException("Team not found with ID: " + teamId);
        }

        return matchRepository.getMatchesByTeam(team.get());
    }

    /**
     * Evictions run after the method returns and take their keys from the saved match, so they
     * clear the owning team's match list, that match's date-and-teams entry and the open-matches
     * list. If the method throws, no eviction happens.
     */
    @Caching(evict = { @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'") })
    public Match insertMatch(Match newMatch, Strategy strategy) {

        LOGGER.info("insertMatch() called: " + newMatch.toString());

        // Keeps the strategy's teams whose name equals either the home or the away name of the new
        // match.
        List<Team> teams = teamRepository.getTeamsByStrategy(strategy).stream().filter(
                team -> team.getName().equals(newMatch.getHomeTeam()) || team.getName().equals(newMatch.getAwayTeam())
        )
                .collect(Collectors.toList());

        if (0 == teams.size()) {
            throw new BadRequestException("Home or Away team is not present in database");
        }

        // Two matching names are ambiguous unless the caller already set teamId to say which team
        // to use.
        if (2 == teams.size() && newMatch.getTeamId() == null) {
            throw new InternalServerErrorException("Both teams are in DB! Change team name and re-insert match");
        }

        // Prefers the team whose id matches the preset teamId and otherwise takes the first match.
        // For example, if only the home team is stored and teamId is null, that home team is used.
        Team t = teams.stream()
                .filter(team -> null != newMatch.getTeamId() && team.getId() == newMatch.getTeamId().getId())
                .findFirst().orElse(teams.get(0));

        // The admin check runs before any counter is touched, so a rejected insert changes
        // nothing.
        if (!t.isAdmin()) {
            throw new BadRequestException("Team is not admin enabled");
        }

        // Season is copied from the team, and both played counters are raised in memory. The team
        // is saved inside computeOddAverage, so these updates must stay before that call.
        newMatch.setTeamId(t);
        newMatch.setSeason(t.getSeason());
        t.setNumMatchesPlayed(t.getNumMatchesPlayed() + 1);
        t.getStrategyId().setNumMatchesPlayed(t.getStrategyId().getNumMatchesPlayed() + 1);
        t.setSeqLevel(newMatch.getSeqLevel());

        // calc odd average
        computeOddAverage(t, newMatch.getOdd());

        // Stake dispatch by strategy id: 2 goes to EuroHandicap, 1 to OnlyDraws, 3 to DrawsHunter
        // and 5 to GoalsFest. Any other id saves the match with no stake set here. The stake is
        // computed after the counters and the average odd have changed, so the implementation sees
        // the updated team.
        if (2L == t.getStrategyId().getId()) {
            EuroHandicapStrategyImpl euroHandicapStrategyImpl = EuroHandicapStrategyImpl.getInstance(matchRepository,
                    strategyRepository, teamRepository, this);
            double stake = euroHandicapStrategyImpl.computeStake(t, newMatch);
            newMatch.setStake(stake);
        } else if (1L == t.getStrategyId().getId()) {
            OnlyDrawsStrategyImpl onlyDrawsStrategy = OnlyDrawsStrategyImpl.getInstance(matchRepository,
                    strategyRepository, teamRepository, this);
            double stake = onlyDrawsStrategy.computeStake(t, newMatch);
            newMatch.setStake(stake);
        } else if (3L == t.getStrategyId().getId()) {
            DrawsHunterStrategyImpl drawsHunterStrategy = DrawsHunterStrategyImpl.getInstance(matchRepository,
                    strategyRepository, teamRepository, this);
            double stake = drawsHunterStrategy.computeStake(t, newMatch);
            newMatch.setStake(stake);
        } else if (5L == t.getStrategyId().getId()) {
            GoalsFestStrategyImpl goalsFestStrategy = GoalsFestStrategyImpl.getInstance(matchRepository, strategyRepository, teamRepository,this);

            double stake = goalsFestStrategy.computeStake(t, newMatch);
            newMatch.setStake(stake);
        }

        // The returned saved match is the one whose fields build the cache keys above.
        return matchRepository.saveMatch(newMatch);
    }

    /**
     * Books a goal-lines match on strategy id 4. It skips the name matching, admin check, season
     * copy and odd average that insertMatch performs.
     */
    public Match insert25GoalLinesMatch(Match newMatch) {

        LOGGER.info("insert25GoalLinesMatch() called: " + newMatch.toString());

        Strategy strat = new Strategy();
        strat.setId(4L);

        // goal lines matches are booked on the first team of the strategy
        Team goalLineTeam = teamRepository.getTeamsByStrategy(strat).get(0);
        // The team comes from get(0) on the previous line, so a strategy with no teams raises
        // IndexOutOfBoundsException before anything is booked.
        newMatch.setTeamId(goalLineTeam);
        goalLineTeam.setNumMatchesPlayed(goalLineTeam.getNumMatchesPlayed() + 1);
        goalLineTeam.getStrategyId().setNumMatchesPlayed(goalLineTeam.getStrategyId().getNumMatchesPlayed() + 1);

        GoalLinesStrategyImpl goalLinesStrategy = GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository,
                teamRepository, this);
        // The stake is computed after both played counters are raised and before the over or under
        // counters change.
        double stake = goalLinesStrategy.computeStake(goalLineTeam, newMatch);
        newMatch.setStake(stake);

        // getBetType must not be null here. A type containing both words counts only as an over,
        // and a type containing neither changes neither counter.
        if (newMatch.getBetType().contains("OVER")) {
            goalLineTeam.getStrategyId().setNumOvers(goalLineTeam.getStrategyId().getNumOvers() + 1);
        } else if (newMatch.getBetType().contains("UNDER")) {
            goalLineTeam.getStrategyId().setNumUnders(goalLineTeam.getStrategyId().getNumUnders() + 1);
        }

        return matchRepository.saveMatch(newMatch);
    }

    /**
     * Averages the team's stored odds together with the odd of the match being inserted, which is
     * not saved yet, hence the +1. Example: stored odds 3.0 and 3.4 with a new odd of 3.2 give
     * (3.0+3.4+3.2)/3 = 3.2. With no stored matches the average is just the new odd.
     */
    private void computeOddAverage(Team team, double newOdd) {

        List<Match> matchesByTeam = matchRepository.getMatchesByTeam(team);
        double allOdds = matchesByTeam.stream().map(m -> m.getOdd()).mapToDouble(Double::doubleValue).sum() + newOdd;

        double oddAverage = allOdds / (matchesByTeam.size() + 1);
        // The value is passed through Utils.beautifyDoubleValue before it is stored.
        team.setOddAvg(Utils.beautifyDoubleValue(oddAverage));

        // This save also persists the counters and seqLevel that insertMatch set on the team
        // before calling here.
        teamRepository.saveTeam(team);
    }

    @SneakyThrows
    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #result?.teamId.strategyId.id}"),
            @CacheEvict(value = "Strategy",
                    key = "#result?.teamId.strategyId.id")}, put = {
            @CachePut(value = "Match",
                    key = "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}")})
    public Match updateDrawFiboMatchFTResult(Long id, String ftResult) {

        LOGGER.info("updateDrawFiboMatchFTResult() called for match no. " + id + " and FTResult " + ftResult);

        // The existence check turns an unknown id into BadRequestException, so the
        // findById().get() below finds a value.
        boolean exists = matchRepository.existsById(id);

        if (!exists) {
            throw new BadRequestException("Was not possible to update match: ID - " + id);
        }

        Match matchOld = matchRepository.findById(id).get();

        // A result can be written only once, so the balance is never added to team and strategy
        // twice.
        if (null != matchOld.getFTresult()) {
            throw new BadRequestException("Match were updated already");
        }

        // The result is stored before computeMatchBalance because the implementation reads it from
        // the match.
        matchOld.setFTresult(ftResult);

        // calc match balance
        double balance = OnlyDrawsStrategyImpl.getInstance(
                matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
        matchOld.setBalance(balance);

        // update team balance
        Team team = matchOld.getTeamId();
        // Team balance accumulates match balances. A positive balance, for example 1.5, clears the
        // admin flag, so insertMatch then rejects new matches for this team.
        team.setBalance(matchOld.getTeamId().getBalance() + balance);
        if (balance > 0) {
            team.setAdmin(false);

            String telegramMessage = String.format("\u00e2\u0161\u00bd \ud83d\udc4d team to DISABLE : \r\n\r\n- %s", team.getName());
            // Waits one second before the Telegram call; the method blocks for that time.
            Thread.sleep(1000);
            TelegramBotNotifications.sendToTelegram(telegramMessage);
        }
        // Saved after the admin flag may have changed, so both updates are persisted together.
        teamRepository.saveTeam(team);

        // update strategy balance
        double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
        // The strategy reached through the team is updated in place; the balance is read first and
        // then increased.
        Strategy strategy = matchOld.getTeamId().getStrategyId();
        strategy.setBalance(stratBalance + balance);

        // calc strategy success rate
        OnlyDrawsStrategyImpl onlyDrawsStrategyImpl = OnlyDrawsStrategyImpl.getInstance(matchRepository,
                strategyRepository, teamRepository, this);
        // The success rate always comes from the OnlyDraws implementation, whatever the team's
        // strategy id is.
        strategy.setSuccessRate(onlyDrawsStrategyImpl.strategySuccessRate());

        strategyRepository.saveStrategy(strategy);

        matchOld.setFTresult(ftResult);

        // The saved match is returned and feeds both the evictions and the cache put.
        return matchRepository.saveMatch(matchOld);
    }

    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #result?.teamId.strategyId.id}"),
            @CacheEvict(value = "Strategy",
                    key = "#result?.teamId.strategyId.id") }, put = {
            @CachePut(value = "Match",
            key = "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}") })
    public Match updateGoalLinesMatchFTResult(Long id, String ftResult) {

        LOGGER.info("updateGoalLinesMatchFTResult() called for match no. " + id + " and FTResult " + ftResult);

        boolean exists = matchRepository.existsById(id);

        if (!exists) {
            throw new BadRequestException("Was not possible to update match: ID - " + id);
        }

        // Loads the match only after the existence check above has passed.
        Match matchOld = matchRepository.findById(id).get();

        if (null != matchOld.getFTresult()) {
            throw new BadRequestException("Match were updated already");
        }

        matchOld.setFTresult(ftResult);

        // calc match balance
        double balance = GoalLinesStrategyImpl.getInstance(
                matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
        matchOld.setBalance(balance);

        // update team balance
        Team team = matchOld.getTeamId();
        // The team is saved right away because nothing else on it changes in this method.
        team.setBalance(matchOld.getTeamId().getBalance() + balance);
        teamRepository.saveTeam(team);

        // update strategy balance
        double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
        Strategy strategy = matchOld.getTeamId().getStrategyId();
        strategy.setBalance(stratBalance + balance);

        // calc strategy success rate
        GoalLinesStrategyImpl goalLinesStrategyImpl = GoalLinesStrategyImpl.getInstance(matchRepository, strategyRepository,
                teamRepository, this);
        // The success rate comes from the goal-lines implementation.
        strategy.setSuccessRate(goalLinesStrategyImpl.strategySuccessRate());

        strategyRepository.saveStrategy(strategy);

        matchOld.setFTresult(ftResult);

        return matchRepository.saveMatch(matchOld);
    }

    @SneakyThrows
    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #result?.teamId.strategyId.id}"),
            @CacheEvict(value = "Strategy",
                    key = "#result?.teamId.strategyId.id") }, put = {
            @CachePut(value = "Match",
            key = "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}") })
    public Match updateDrawsHunterMatchFTResult(Long id, String ftResult) {

        LOGGER.info("updateDrawsHunterMatchFTResult() called for match no. " + id + " and FTResult " + ftResult);

        boolean exists = matchRepository.existsById(id);

        if (!exists) {
            throw new BadRequestException("Was not possible to update match: ID - " + id);
        }

        Match matchOld = matchRepository.findById(id).get();

        if (null != matchOld.getFTresult()) {
            throw new BadRequestException("Match were updated already");
        }

        matchOld.setFTresult(ftResult);

        // calc match balance
        double balance = DrawsHunterStrategyImpl.getInstance(
                matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
        matchOld.setBalance(balance);

        // update team balance
        Team team = matchOld.getTeamId();
        team.setBalance(matchOld.getTeamId().getBalance() + balance);
        // A positive balance, for example 2.0, clears the admin flag and sends a notice; a zero or
        // negative balance leaves the team enabled.
        if (balance > 0) {
            team.setAdmin(false);

            String telegramMessage = String.format("\u00e2\u0161\u00bd \ud83d\udc4d team to DISABLE (DH) : \r\n\r\n- %s", team.getName());
            Thread.sleep(1000);
            TelegramBotNotifications.sendToTelegram(telegramMessage);
        }
        teamRepository.saveTeam(team);

        // update strategy balance
        double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
        Strategy strategy = matchOld.getTeamId().getStrategyId();
        strategy.setBalance(stratBalance + balance);

        // calc strategy success rate
        DrawsHunterStrategyImpl drawsHunterStrategy = DrawsHunterStrategyImpl.getInstance(matchRepository,
                strategyRepository, teamRepository, this);
        strategy.setSuccessRate(drawsHunterStrategy.strategySuccessRate());

        strategyRepository.saveStrategy(strategy);

        return matchRepository.saveMatch(matchOld);
    }

    /**
     * The second argument is a goal difference, stored in the FTresult field and read back by
     * EuroHandicap's computeMatchBalance.
     */
    @SneakyThrows
    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #result?.teamId.strategyId.id}"),
            @CacheEvict(value = "Strategy",
                    key = "#result?.teamId.strategyId.id") }, put = {
            @CachePut(value = "Match",
            key = "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}") })
    public Match updateEuroHandicapMatchFTResult(Long id, String goalDiference) {

        LOGGER.info("updateEuroHandicapMatchFTResult() called for match no. " + id + " and FTResult " + goalDiference);

        boolean exists = matchRepository.existsById(id);

        if (!exists) {
            throw new BadRequestException("Was not possible to update match: ID - " + id);
        }

        Match matchOld = matchRepository.findById(id).get();

        if (null != matchOld.getFTresult()) {
            throw new BadRequestException("Match were updated already");
        }

        // Filling FTresult here also marks the match as settled for the duplicate check above.
        matchOld.setFTresult(goalDiference);

        // calc match balance
        double balance = EuroHandicapStrategyImpl.getInstance(
                matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
        matchOld.setBalance(balance);

        // update team balance
        Team team = matchOld.getTeamId();
        team.setBalance(matchOld.getTeamId().getBalance() + balance);
        // A positive balance clears the admin flag and triggers the notice after a one-second
        // pause.
        if (balance > 0) {
            team.setAdmin(false);

            String telegramMessage = String.format("\u00e2\u0161\u00bd \ud83d\udc4d team to DISABLE (MW) : \r\n\r\n- %s", team.getName());
            Thread.sleep(1000);
            TelegramBotNotifications.sendToTelegram(telegramMessage);
        }
        teamRepository.saveTeam(team);

        // update strategy balance
        double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
        Strategy strategy = matchOld.getTeamId().getStrategyId();
        strategy.setBalance(stratBalance + balance);

        // calc strategy success rate
        EuroHandicapStrategyImpl euroHandicapStrategyImpl = EuroHandicapStrategyImpl.getInstance(matchRepository,
                strategyRepository, teamRepository, this);
        strategy.setSuccessRate(euroHandicapStrategyImpl.strategySuccessRate());

        strategyRepository.saveStrategy(strategy);

        return matchRepository.saveMatch(matchOld);
    }

    /**
     * GoalsFest settlement. It also rejects an empty result string, and it clears the admin flag
     * on a different condition from the other settlement methods.
     */
    @SneakyThrows
    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #result?.teamId.id}"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #result?.teamId.strategyId.id}"),
            @CacheEvict(value = "Strategy",
                    key = "#result?.teamId.strategyId.id") }, put = {
            @CachePut(value = "Match",
            key = "{'getMatchByDateAndTeams', #result?.date, #result?.homeTeam, #result?.awayTeam}") })
    public Match updateGoalsFestMatchFTResult(Long id, String ftResult) {

        LOGGER.info("updateGoalsFestMatchFTResult() called for match no. " + id + " and FTResult " + ftResult);

        boolean exists = matchRepository.existsById(id);

        // An empty result is rejected together with an unknown id, before anything is loaded.
        if (!exists || ftResult.equals("")) {
            throw new BadRequestException("Was not possible to update match: ID - " + id);
        }

        Match matchOld = matchRepository.findById(id).get();

        if (null != matchOld.getFTresult()) {
            throw new BadRequestException("Match were updated already");
        }

        matchOld.setFTresult(ftResult);

        // calc match balance
        double balance = GoalsFestStrategyImpl.getInstance(
                matchRepository, strategyRepository, teamRepository, this).computeMatchBalance(matchOld);
        matchOld.setBalance(balance);

        // update team balance
        Team team = matchOld.getTeamId();
        team.setBalance(matchOld.getTeamId().getBalance() + balance);
        // The team is disabled only after a loss at sequence level 4 or higher. For example,
        // seqLevel 4 with balance -2.0 disables it, while seqLevel 3 with the same loss leaves it
        // enabled.
        if (matchOld.getSeqLevel() >= 4 && balance < 0) {
            team.setAdmin(false);

            String telegramMessage = String.format("\u00e2\u0161\u00bd \ud83d\udc4d team to DISABLE (GF) : \r\n\r\n- %s", team.getName());
            Thread.sleep(1000);
            TelegramBotNotifications.sendToTelegram(telegramMessage);
        }
        teamRepository.saveTeam(team);

        // update strategy balance
        double stratBalance = matchOld.getTeamId().getStrategyId().getBalance();
        Strategy strategy = matchOld.getTeamId().getStrategyId();
        strategy.setBalance(stratBalance + balance);

        // calc strategy success rate
        GoalsFestStrategyImpl goalsFestStrategy = GoalsFestStrategyImpl.getInstance(matchRepository,
                strategyRepository, teamRepository, this);
        // The success rate comes from the GoalsFest implementation, and the strategy is saved once
        // at the end.
        strategy.setSuccessRate(goalsFestStrategy.strategySuccessRate());

        strategyRepository.saveStrategy(strategy);

        return matchRepository.saveMatch(matchOld);
    }

    /**
     * Keys come from the argument because the method returns a boolean. The conditions skip the
     * keyed evictions for a null match, but the open-matches list is evicted on every call,
     * including one with null.
     */
    @Caching(evict = {
            @CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #match.teamId.id}",
                    condition = "#match != null"),
            @CacheEvict(value = "Match", key =
                    "{'getMatchByDateAndTeams', #match.date, #match.homeTeam, #match.awayTeam}",
                    condition = "#match != null"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'"),
            @CacheEvict(value = "List<Team>",
                    key = "{'getTeamsByStrategy', #match.teamId.strategyId.id}", condition = "#match != null"),
            @CacheEvict(value = "Strategy",
                    key = "#match.teamId.strategyId.id", condition = "#match != null") })
    public boolean deleteMatch(Match match) {

        // A null match returns false before any counter or repository is touched.
        if (null == match) {
            return false;
        }

        LOGGER.info("deleteMatch() called for match no. " + match.getId());

        //update team num_matches_played
        int teamNumMatchesPlayed = match.getTeamId().getNumMatchesPlayed();
        match.getTeamId().setNumMatchesPlayed(teamNumMatchesPlayed - 1);
        // The team is saved here and again below only if the match has a result.
        teamRepository.saveTeam(match.getTeamId());

        //update strategy num_matches
        int strategyNumMatchesPlayed = match.getTeamId().getStrategyId().getNumMatchesPlayed();
        match.getTeamId().getStrategyId().setNumMatchesPlayed(strategyNumMatchesPlayed - 1);

        // Only matches with a bet type touch the over/under counters. A type containing OVER
        // reduces numOvers, and any other non-null type reduces numUnders.
        if (null != match.getBetType()) {
            int numOvers = match.getTeamId().getStrategyId().getNumOvers();
            int numUnders = match.getTeamId().getStrategyId().getNumUnders();

            if (match.getBetType().contains("OVER")) {
                match.getTeamId().getStrategyId().setNumOvers(numOvers-1);
            } else {
                match.getTeamId().getStrategyId().setNumUnders(numUnders-1);
            }
        }
        // Saves the played and over/under counters before any balance change.
        strategyRepository.saveStrategy(match.getTeamId().getStrategyId());

        //update team and strategy balance
        if (null != match.getFTresult()) {
            double teamBalance = match.getTeamId().getBalance();
            match.getTeamId().setBalance(teamBalance - match.getBalance());
            double stratBalance = match.getTeamId().getStrategyId().getBalance();
            match.getTeamId().getStrategyId().setBalance(stratBalance - match.getBalance());
            teamRepository.saveTeam(match.getTeamId());
            strategyRepository.saveStrategy(match.getTeamId().getStrategyId());
        }

        //delete match
        matchRepository.deleteById(match.getId());

        // true means counters were adjusted and the delete was issued.
        return true;
    }
}
