/*
 * Persists a one-time e-mail action as a row of idm_user_email_action: a unique token, the User it
 * belongs to, its Type stored by name, the creation time and an executed flag.
 */
package com.welvaren.domain.idm;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An action that a user starts by following the link with its token in an e-mail. It runs once.
 */
@Entity
@Table(name = "idm_user_email_action")
public class UserEmailAction {

    public enum Type {
        ACTIVATE_ACCOUNT, RESET_PASSWORD
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The unique constraint lets the token from a link identify exactly one action.
     */
    @Column(unique = true)
    private String token;

    @ManyToOne
    private User user;

    /**
     * Stored as the constant's name, so renaming ACTIVATE_ACCOUNT or RESET_PASSWORD breaks rows
     * already saved, while reordering them does not.
     */
    @Enumerated(EnumType.STRING)
    private Type type;

    private Date created;

    private boolean executed;

    public UserEmailAction() {
    }

    /**
     * Stamps created with the current time and leaves executed false, so callers mark the action
     * with setExecuted(true) once it has run.
     */
    public UserEmailAction(String token, User user, Type type) {
        this.token = token;
        this.user = user;
        this.type = type;
        this.created = new Date();
    }

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public Type getType() {
        return type;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }
}
