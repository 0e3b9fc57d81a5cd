/*
 * Maps one row of the Bets table to a JPA entity that records a single bet: an odd, a stake, a
 * balance, a status and the betting day, linked to the Bankroll it belongs to. Lombok generates
 * the getters, and Jackson uses them when toString produces JSON, which also embeds the full
 * linked bankroll. Hibernate supplies the key and both audit timestamps on write, and this class
 * validates and derives no field.
 */
package com.api.BetStrat.entity;

import com.api.BetStrat.constants.SimpleBetStatusEnum;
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

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
@Table(name = "Bets")
public class SimpleBet implements Serializable {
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
   * Loaded eagerly, so every fetched bet also loads its bankroll row through the bankrollID
   * foreign key referencing Bankrolls.ID; the whole Bankroll object also appears nested in this
   * bet's JSON.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name="bankrollID", referencedColumnName="ID")
  @Getter
  private Bankroll bankrollID;

  /**
   * Stores only the calendar day. Its JSON form uses slashes, dd/MM/yyyy, unlike the dashed
   * pattern on the timestamp fields.
   */
  @Column(name="date")
  @Temporal(TemporalType.DATE)
  @ApiModelProperty(example="dd/MM/yyyy")
  @JsonFormat(pattern = "dd/MM/yyyy")
  @Getter
  private Date date;

  @Column(name = "odd")
  @Getter
  private double odd;

  @Column(name = "stake")
  @Getter
  private double stake;

  @Column(name = "balance")
  @Getter
  private double balance;

  /**
   * With no Enumerated annotation, JPA stores the enum by ordinal position, so reordering or
   * inserting constants in SimpleBetStatusEnum changes the meaning of rows already saved.
   */
  @Column(name = "status")
  @Getter
  private SimpleBetStatusEnum status;

  /**
   * Serializes this bet and, through the eager association, its bankroll; a null bankroll is
   * written as a JSON null.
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
  
  public void setBankrollID(final Bankroll bankrollID) {
      this.bankrollID = bankrollID;
  }
  
  @JsonFormat(pattern = "dd/MM/yyyy")
  public void setDate(final Date date) {
    this.date = date;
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
  
  public void setStatus(final SimpleBetStatusEnum status) {
    this.status = status;
  }

  public SimpleBet() {

  }

  public SimpleBet(final long id, final Date created_date, final Date updated_date,final Bankroll bankrollID,final Date date,final double odd,final double stake,final double balance,final SimpleBetStatusEnum status) {
    this.id = id;
    this.created_date = created_date;
    this.updated_date = updated_date;
    this.bankrollID = bankrollID; 
    this.date = date;
    this.odd = odd;
    this.stake = stake;
    this.balance = balance; 
    this.status = status; 
  }
}
