/*
 * JPA entity for one row of the Teams table: a team tracked under one strategy and one season,
 * with its running figures. The unique constraint lets a name appear only once per season and
 * strategy, while the TeamRepository lookup by name and strategy ignores season. Hibernate fills
 * the two timestamps, and the strategy is joined eagerly through the strategyID column.
 * TeamRepository caches these objects and reads getStrategyId().getId() for its cache keys, so a
 * team saved through saveTeam needs a non-null strategy. toString turns the whole object, strategy
 * included, into JSON.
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
import javax.persistence.UniqueConstraint;

import lombok.SneakyThrows;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * The database rejects a second row with the same name, season and strategyid.
 */
@Entity
@Table(name = "Teams",
        uniqueConstraints = @UniqueConstraint(name = "uniqueseasonandstrategyteam", columnNames = {"name", "season", "strategyid"}))
public class Team implements Serializable {
    private static final long serialVersionUID = 1L;

    // A primitive long starts at 0 until the database assigns the identity value on insert, and
    // Spring Data treats a primitive id of 0 as a new entity.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private long id;

    @Column(name = "admin")
    private boolean admin;

    // Hibernate sets this on insert, and JSON and the API docs use the day-month-year pattern for
    // it.
    @ApiModelProperty(example = "dd-MM-yyyy HH:mm:ss")
    @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
    @Temporal(TemporalType.TIMESTAMP)
    @CreationTimestamp
    @Column(name = "created_date")
    private Date created_date;

    // Hibernate refreshes this on every update, in the same JSON pattern as created_date.
    @ApiModelProperty(example = "dd-MM-yyyy HH:mm:ss")
    @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
    @Temporal(TemporalType.TIMESTAMP)
    @UpdateTimestamp
    @Column(name = "updated_date")
    private Date updated_date;

    // Holds the whole Strategy entity, not a numeric id, and is loaded together with the team.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "strategyID", referencedColumnName = "ID")
    private Strategy strategyId;

    @Column(name = "name")
    private String name;

    @Column(name = "balance")
    private double balance;

    @Column(name = "num_of_matches_played")
    private  int numMatchesPlayed;

    @Column(name = "num_of_matches_to_play")
    private  int numMatchesToPlay;

    @Column(name = "url")
    private String url;

    @Column(name = "analysisID")
    private String analysisId;

    @Column(name = "sequence_level")
    private int seqLevel;

    @Column(name = "odd_avg")
    private double oddAvg;

    @Column(name = "season")
    private String season;

    @Column(name = "initial_stake")
    private double initialStake;

    // Jackson serializes through the getters, so the eagerly loaded strategy and the formatted
    // dates are included; @SneakyThrows rethrows a JsonProcessingException unchecked, and a new
    // ObjectMapper is built on every call.
    @SneakyThrows
    @Override
    public String toString() {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.writeValueAsString(this);
    }

    public long getId() {
        return id;
    }

    public boolean isAdmin() {
        return admin;
    }

    public Date getCreated_date() {
        return created_date;
    }

    public Date getUpdated_date() {
        return updated_date;
    }

    // Returns the Strategy object, whose own id serves as a cache key in TeamRepository.
    public Strategy getStrategyId() {
        return strategyId;
    }

    public String getName() {
        return name;
    }

    public double getBalance() {
        return balance;
    }

    public int getNumMatchesPlayed() {
        return numMatchesPlayed;
    }

    public int getNumMatchesToPlay() {
        return numMatchesToPlay;
    }

    public String getUrl() {
        return url;
    }

    public String getAnalysisId() {
        return analysisId;
    }

    public int getSeqLevel() {
        return seqLevel;
    }

    public double getOddAvg() {
        return oddAvg;
    }

    public String getSeason() {
        return season;
    }

    public double getInitialStake() {
        return initialStake;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setAdmin(final boolean admin) {
        this.admin = admin;
    }

    // Putting the pattern on the setter makes Jackson parse incoming dates in the same format it
    // writes.
    @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
    public void setCreated_date(final Date created_date) {
        this.created_date = created_date;
    }

    @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
    public void setUpdated_date(final Date updated_date) {
        this.updated_date = updated_date;
    }

    public void setStrategyId(final Strategy strategyId) {
        this.strategyId = strategyId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setBalance(final double balance) {
        this.balance = balance;
    }

    public void setNumMatchesPlayed(final int numMatchesPlayed) {
        this.numMatchesPlayed = numMatchesPlayed;
    }

    public void setNumMatchesToPlay(final int numMatchesToPlay) {
        this.numMatchesToPlay = numMatchesToPlay;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setAnalysisId(final String analysisId) {
        this.analysisId = analysisId;
    }

    public void setSeqLevel(final int seqLevel) {
        this.seqLevel = seqLevel;
    }

    public void setOddAvg(final double oddAvg) {
        this.oddAvg = oddAvg;
    }

    public void setSeason(final String season) {
        this.season = season;
    }

    public void setInitialStake(final double initialStake) {
        this.initialStake = initialStake;
    }

    // JPA and Jackson need this no-argument constructor to build instances.
    public Team() {
    }

    // Sets every field as given; a non-zero id makes Spring Data treat the object as an existing
    // row, and Hibernate overwrites created_date on insert.
    public Team(final long id, final boolean admin, final Date created_date, final Date updated_date, final Strategy strategyId, final String name, final double balance, final int numMatchesPlayed, final int numMatchesToPlay, final String url, final String analysisId, final int seqLevel, final double oddAvg, final String season, final double initialStake) {
        this.id = id;
        this.admin = admin;
        this.created_date = created_date;
        this.updated_date = updated_date;
        this.strategyId = strategyId;
        this.name = name;
        this.balance = balance;
        this.numMatchesPlayed = numMatchesPlayed;
        this.numMatchesToPlay = numMatchesToPlay;
        this.url = url;
        this.analysisId = analysisId;
        this.seqLevel = seqLevel;
        this.oddAvg = oddAvg;
        this.season = season;
        this.initialStake = initialStake;
    }
}
