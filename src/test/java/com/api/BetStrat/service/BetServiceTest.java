/*
 * Follows one bet through its whole life and checks how each step moves its bankroll, then checks
 * the refusals for unknown bankrolls and missing bets. The bankroll is re-read from its repository
 * after every step, so the assertions see stored values rather than the objects held by the test.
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
import com.api.BetStrat.repository.BankrollRepository;

import java.sql.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BetServiceTest extends BetStratTestBase {

    @Autowired
    private BetService betService;

    @Autowired
    private BankrollService bankrollService;

    @Autowired
    private BankrollRepository bankrollRepository;

    @Test
    void betIsInsertedListedSettledResettledAndDeleted() {
        Bankroll bankroll = new Bankroll();
        bankroll.setName("main");
        bankroll.setInitialValue(100.0);
        bankrollId = bankrollService.insertBankroll(bankroll).getId();

        SimpleBet bet = new SimpleBet();
        bet.setBankrollID(bankroll);
        bet.setDate(Date.valueOf("2024-03-01"));
        bet.setOdd(2.5);
        bet.setStake(10);
        bet = betService.insertBet(bet);
        // A new bet starts ONGOING and counts toward the bankroll's number of bets.
        assertThat(bet.getStatus()).isEqualTo(SimpleBetStatusEnum.ONGOING);
        assertThat(betService.getAllBetsForBankroll(bankroll.getId())).extracting(SimpleBet::getId).containsExactly(bet.getId());
        assertThat(bankroll().getNumBets()).isEqualTo(1);

        bet = settle(bet, SimpleBetStatusEnum.WON);
        // Stake 10 at 2.5 won: 10 × 2.5 − 10 = 15, the bankroll becomes 100 + 15 = 115, and the
        // ROI is 15 / 10 × 100 = 150.
        assertThat(bet.getBalance()).isEqualTo(15.0);
        assertThat(bankroll().getBalance()).isEqualTo(115.0);
        assertThat(bankroll().getRoi()).isEqualTo(150.0);

        // re-settling replaces the former balance
        bet = settle(bet, SimpleBetStatusEnum.LOST);
        // The bankroll ends at 100 − 10 = 90, not 115 − 10, because the earlier +15 is removed
        // first.
        assertThat(bet.getBalance()).isEqualTo(-10.0);
        assertThat(bankroll().getBalance()).isEqualTo(90.0);

        bet = settle(bet, SimpleBetStatusEnum.ONGOING);
        // Back at ONGOING, the bet holds no balance and the bankroll returns to its initial 100.
        assertThat(bet.getBalance()).isEqualTo(0.0);
        assertThat(bankroll().getBalance()).isEqualTo(100.0);
        assertThat(bankroll().getRoi()).isEqualTo(0.0);

        bet = settle(bet, SimpleBetStatusEnum.LOST);
        // Deleting a lost bet also undoes its −10; once the bankroll has no bets, listing them
        // throws NotFoundException.
        assertThat(betService.deleteBet(bet)).isTrue();
        assertThat(bankroll().getNumBets()).isEqualTo(0);
        assertThat(bankroll().getBalance()).isEqualTo(100.0);
        assertThatThrownBy(() -> betService.getAllBetsForBankroll(bankroll().getId())).isInstanceOf(NotFoundException.class);
    }

    @Test
    void betsOfUnknownBankrollsAndMissingBetsAreRefused() {
        Bankroll unknown = new Bankroll();
        unknown.setId(12345L);
        SimpleBet bet = new SimpleBet();
        bet.setBankrollID(unknown);
        assertThatThrownBy(() -> betService.insertBet(bet)).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> betService.deleteBet(null)).isInstanceOf(BadRequestException.class);
    }

    /**
     * Set by the first test and read by bankroll(); JUnit 5 builds a new instance per test method
     * by default, so the value holds only within that test.
     */
    private long bankrollId;

    private Bankroll bankroll() {
        return bankrollRepository.getBankrollById(bankrollId);
    }

    private SimpleBet settle(SimpleBet bet, SimpleBetStatusEnum status) {
        bet.setStatus(status);
        return betService.updateBetStatus(bet);
    }
}
