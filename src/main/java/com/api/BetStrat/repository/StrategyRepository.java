/*
 * Spring Data repository for Strategy whose two id lookups share the Strategy cache under the same
 * id key. An entry cached by one lookup therefore serves the other, with the Optional from
 * findById unwrapped to the bare Strategy in the cache. saveStrategy replaces that entry with the
 * saved object.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Strategy;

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
@RepositoryDefinition(domainClass = Strategy.class, idClass = Long.class)
public interface StrategyRepository extends JpaRepository<Strategy, Long>, JpaSpecificationExecutor<Strategy> {
    @Cacheable(value = "Strategy", key = "#aLong")
    @Override
    Optional<Strategy> findById(Long aLong);

    /**
     * A JPQL lookup by id that returns the entity or null instead of an Optional, sharing cache
     * entries with findById.
     */
    @Cacheable(value = "Strategy", key = "#id")
    @Query("SELECT s FROM Strategy s WHERE s.id = ?1")
    Strategy getStrategyById(long id);

    /**
     * The evict and the put both target the strategy's id, and the put leaves the returned
     * Strategy in the cache.
     */
    @Caching(evict = @CacheEvict(value = "Strategy", key = "#strategy.id"),
    put = { @CachePut(value = "Strategy", key = "#strategy.id") })
    default Strategy saveStrategy(final Strategy strategy) {
        return save(strategy);
    }
}
