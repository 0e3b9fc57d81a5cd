/*
 * Spring Data repository for Bankroll rows that adds two cached reads on top of the inherited
 * operations. Both reads share the Bankroll cache: a single row is keyed by its id and the full
 * list by a key built from the method name. Nothing in this interface evicts those entries.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Bankroll;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.RepositoryDefinition;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@RepositoryDefinition(domainClass = Bankroll.class, idClass = Long.class)
public interface BankrollRepository extends JpaRepository<Bankroll, Long>, JpaSpecificationExecutor<Bankroll> {

    @Cacheable(value = "Bankroll", key = "#id")
    @Query("SELECT m FROM Bankroll m WHERE m.id = ?1")
    Bankroll getBankrollById(long id);

    /**
     * The key is a one-element list holding the method name, so it cannot collide with the numeric
     * id keys in the same cache.
     */
    @Cacheable(value = "Bankroll", key = "{#root.methodName}")
    @Override
    List<Bankroll> findAll();

}
