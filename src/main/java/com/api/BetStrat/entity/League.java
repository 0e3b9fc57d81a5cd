/*
 * Maps one row of the Leagues table, holding a league's name, URL, admin flag, current round and
 * last update time, with the id generated by the database on insert. Lombok supplies getters for
 * each field except admin, which has its own isAdmin. There is no setter for id, so only the
 * persistence layer fills it in. toString renders the whole entity as JSON through Jackson.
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

@Entity
@Table(name = "Leagues")
public class League implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID")
  @Getter
  private long id;

  @Column(name = "name")
  @Getter
  private String name;

  @Column(name = "url")
  @Getter
  private String url;

  @Column(name = "admin")
  private boolean admin;

  @Column(name = "actual_round")
  @Getter
  private int actualRound;

  /**
   * Stored as date and time; JSON reads and writes it as day-month-year with 24-hour time, e.g.
   * 05-03-2024 18:30:00.
   */
  @Column(name = "last_update")
  @Temporal(TemporalType.TIMESTAMP)
  @ApiModelProperty(example = "dd-MM-yyyy HH:mm:ss")
  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  @Getter
  private Date lastUpdate;

  @Override
  @SneakyThrows
  public String toString() {
    ObjectMapper mapper = new ObjectMapper();
    return mapper.writeValueAsString(this);
  }

  public boolean isAdmin() {
    return admin;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public void setAdmin(final boolean admin) {
    this.admin = admin;
  }

  public void setActualRound(final int actualRound) {
    this.actualRound = actualRound;
  }

  @JsonFormat(pattern = "dd-MM-yyyy HH:mm:ss")
  public void setLastUpdate(final Date lastUpdate) {
    this.lastUpdate = lastUpdate;
  }
}
