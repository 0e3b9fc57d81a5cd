/*
 * Spring Data repository for Team whose reads are cached by id, by name plus strategy, and as
 * per-strategy lists. saveTeam is the write path that clears each of these entries for the team
 * being saved and caches the result under its id. Every key uses the strategy's id, so the team
 * passed to saveTeam must carry a strategy.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;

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
@RepositoryDefinition(domainClass = Team.class, idClass = Long.class)
public interface TeamRepository extends JpaRepository<Team, Long>, JpaSpecificationExecutor<Team> {

    /**
     * Each evicted key mirrors the key built by one of the cached reads below, so these must be
     * changed together.
     */
    @Caching(evict = {@CacheEvict(value = "List<Team>", key = "{'getTeamsByStrategy', #team.strategyId.id}"),
            @CacheEvict(value = "Team", key = "#team.id"),
            @CacheEvict(value = "Team", key = "{'getTeamByNameAndStrat', #team.name, #team.strategyId.id}")
    },
    put = { @CachePut(value = "Team", key = "#team.id") })
    default Team saveTeam(final Team team) {
        return save(team);
    }

    @Override
    @Cacheable(value = "Team", key = "#aLong")
    Optional<Team> findById(Long aLong);

    /**
     * Name plus strategy is not unique on its own, since the table constraint also includes
     * season, so a name saved under several seasons matches several rows and this single-result
     * query then fails.
     */
    @Cacheable(value = "Team", key = "{#root.methodName, #name, #strat.id}")
    @Query("SELECT t FROM Team t WHERE t.name = ?1 AND t.strategyId = ?2")
    Team getTeamByNameAndStrat(String name, Strategy strat);

    /**
     * Cached per strategy id and cleared by saveTeam for the saved team's strategy.
     */
    @Cacheable(value = "List<Team>", key = "{#root.methodName, #strategy.id}")
    @Query("SELECT t FROM Team t WHERE t.strategyId = ?1 ")
    List<Team> getTeamsByStrategy(Strategy strategy);
}
