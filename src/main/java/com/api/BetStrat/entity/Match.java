/*
 * JPA entity for the Matches table. Each row ties one match to a team through an eagerly fetched
 * teamID foreign key and records the bet placed on it: odd, stake, sequence level, resulting
 * balance, season and bet type. Lombok generates the getters, while the setters are written out by
 * hand. Dates are stored without a time part and are read and written as yyyy-MM-dd in JSON.
 * toString renders the whole entity as JSON through Jackson.
 */
package com.api.BetStrat.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.SneakyThrows;

@Entity
@Table(name = "Matches")
public class Match implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @Getter
  private long id;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "teamID", referencedColumnName = "ID")
  @Getter
  private Team teamId;

  @Column(name = "date")
  @Temporal(TemporalType.DATE)
  @ApiModelProperty(example = "yyyy-MM-dd")
  @JsonFormat(pattern = "yyyy-MM-dd")
  @Getter
  private Date date;

  @Column(name = "home_team")
  @Getter
  private String homeTeam;

  @Column(name = "away_team")
  @Getter
  private String awayTeam;

  /**
   * Holds the score text. StrategyInterface.getGoals accepts only digits:digits, while the Utils
   * parsers also split on a dash.
   */
  @Column(name = "result")
  @Getter
  private String FTresult;

  @Column(name = "sequence_level")
  @Getter
  private int seqLevel;

  @Column(name = "odd")
  @Getter
  private double odd;

  @Column(name = "stake")
  @Getter
  private double stake;

  /**
   * Profit or loss of the bet. matchesSinceLastWin stops at the newest match whose balance is
   * above zero.
   */
  @Column(name = "balance")
  @Getter
  private double balance;

  @Column(name = "season")
  @Getter
  private String season;

  @Column(name = "bet_type")
  @Getter
  private String betType;

  @Override
  @SneakyThrows
  public String toString() {
    // A new mapper is built on every call. @SneakyThrows lets its checked JSON exception escape
    // without a throws clause.
    ObjectMapper mapper = new ObjectMapper();
    return mapper.writeValueAsString(this);
  }

  public void setId(final long id) {
    this.id = id;
  }

  public void setTeamId(final Team teamId) {
    this.teamId = teamId;
  }

  @JsonFormat(pattern = "yyyy-MM-dd")
  public void setDate(final Date date) {
    this.date = date;
  }

  public void setHomeTeam(final String homeTeam) {
    this.homeTeam = homeTeam;
  }

  public void setAwayTeam(final String awayTeam) {
    this.awayTeam = awayTeam;
  }

  public void setFTresult(final String FTresult) {
    this.FTresult = FTresult;
  }

  public void setSeqLevel(final int seqLevel) {
    this.seqLevel = seqLevel;
  }

  public void setOdd(final double odd) {
    this.odd = odd;
  }

  public void setStake(final double stake) {
    this.stake = stake;
  }

  public void setBalance(final double balance) {
    this.balance = balance;
  }

  public void setSeason(final String season) {
    this.season = season;
  }

  public void setBetType(final String betType) {
    this.betType = betType;
  }
}
