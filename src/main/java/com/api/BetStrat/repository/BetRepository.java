/*
 * Spring Data repository for SimpleBet rows in the bets table, with per-bankroll statistics
 * computed by native SQL. A bet counts as green when its balance is above 0 and red when it is
 * below 0, so a bet with balance 0 is in neither count. Each average and maximum is wrapped in
 * coalesce, so a bankroll with no bets yields 0 rather than a null that could not become a
 * primitive double. The shared int and double caches key every entry on method name plus bankroll
 * id, so different statistics for the same bankroll never overwrite each other.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Bankroll;
import com.api.BetStrat.entity.SimpleBet;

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
@RepositoryDefinition(domainClass = SimpleBet.class, idClass = Long.class)
public interface BetRepository extends JpaRepository<SimpleBet, Long>, JpaSpecificationExecutor<SimpleBet> {
    @Cacheable(value = "SimpleBet", key = "{#root.methodName}")
    @Override
    List<SimpleBet> findAll();

    /**
     * Cached by the bankroll's id, and the rows come back ordered by id.
     */
    @Cacheable(value = "betsByBankroll", key = "#bankroll.id")
    @Query( value = "select * from bets where bankrollid=?1 order by id;", nativeQuery = true)
    List<SimpleBet> getBetsByBankroll(Bankroll bankroll);

    /**
     * Shares the SimpleBet cache with findAll, which is keyed by a method-name list rather than a
     * number.
     */
    @Cacheable(value = "SimpleBet", key = "#id")
    @Query("SELECT m FROM SimpleBet m WHERE m.id = ?1")
    SimpleBet getBetById(long id);

    /**
     * Bets with balances 5, -2 and 0 give one green here and one red in the next query.
     */
    @Cacheable(value = "int", key = "{#root.methodName, #id}")
    @Query(value = "select count(*) from bets where bankrollid=?1 and balance>0;", nativeQuery = true)
    int getNumGreensByBankrolls(long id);

    @Cacheable(value = "int", key = "{#root.methodName, #id}")
    @Query(value = "select count(*) from bets where bankrollid=?1 and balance<0;", nativeQuery = true)
    int getNumRedsByBankrolls(long id);

    /**
     * Averages stake over all of the bankroll's bets; with no bets, coalesce returns 0.
     */
    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(avg(stake), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getStakeAvgByBankrolls(long id);

    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(avg(odd), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getOddAvgByBankrolls(long id);

    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(max(stake), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getMaxStakeByBankrolls(long id);

    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(max(odd), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getMaxOddByBankrolls(long id);

    /**
     * Only bets with a positive balance count, so the result is 0 when the bankroll has no green
     * bets.
     */
    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(max(odd), 0) from bets where bankrollid=?1 and balance>0;", nativeQuery = true)
    double getMaxGreenOddByBankrolls(long id);

    /**
     * With balances 5, -2 and 0 this gives 5 and the next query gives -2; with no bets both give
     * 0.
     */
    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(max(balance), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getMaxBalanceByBankrolls(long id);

    @Cacheable(value = "double", key = "{#root.methodName, #id}")
    @Query(value = "select coalesce(min(balance), 0) from bets where bankrollid=?1", nativeQuery = true)
    double getMinBalanceByBankrolls(long id);
}
