/*
 * Manages the teams of a strategy: it creates them with URL and duplicate-name checks, toggles the
 * admin flag, changes the initial stake, archives them and looks them up. Archiving renames a team
 * to name + "_" + season, and the admin and stake updates refuse any team whose name contains "_",
 * so the underscore marks an archived team. Each mutating method evicts the cached team list of
 * the team's strategy and puts the returned team in the "Team" cache under its id. The class-level
 * @Transactional runs every public method in a transaction.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.ForbiddenException;
import com.api.BetStrat.exception.InternalServerErrorException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.StrategyRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.util.ValidateURL;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TeamService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TeamService.class);

    @Autowired
    private TeamRepository teamRepository;

    @Autowired
    private StrategyRepository strategyRepository;

    /**
     * Service to insert a new team
     *
     * @param team
     * @param strategyId
     * @return
     */
    @Caching(evict = {
            @CacheEvict(value = "List<Team>", key = "{'getTeamsByStrategy', #strategyId}")},
            put = {
                    @CachePut(value = "Team", key = "#result?.id")})
    public Team insertTeam(Team team, long strategyId) {

        // The strategy is loaded first because the duplicate-name check and the default stake both
        // depend on it.
        Strategy strategy = strategyRepository.getStrategyById(strategyId);
        // New teams always start with admin set to true, so archiveTeam rejects them until
        // updateTeamAdmin sets it to false.
        team.setAdmin(true);
        team.setStrategyId(strategy);

        Team teamByName = teamRepository.getTeamByNameAndStrat(team.getName(), strategy);

        try {
            // An IOException from the URL check becomes an InternalServerErrorException, so the
            // team is not saved.
            ValidateURL.isValidURL(team.getUrl());
        } catch (IOException e) {
            throw new InternalServerErrorException("invalid URL");
        }


        // A stake of exactly 0.0 is treated as "not given", and the strategy's initial stake is
        // copied in its place.
        if (0.0 == team.getInitialStake()) {
            team.setInitialStake(strategy.getInitialStake());
        }

        if (null == teamByName) {

            // Scans every team in every strategy for a name containing name + "_". For example,
            // "Porto" matches an archived "Porto_<season>", which means the team is being
            // re-created, so the strategy's team count is left unchanged.
            List<Team> possibleArchivedTeams =
                    teamRepository.findAll().stream().filter(t -> t.getName().contains(team.getName() + "_"))
                            .collect(Collectors.toList());

            if (possibleArchivedTeams.size() == 0) {
                // The count is changed on the loaded strategy object; this method does not save
                // the strategy explicitly.
                strategy.setNumTeams(strategy.getNumTeams() + 1);
            }

            return teamRepository.saveTeam(team);
        } else {
            // A team with the same name in the same strategy is reported as a server error rather
            // than saved.
            throw new InternalServerErrorException("team '" + team.getName() + "' already exists");
        }

    }

    /**
     * Service to update a team to disabled or enabled
     *
     * @param id
     * @param admin
     * @return
     */
    @Caching(evict = {
            @CacheEvict(value = "List<Team>", key = "{'getTeamsByStrategy', #result?.strategyId.id}")},
            put = {
                    @CachePut(value = "Team", key = "#result?.id")})
    public Team updateTeamAdmin(Long id, boolean admin) {
        Team team =
                teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: " + id));

        // An underscore in the name marks a team archived by archiveTeam.
        if (team.getName().contains("_")) {
            throw new ForbiddenException("Can't update admin of archived teams!");
        }

        team.setAdmin(admin);
        // The in-memory team is returned, not the value saveTeam returns.
        teamRepository.saveTeam(team);

        return team;

    }

    /**
     * Service to update a team initial stake
     *
     * @param id
     * @param newStake
     * @return
     */
    @Caching(evict = {
            @CacheEvict(value = "List<Team>", key = "{'getTeamsByStrategy', #result?.strategyId.id}")},
            put = {
                    @CachePut(value = "Team", key = "#result?.id")})
    public Team updateTeamInitialStake(Long id, double newStake) {
        Team team =
                teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: " + id));

        if (team.getName().contains("_")) {
            throw new ForbiddenException("Can't update stake of archived teams!");
        }

        team.setInitialStake(newStake);
        teamRepository.saveTeam(team);

        return team;

    }

    /**
     * Service to archive a disabled team
     *
     * @param id
     * @return
     */
    @Caching(evict = {
            @CacheEvict(value = "List<Team>", key = "{'getTeamsByStrategy', #result?.strategyId.id}")},
            put = {
                    @CachePut(value = "Team", key = "#result?.id")})
    public Team archiveTeam(Long id) {
        Team team =
                teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No team found with id: " + id));

        // Only teams whose admin flag is false can be archived.
        if (team.isAdmin()) {
            throw new ForbiddenException("Team must be admin disable!");
        } else {
            String teamName = team.getName();
            // For example, "Benfica" in season S becomes "Benfica_S". After that, admin and stake
            // updates are refused, and insertTeam of "Benfica" finds this row in its "_" scan.
            team.setName(teamName + "_" + team.getSeason());
            teamRepository.saveTeam(team);
        }


        return team;

    }

    /**
     * Service to get a team by its id
     *
     * @param id
     * @return
     */
    public Team getTeamById(Long id) {

        Team team =
                teamRepository.findById(id).orElseThrow(() -> new NotFoundException("No match found with team_id: " + id));

        return team;
    }

    /**
     * Service to get all teams given a strategy
     *
     * @param strategyId
     * @return
     */
    public List<Team> getAllTeams(int strategyId) {

        // A bare Strategy carrying only the id is enough to act as the query key, so no strategy
        // lookup is needed.
        Strategy strat = new Strategy();
        strat.setId(strategyId);
        return teamRepository.getTeamsByStrategy(strat);
    }

}
