/*
 * Checks the bankroll service against the database: creation rules, the statistics recomputed from
 * settled bets, and the cumulative profit curve by day. Bets are created through the bet service
 * and then settled by status, so their balances come from the real settlement code.
 */
package com.api.BetStrat.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.api.BetStrat.BetStratTestBase;
import com.api.BetStrat.constants.SimpleBetStatusEnum;
import com.api.BetStrat.entity.Bankroll;
import com.api.BetStrat.entity.SimpleBet;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.BetRepository;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BankrollServiceTest extends BetStratTestBase {

    @Autowired
    private BankrollService bankrollService;

    @Autowired
    private BetService betService;

    @Autowired
    private BetRepository betRepository;

    @Test
    void insertRefusesAnEmptyNameAndStartsAtTheInitialValue() {
        Bankroll unnamed = new Bankroll();
        unnamed.setName("");
        assertThatThrownBy(() -> bankrollService.insertBankroll(unnamed)).isInstanceOf(BadRequestException.class);

        // A bankroll with a name starts with its balance equal to its initial value of 100.
        assertThat(bankroll().getBalance()).isEqualTo(100.0);
    }

    @Test
    void statsAndProfitCurveFollowTheSettledBets() {
        Bankroll bankroll = bankroll();
        // Balances: 5 at 3.0 lost gives −5, 10 at 2.0 won gives 10, and 20 at 1.5 won gives 10.
        settledBet(bankroll, "2024-01-01", 3.0, 5, SimpleBetStatusEnum.LOST);
        settledBet(bankroll, "2024-01-01", 2.0, 10, SimpleBetStatusEnum.WON);
        settledBet(bankroll, "2024-01-02", 1.5, 20, SimpleBetStatusEnum.WON);

        Bankroll stats = bankrollService.updateBankrollStats(bankroll.getId());
        // Two wins out of three bets round to 66.67 and one loss to 33.33; the two wins are
        // consecutive, hence a green series of 2.
        assertThat(stats.getGreensRate()).isEqualTo(66.67);
        assertThat(stats.getRedsRate()).isEqualTo(33.33);
        assertThat(stats.getLongestGreenSeries()).isEqualTo(2);
        assertThat(stats.getLongestRedSeries()).isEqualTo(1);
        // The average stake is (5 + 10 + 20) / 3 = 11.67 from a total of 35; the biggest green odd
        // is 2.0 because the 3.0 bet lost.
        assertThat(stats.getStakeAvg()).isEqualTo(11.67);
        assertThat(stats.getTotalInvested()).isEqualTo(35.0);
        assertThat(stats.getBiggestOdd()).isEqualTo(3.0);
        assertThat(stats.getBiggestGreenOdd()).isEqualTo(2.0);
        assertThat(stats.getBiggestProfit()).isEqualTo(10.0);
        assertThat(stats.getBiggestExpense()).isEqualTo(-5.0);

        Map<String, List> curve = bankrollService.strategyGraphEvolution(bankroll);
        assertThat(curve.get("x")).hasSize(2);
        // One point per day: −5 + 10 = 5 on the first day, and adding 10 gives 15 on the second.
        assertThat(curve.get("y")).containsExactly(5.0, 15.0);
    }

    @Test
    void statsAndProfitCurveOfABankrollWithoutBetsOrWinsStayAtZero() {
        Bankroll bankroll = bankroll();
        // With no bets, the average comes back as 0.0 rather than empty, and the curve has no
        // points.
        assertThat(betRepository.getStakeAvgByBankrolls(bankroll.getId())).isEqualTo(0.0);
        assertThat(bankrollService.updateBankrollStats(bankroll.getId()).getStakeAvg()).isEqualTo(0.0);
        assertThat(bankrollService.strategyGraphEvolution(bankroll).get("y")).isEmpty();

        settledBet(bankroll, "2024-01-01", 3.0, 5, SimpleBetStatusEnum.LOST);
        Bankroll stats = bankrollService.updateBankrollStats(bankroll.getId());
        // With only a loss there is no won odd, so it reads 0.0.
        assertThat(stats.getBiggestGreenOdd()).isEqualTo(0.0);
        assertThat(stats.getBiggestExpense()).isEqualTo(-5.0);
    }

    @Test
    void statsOfAnUnknownBankrollAreRefused() {
        assertThatThrownBy(() -> bankrollService.updateBankrollStats(12345L)).isInstanceOf(NotFoundException.class);
    }

    private Bankroll bankroll() {
        Bankroll bankroll = new Bankroll();
        bankroll.setName("main");
        bankroll.setInitialValue(100.0);
        return bankrollService.insertBankroll(bankroll);
    }

    private void settledBet(Bankroll bankroll, String date, double odd, double stake, SimpleBetStatusEnum status) {
        SimpleBet bet = new SimpleBet();
        bet.setBankrollID(bankroll);
        bet.setDate(Date.valueOf(date));
        bet.setOdd(odd);
        bet.setStake(stake);
        // The status is set on the saved bet, so updateBetStatus settles the stored row.
        bet = betService.insertBet(bet);
        bet.setStatus(status);
        betService.updateBetStatus(bet);
    }
}
