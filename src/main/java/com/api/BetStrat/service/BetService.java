/*
 * Manages bets and keeps their bankroll's totals in step with them. insertBet increments the
 * bankroll's bet count and starts the bet at zero balance as ONGOING. updateBetStatus recomputes
 * the bet's profit from its stored odd and stake, moves the bankroll balance by the change, then
 * recomputes ROI and progression. deleteBet decrements the count and takes the bet's balance back
 * out. Each write evicts entries in the SimpleBet, betsByBankroll and Bankroll caches, keyed by
 * bankroll id.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.constants.SimpleBetStatusEnum;
import com.api.BetStrat.entity.Bankroll;
import com.api.BetStrat.entity.SimpleBet;
import com.api.BetStrat.exception.BadRequestException;
import com.api.BetStrat.exception.NotFoundException;
import com.api.BetStrat.repository.BankrollRepository;
import com.api.BetStrat.repository.BetRepository;
import com.api.BetStrat.util.Utils;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

@Service
public class BetService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BetService.class);

    @Autowired
    private BetRepository simpleBetRepository;

    @Autowired
    private BankrollRepository bankrollRepository;

    /**
     * Queries with a Bankroll that holds only the id. An existing bankroll with no bets gets the
     * same NotFoundException as a missing one.
     */
    public List<SimpleBet> getAllBetsForBankroll(long bankrollId) {
        LOGGER.info("getAllBetsForBankroll() called for bankroll no. " + bankrollId);

        Bankroll bankroll = new Bankroll();
        bankroll.setId(bankrollId);
        List<SimpleBet> betsByBankroll = simpleBetRepository.getBetsByBankroll(bankroll);

        /* bets MUST exist for bankroll */
        if (betsByBankroll.size() == 0) {
            throw new NotFoundException("provided Bankroll does not exist");
        }

        return betsByBankroll;
    }

    @Caching(evict = { @CacheEvict(value = "SimpleBet", key = "'findAll'"),
            @CacheEvict(value = "betsByBankroll", key = "#result?.bankrollID.id"),
            @CacheEvict(value = "Bankroll", key = "#result?.bankrollID.id") })
    public SimpleBet insertBet(SimpleBet newBet) {
        LOGGER.info("insertBet() called: " + newBet.toString());

        // The bankroll is looked up by the id in the bet's bankroll reference; the bet itself is
        // saved with that reference as given.
        Bankroll bankroll = bankrollRepository.getBankrollById(newBet.getBankrollID().getId());
        if (null == bankroll) {
            throw new NotFoundException("provided Bankroll does not exist");
        }

        bankroll.setNumBets(bankroll.getNumBets() + 1);
        // Any balance or status sent by the client is overwritten.
        newBet.setBalance(0d);
        newBet.setStatus(SimpleBetStatusEnum.ONGOING);
        bankrollRepository.save(bankroll);

        return simpleBetRepository.save(newBet);
    }

    /**
     * The betsByBankroll eviction runs before the call using the argument's bankroll id, so it
     * happens even if the method throws.
     */
    @Caching(evict = {@CacheEvict(value = "SimpleBet", key = "'findAll'"),
            @CacheEvict(value = "SimpleBet", key = "#result?.id"),
            @CacheEvict(value = "betsByBankroll", key = "#newBet.bankrollID.id", beforeInvocation = true),
            @CacheEvict(value = "Bankroll", key = "#result?.bankrollID.id") })
    public SimpleBet updateBetStatus(SimpleBet newBet) {
        LOGGER.info("updateBetStatus() called: " + newBet.toString());

        // Created date, date, odd, stake and balance always come from the stored bet. From the
        // request, only the status and the other fields take effect.
        SimpleBet savedBet = simpleBetRepository.getBetById(newBet.getId());
        newBet.setCreated_date(savedBet.getCreated_date());
        newBet.setDate(savedBet.getDate());
        newBet.setOdd(savedBet.getOdd());
        newBet.setStake(savedBet.getStake());
        newBet.setBalance(savedBet.getBalance());

        Bankroll bankroll = bankrollRepository.getBankrollById(newBet.getBankrollID().getId());
        if (null == bankroll) {
            throw new NotFoundException("provided Bankroll does not exist");
        }

        // A nonzero stored balance means the bet was already settled, so its old result is
        // reversed before the new one is applied. Stake 10 at odd 2.0, first WON (+10), then set
        // to LOST: the bankroll goes 110 - 10 - 10 = 90 and the bet goes to -10.
        if (savedBet.getBalance() != 0d){

            double oldBalance = savedBet.getBalance();

            switch (newBet.getStatus()) {
                case WON:
                    // Profit is the return minus the stake: 1.8 * 10 - 10 = 8.
                    double newBalance = (newBet.getOdd() * newBet.getStake()) - newBet.getStake();
                    newBet.setBalance(Utils.beautifyDoubleValue(newBalance));
                    bankroll.setBalance(Utils.beautifyDoubleValue((bankroll.getBalance() - oldBalance + newBalance)));
                    break;

                case LOST:
                    newBet.setBalance(Utils.beautifyDoubleValue(-newBet.getStake()));
                    bankroll.setBalance(Utils.beautifyDoubleValue(bankroll.getBalance() - oldBalance - newBet.getStake()));
                    break;

                // Any other status, such as ONGOING, returns the bet to zero and removes its old
                // result from the bankroll.
                default:
                    newBet.setBalance(0d);
                    bankroll.setBalance(Utils.beautifyDoubleValue(bankroll.getBalance() - oldBalance));
                    break;
            }

        } else {

            // An unsettled bet only adds its new result. Any other status leaves both balances
            // unchanged.
            switch (newBet.getStatus()) {
                case WON:
                    double balance = (newBet.getOdd() * newBet.getStake()) - newBet.getStake();
                    newBet.setBalance(Utils.beautifyDoubleValue(balance));
                    bankroll.setBalance(Utils.beautifyDoubleValue((bankroll.getBalance() + balance)));
                    break;

                case LOST:
                    newBet.setBalance(Utils.beautifyDoubleValue(-newBet.getStake()));
                    bankroll.setBalance(Utils.beautifyDoubleValue(bankroll.getBalance() - newBet.getStake()));
                    break;

                default:
                    break;
            }
        }

        // The bet is saved before the ROI query, so that query sees the new status.
        SimpleBet updatedBet = simpleBetRepository.save(newBet);
        double roi = calculateBankrollROI(bankroll);
        bankroll.setRoi(Utils.beautifyDoubleValue(roi));
        // Balance as a percentage of the initial value: 90 / 100 * 100 = 90.
        bankroll.setProgression(Utils.beautifyDoubleValue((bankroll.getBalance()) / bankroll.getInitialValue() * 100));
        bankrollRepository.save(bankroll);

        return updatedBet;
    }

    @Caching(evict = { @CacheEvict(value = "SimpleBet", key = "'findAll'"),
            @CacheEvict(value = "SimpleBet", key = "#deletedBet.id"),
            @CacheEvict(value = "betsByBankroll", key = "#deletedBet.bankrollID.id"),
            @CacheEvict(value = "Bankroll", key = "#deletedBet.bankrollID.id") })
    public boolean deleteBet(SimpleBet deletedBet) {
        if (deletedBet == null) {
            throw new BadRequestException("provided BetId does not exist");
        }

        LOGGER.info("deleteBet() called for bet no. " + deletedBet.getId());

        Bankroll bankroll = bankrollRepository.getBankrollById(deletedBet.getBankrollID().getId());
        if (null == bankroll) {
            throw new NotFoundException("provided Bankroll does not exist");
        }

        // The bankroll is saved before the bet is deleted.
        bankroll.setNumBets(bankroll.getNumBets() - 1);
        // remove balance from bet that's no longer part of the strategy
        if (deletedBet.getBalance() != 0d){
            // A profit of +8 lowers the balance by 8, and a loss of -10 adds 10 back. Unlike
            // updateBetStatus, no rounding is applied here.
            bankroll.setBalance(bankroll.getBalance() - deletedBet.getBalance());
        }
        bankrollRepository.save(bankroll);

        simpleBetRepository.deleteById(deletedBet.getId());

        return true;
    }

    /**
     * ROI is the net gain over the initial value, relative to the total stake of WON and LOST
     * bets. Initial 100, balance 110 and settled stakes 50 give 10 / 50 * 100 = 20. Zero settled
     * stake returns 0 rather than dividing.
     */
    private double calculateBankrollROI(Bankroll bankroll){
        List<SimpleBet> betsByBankroll = simpleBetRepository.getBetsByBankroll(bankroll);
        List<SimpleBet> tempBetsFilter = betsByBankroll.stream()
                .filter( b -> (b.getStatus() == SimpleBetStatusEnum.WON || b.getStatus() == SimpleBetStatusEnum.LOST))
                .collect(Collectors.toList());
        double totalValue = tempBetsFilter
                .stream()
                .map(b -> b.getStake())
                .mapToDouble(Double::doubleValue)
                .sum();

        return 0d == totalValue ? 0d : (bankroll.getBalance() - bankroll.getInitialValue()) / totalValue * 100d;
    }

}
