/*
 * Maps one row of the Strategies table to a JPA entity holding a strategy's name, description and
 * stored figures. These are a balance, a success rate, team and match counts, an initial stake,
 * and over and under counts. Lombok generates the getters while the setters are written out, and
 * the class only holds values without computing one field from another. Hibernate fills the
 * identity key and both timestamps, and toString renders the entity as JSON through the getters.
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
@Table(name = "Strategies")
public class Strategy implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @Getter
  private long id;
  
  @Column(name="created_date")
  @Temporal(TemporalType.TIMESTAMP)
  @ApiModelProperty(example="dd-MM-yyyy HH:mm:ss")
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  @CreationTimestamp
  @Getter
  private Date created_date;
  
  @Column(name="updated_date")
  @Temporal(TemporalType.TIMESTAMP)
  @ApiModelProperty(example="dd-MM-yyyy HH:mm:ss")
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  @UpdateTimestamp
  @Getter
  private Date updated_date;

  /**
   * The Java property is strategyName but the column is name, so getters and JSON use strategyName
   * while SQL sees name.
   */
  @Column(name = "name")
  @Getter
  private String strategyName;

  @Column(name = "description")
  @Getter
  private String description;

  @Column(name = "balance")
  @Getter
  private double balance;

  /**
   * Stored as given with no range check, so nothing here fixes whether it is a fraction or a
   * percentage, or that it agrees with the counts below.
   */
  @Column(name = "success_rate")
  @Getter
  private double successRate;
  
  @Column(name = "number_of_teams")
  @Getter
  private int numTeams;

  @Column(name = "number_of_matches_played")
  @Getter
  private int numMatchesPlayed;

  @Column(name = "initial_stake")
  @Getter
  private double initialStake;

  /**
   * The over and under counts are independent ints, and nothing keeps their sum equal to
   * numMatchesPlayed.
   */
  @Column(name="number_of_overs")
  @Getter
  private int numOvers;

  @Column(name="number_of_unders")
  @Getter
  private int numUnders;

  /**
   * Creates a fresh ObjectMapper per call and serializes through the Lombok getters. SneakyThrows
   * turns a serialization failure into an unchecked exception thrown from toString.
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
  
  
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  public void setCreated_date(final Date created_date) {
    this.created_date = created_date;
  }
  
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  public void setUpdated_date(final Date updated_date) {
    this.updated_date = updated_date;
  }

  public void setStrategyName(final String strategyName) {
    this.strategyName = strategyName;
  }

  public void setDescription(final String description) {
      this.description = description;
  }

  public void setBalance(final double balance) {
      this.balance = balance;
  }
  
  public void setSuccessRate(final double successRate) {
    this.successRate = successRate;
  }

  public void setNumTeams(final int numTeams) {
    this.numTeams = numTeams;
  }

  public void setNumMatchesPlayed(final int numMatchesPlayed) {
    this.numMatchesPlayed = numMatchesPlayed;
  }

  public void setInitialStake(final double initialStake) {
      this.initialStake = initialStake;
  }

  public void setNumOvers(final int numOvers) {
    this.numOvers = numOvers;
  }

  public void setNumUnders(final int numUnders) {
    this.numUnders = numUnders;
  }

  public Strategy() {

  }

  /**
   * Argument order follows the field declarations, and several adjacent int and double parameters
   * mean swapped arguments still compile; the timestamps given here are replaced by Hibernate on
   * insert.
   */
  public Strategy(final long id, final Date created_date, final Date updated_date, final String strategyName, final String description, final double balance, final double successRate, final int numTeams, final int numMatchesPlayed, final double initialStake, final int numOvers, final int numUnders) {
    this.id = id;
    this.created_date = created_date;
    this.updated_date = updated_date;
    this.strategyName = strategyName; 
    this.description = description;
    this.balance = balance;
    this.successRate = successRate; 
    this.numTeams = numTeams; 
    this.numMatchesPlayed = numMatchesPlayed;
    this.initialStake = initialStake; 
    this.numOvers = numOvers;
    this.numUnders = numUnders; 
  }
}
