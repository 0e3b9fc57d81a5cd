/*
 * Spring Data repository for League that caches lookup by id in leagueById and the full list in
 * allLeagues. Nothing in this interface evicts those caches, so they keep their entries through
 * the inherited save methods.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.League;

import java.util.List;
import java.util.Optional;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.RepositoryDefinition;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@RepositoryDefinition(domainClass = League.class, idClass = Long.class)
public interface LeagueRepository extends JpaRepository<League, Long>, JpaSpecificationExecutor<League> {
    /**
     * Keyed by the Long id passed in, so a boxed id and its primitive value map to the same entry.
     */
    @Override
    @Cacheable(value = "leagueById", key = "#aLong")
    Optional<League> findById(Long aLong);

    @Cacheable(value = "allLeagues", key = "#root.methodName")
    @Override
    List<League> findAll();
}
