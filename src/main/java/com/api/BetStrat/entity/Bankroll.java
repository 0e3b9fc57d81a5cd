/*
 * Maps one row of the Bankrolls table to a JPA entity holding a bankroll's identity, timestamps,
 * text fields and a set of numeric totals and extremes. Lombok generates a getter for each field,
 * while the setters and the two constructors are written out. Nothing in the class computes or
 * checks the statistics, so callers must supply consistent values. Hibernate fills the primary key
 * and both timestamps when rows are written. Jackson reads the same getters, and toString uses it
 * to render the entity as JSON with timestamps in the dd-MM-yyyy HH:mm:ss form.
 */
package com.api.BetStrat.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.SneakyThrows;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "Bankrolls")
public class Bankroll implements Serializable {
  /**
   * Fixed version id for Java serialization; changing it makes instances serialized under the old
   * value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The database assigns this value on insert through an identity column; until the entity is
   * saved the primitive field stays 0.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @Getter
  private long id;
  
  /**
   * Hibernate sets this when the row is first inserted, and the JSON pattern applies both when the
   * property is written and when it is read.
   */
  @Column(name="created_date")
  @Temporal(TemporalType.TIMESTAMP)
  @ApiModelProperty(example="dd-MM-yyyy HH:mm:ss")
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  @CreationTimestamp
  @Getter
  private Date created_date;
  
  /**
   * Hibernate replaces this value whenever the row is inserted or updated, so a value set by hand
   * is not kept.
   */
  @Column(name="updated_date")
  @Temporal(TemporalType.TIMESTAMP)
  @ApiModelProperty(example="dd-MM-yyyy HH:mm:ss")
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  @UpdateTimestamp
  @Getter
  private Date updated_date;

  @Column(name = "name")
  @Getter
  private String name;
  
  @Column(name = "description")
  @Getter
  private String description;

  /**
   * From here on the statistics are plain stored numbers that the entity never derives from one
   * another, so an update must set every related field itself.
   */
  @Column(name = "num_of_bets")
  @Getter
  private int numBets;
  
  @Column(name = "initialValue")
  @Getter
  private double initialValue;

  @Column(name = "balance")
  @Getter
  private double balance;

  @Column(name = "roi")
  @Getter
  private double roi;
  
  @Column(name = "progression")
  @Getter
  private double progression;

  @Column(name = "odd_avg")
  @Getter
  private double oddAvg;

  @Column(name = "stake_avg")
  @Getter
  private double stakeAvg;

  @Column(name="longest_green_series")
  @Getter
  private int longestGreenSeries;

  @Column(name="longest_red_series")
  @Getter
  private int longestRedSeries;

  @Column(name = "greens_rate")
  @Getter
  private double greensRate;
  
  @Column(name = "reds_rate")
  @Getter
  private double redsRate;
  
  @Column(name = "total_invested")
  @Getter
  private double totalInvested;

  @Column(name = "biggest_profit")
  @Getter
  private double biggestProfit;
  
  @Column(name = "biggest_expense")
  @Getter
  private double biggestExpense;
  
  @Column(name = "biggest_odd")
  @Getter
  private double biggestOdd;

  @Column(name = "biggest_stake")
  @Getter
  private double biggestStake;

  @Column(name = "biggest_green_odd")
  @Getter
  private double biggestGreenOdd;

  /**
   * Builds a new ObjectMapper on each call and serializes through the Lombok getters, so the
   * result is JSON. SneakyThrows lets a JsonProcessingException escape from toString unchecked.
   */
  @Override
  @SneakyThrows
  public String toString() {
    ObjectMapper mapper = new ObjectMapper();
    return mapper.writeValueAsString(this);
  }
  
  public void setId(final long id) {
    this.id = id;
  }
  
  
  /**
   * The pattern governs how Jackson parses incoming JSON for this property, so a request must send
   * day-month-year followed by a 24-hour time.
   */
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  public void setCreated_date(final Date created_date) {
    this.created_date = created_date;
  }
  
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  public void setUpdated_date(final Date updated_date) {
    this.updated_date = updated_date;
  }
  
  public void setName(final String name) {
      this.name = name;
  }
  
  public void setDescription(final String description) {
    this.description = description;
  }

  public void setNumBets(final int numBets) {
      this.numBets = numBets;
  }

  public void setInitialValue(final double initialValue) {
    this.initialValue = initialValue;
}

  public void setBalance(final double balance) {
      this.balance = balance;
  }
  
  public void setRoi(final double roi) {
    this.roi = roi;
  }

  public void setProgression(final double progression) {
    this.progression = progression;
  }

  public void setOddAvg(final double oddAvg) {
      this.oddAvg = oddAvg;
  }

  public void setStakeAvg(final double stakeAvg) {
    this.stakeAvg = stakeAvg;
  }

  public void setLongestGreenSeries(final int longestGreenSeries) {
    this.longestGreenSeries = longestGreenSeries;
  }

  public void setLongestRedSeries(final int longestRedSeries) {
    this.longestRedSeries = longestRedSeries;
  }

  public void setGreensRate(final double greensRate) {
      this.greensRate = greensRate;
  }
  
  public void setRedsRate(final double redsRate) {
    this.redsRate = redsRate;
  }

  public void setTotalInvested(final double totalInvested) {
    this.totalInvested = totalInvested;
  }

  public void setBiggestProfit(final double biggestProfit) {
    this.biggestProfit = biggestProfit;
  }

  public void setBiggestExpense(final double biggestExpense) {
    this.biggestExpense = biggestExpense;
  }

  public void setBiggestOdd(final double biggestOdd) {
      this.biggestOdd = biggestOdd;
  }
  
  public void setBiggestStake(final double biggestStake) {
    this.biggestStake = biggestStake;
  }
  
  public void setBiggestGreenOdd(final double biggestGreenOdd) {
    this.biggestGreenOdd = biggestGreenOdd;
  }

  /**
   * JPA and Jackson both create instances through this no-argument constructor before filling the
   * fields, so it must stay.
   */
  public Bankroll() {

  }

  /**
   * Takes every column in declaration order, and long runs of adjacent double parameters mean two
   * swapped arguments still compile, so callers must match positions exactly; the timestamps
   * passed here are replaced by Hibernate when the row is inserted.
   */
  public Bankroll(final long id, final Date created_date, final Date updated_date,final String name,final String description,final int numBets,final double initialValue,final double balance,final double roi,final double progression, final double oddAvg, final double stakeAvg, final int longestGreenSeries, final int longestRedSeries, final double greensRate, final double redsRate, final double totalInvested, final double biggestProfit, final double biggestExpense, final double biggestOdd, final double biggestStake, final double biggestGreenOdd) {
    this.id = id;
    this.created_date = created_date;
    this.updated_date = updated_date;
    this.name = name; 
    this.description = description; 
    this.numBets = numBets;
    this.initialValue = initialValue;
    this.balance = balance; 
    this.roi = roi;
    this.progression = progression;
    this.oddAvg = oddAvg; 
    this.stakeAvg = stakeAvg; 
    this.longestGreenSeries = longestGreenSeries; 
    this.longestRedSeries = longestRedSeries; 
    this.greensRate = greensRate; 
    this.redsRate = redsRate; 
    this.totalInvested = totalInvested;
    this.biggestProfit = biggestProfit;
    this.biggestExpense = biggestExpense; 
    this.biggestOdd = biggestOdd;
    this.biggestStake = biggestStake; 
    this.biggestGreenOdd = biggestGreenOdd; 
  }
}
