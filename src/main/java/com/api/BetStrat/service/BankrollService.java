/*
 * Keeps bankroll records and their derived figures, working from the bets that the bet repository
 * returns for a bankroll. A new bankroll is saved with its balance set to its initial value. The
 * stats method recomputes rates, averages, extremes and streaks from that bankroll's bets and
 * saves them. The graph method only reads, turning the same bets into a date series of cumulative
 * profit. Both writing methods evict the cached "findAll" list and the entry keyed by the returned
 * bankroll's id in the "Bankroll" cache.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.Bankroll;
import com.api.BetStrat.entity.SimpleBet;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.BankrollRepository;
import com.api.BetStrat.repository.BetRepository;
import com.api.BetStrat.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

@Service
public class BankrollService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BankrollService.class);

    @Autowired
    private BankrollRepository bankrollRepository;

    @Autowired
    private BetRepository simpleBetRepository;

    /**
     * Eviction runs after the call (the default), so "#result?.id" is the id of the saved entity;
     * the safe-navigation operator yields a null key if the result is null.
     */
    @Caching(evict = { @CacheEvict(value = "Bankroll", key = "'findAll'"),
            @CacheEvict(value = "Bankroll", key = "#result?.id") })
    public Bankroll insertBankroll(Bankroll newBankroll) {
        LOGGER.info("insertBankroll() called: " + newBankroll.toString());

        // Only emptiness is checked, so a name made of spaces still passes.
        if (newBankroll.getName().isEmpty()) {
            throw new BadRequestException("missing name of bankroll");
        }

        // The running balance starts at the initial value; BetService later moves it as bets are
        // settled or deleted.
        newBankroll.setBalance(newBankroll.getInitialValue());
        return bankrollRepository.save(newBankroll);
    }

    @Caching(evict = { @CacheEvict(value = "Bankroll", key = "'findAll'"),
            @CacheEvict(value = "Bankroll", key = "#result?.id") })
    public Bankroll updateBankrollStats(long bankrollId) {
        LOGGER.info("updateBankrollStats() called: " + bankrollId);

        Bankroll bankroll = bankrollRepository.getBankrollById(bankrollId);
        if (null == bankroll) {
            throw new NotFoundException("provided Bankroll does not exist");
        }

        // Bets are used in the order the repository returns them, and the streak loop below
        // depends on that order.
        List<SimpleBet> betsByBankroll = simpleBetRepository.getBetsByBankroll(bankroll);
        int totalBets = betsByBankroll.size();
        // A bet with zero balance counts as neither green nor red, but it still counts in
        // totalBets. Bets that insertBet creates as ONGOING start at zero balance.
        long numGreensByBankrolls = betsByBankroll.stream().filter(b -> b.getBalance() > 0d).count();
        long numRedsByBankrolls = betsByBankroll.stream().filter(b -> b.getBalance() < 0d).count();
        // With no bets, each average and max or min here falls back to 0 through orElse.
        double avgStakes = betsByBankroll.stream().mapToDouble(b -> b.getStake()).average().orElse(0d);
        double avgOdds = betsByBankroll.stream().mapToDouble(b -> b.getOdd()).average().orElse(0d);
        double maxStake = betsByBankroll.stream().mapToDouble(b -> b.getStake()).max().orElse(0d);
        double maxOdd = betsByBankroll.stream().mapToDouble(b -> b.getOdd()).max().orElse(0d);
        // This is the highest odd among winning bets only.
        double maxGreenOdd = betsByBankroll.stream().filter(b -> b.getBalance() > 0d).mapToDouble(b -> b.getOdd())
                .max().orElse(0d);
        // The largest single-bet profit and the most negative single-bet result, stored below as
        // biggest profit and biggest expense.
        double maxBalance = betsByBankroll.stream().mapToDouble(b -> b.getBalance()).max().orElse(0d);
        double minBalance = betsByBankroll.stream().mapToDouble(b -> b.getBalance()).min().orElse(0d);
        double totalInvestment = betsByBankroll.stream().mapToDouble(b -> b.getStake()).sum();
        int greenSeq = 0;
        int redSeq = 0;
        int currGreenSeq = 0;
        int currRedSeq = 0;

        // A win extends the green run and resets the red one, and a loss does the reverse. A zero
        // balance touches neither counter, so W,0,W gives a green series of 2. Balances
        // +5,-2,-3,0,-1,+4 give redSeq 3 and greenSeq 1.
        for (SimpleBet bet : betsByBankroll) {
            if (bet.getBalance() > 0d) {
                currGreenSeq++;
                currRedSeq = 0;
            } else if (bet.getBalance() < 0d) {
                currRedSeq++;
                currGreenSeq = 0;
            }
            if (currGreenSeq > greenSeq) {
                greenSeq = currGreenSeq;
            }

            if (currRedSeq > redSeq) {
                redSeq = currRedSeq;
            }

        }

        bankroll.setBiggestExpense(minBalance);
        bankroll.setBiggestGreenOdd(maxGreenOdd);
        bankroll.setBiggestOdd(maxOdd);
        bankroll.setBiggestProfit(maxBalance);
        // The cast to double avoids integer division. For example, 3 greens out of 8 bets gives
        // 300 / 8.0 = 37.5.
        bankroll.setGreensRate(Utils.beautifyDoubleValue(((100 * numGreensByBankrolls) / (double) totalBets)));
        bankroll.setLongestGreenSeries(greenSeq);
        bankroll.setLongestRedSeries(redSeq);
        bankroll.setBiggestStake(maxStake);
        bankroll.setOddAvg(Utils.beautifyDoubleValue(avgOdds));
        bankroll.setRedsRate(Utils.beautifyDoubleValue(((100 * numRedsByBankrolls) / (double) totalBets)));
        bankroll.setStakeAvg(Utils.beautifyDoubleValue(avgStakes));
        bankroll.setTotalInvested(Utils.beautifyDoubleValue(totalInvestment));
        // The returned object is the in-memory instance, not the value returned by save.
        bankrollRepository.save(bankroll);
        LOGGER.info("updateBankrollStats() finished: " + bankroll.toString());

        return bankroll;
    }

    /**
     * Returns "x" as the distinct sorted bet dates and "y" as the running profit at each of those
     * dates. Both lists have the same length and are empty when there are no bets.
     */
    public Map<String, List> strategyGraphEvolution(Bankroll bankroll) {

        Map<String, List> graphicAxis = new HashMap<>();
        List<SimpleBet> allBetsByBankroll = simpleBetRepository.getBetsByBankroll(bankroll);

        // values for x-axis
        List<Date> datesList = allBetsByBankroll.
                stream()
                .map(d -> d.getDate())
                .distinct()
                .sorted()
                .collect(Collectors.toList());

        // values for y-axis
        ArrayList<Double> profitByDay = new ArrayList<>();
        ArrayList<Double> cumulativeProfit = new ArrayList<>();

        for (Date d : datesList) {
            // Dates match by exact Date equality, the same test distinct() uses above. Each date
            // rescans every bet.
            List<SimpleBet> betsAtThisDay = allBetsByBankroll.stream().filter(m -> (m.getDate().equals(d))).collect(Collectors.toList());
            profitByDay.add(Utils.beautifyDoubleValue(betsAtThisDay.stream().mapToDouble(b -> (b.getBalance())).sum()));
        }

        // add first element from profitByDay
        if (!profitByDay.isEmpty()) {
            cumulativeProfit.add(profitByDay.get(0));
        }

        // Each point adds that day's profit to the previous point. Daily profits [10, -4, 6]
        // become [10, 6, 12].
        for (int i = 1; i < profitByDay.size(); i++) {
            cumulativeProfit.add(Utils.beautifyDoubleValue(profitByDay.get(i) + cumulativeProfit.get(i-1)));
        }

        graphicAxis.put("x", datesList);
        graphicAxis.put("y", cumulativeProfit);

        return graphicAxis;
    }

}
