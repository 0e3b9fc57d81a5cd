/*
 * Spring Data repository for Match that caches four reads, and saveMatch is its write path that
 * keeps those caches in step. A save evicts the owning team's match list, the entry keyed by date
 * and both team names, and the list of open matches, then caches the result under its id. A save
 * through the inherited save() skips all of this. The Match cache holds both id-keyed entries and
 * composite-keyed entries from getMatchByDateAndTeams.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.RepositoryDefinition;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@RepositoryDefinition(domainClass = Match.class, idClass = Long.class)
public interface MatchRepository extends JpaRepository<Match, Long>, JpaSpecificationExecutor<Match> {

    @Override
    @Cacheable(value = "Match", key = "#aLong")
    Optional<Match> findById(Long aLong);

    /**
     * The key, the method name plus the team id, must match the literal key that saveMatch evicts.
     */
    @Cacheable(value = "List<Match>", key = "{#root.methodName, #team.id}")
    @Query("SELECT m FROM Match m WHERE m.teamId = ?1")
    List<Match> getMatchesByTeam(Team team);

    @Cacheable(value = "Match", key = "{#root.methodName, #date, #homeTeam, #awayTeam}")
    @Query("SELECT m FROM Match m WHERE m.date = ?1 AND m.homeTeam = ?2 AND m.awayTeam = ?3")
    Match getMatchByDateAndTeams(Date date, String homeTeam, String awayTeam);

    /**
     * A match with a null result counts as open; the plain method-name key matches the
     * 'getOpenMatches' eviction.
     */
    @Cacheable(value = "List<Match>", key = "#root.methodName")
    @Query(value = "SELECT * FROM matches WHERE result is null", nativeQuery = true)
    List<Match> getOpenMatches();

    /**
     * The eviction keys read match.teamId.id, so a match without a team fails here, and the put
     * stores the saved match under #match.id.
     */
    @Caching(evict = {@CacheEvict(value = "List<Match>", key = "{'getMatchesByTeam', #match.teamId.id}"),
            @CacheEvict(value = "Match", key = "{'getMatchByDateAndTeams', #match.date, #match.homeTeam, #match.awayTeam}"),
            @CacheEvict(value = "List<Match>", key = "'getOpenMatches'")
    },
            put = { @CachePut(value = "Match", key = "#match.id") })
    default Match saveMatch(final Match match) {
        return save(match);
    }

}
