/*
 * Base bean for user views. The copy constructor takes identity, e-mail, external id and picture
 * id from a domain User, or setters let a request body fill it instead. It is a concrete class,
 * usable on its own or as a superclass.
 */
package com.welvaren.model.idm;

import com.welvaren.domain.idm.User;
import com.welvaren.model.common.AbstractRepresentation;

/**
 * What every form of a user carries: who they are and their picture.
 */
public class AbstractUserRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String firstName;
    protected String lastName;
    protected String email;
    protected String externalId;
    /**
     * The picture is referred to by id only; no image data is held.
     */
    protected Long pictureId;

    public AbstractUserRepresentation() {
    }

    /**
     * Takes only these six values from the user; a null user throws NullPointerException.
     */
    public AbstractUserRepresentation(User user) {
        this.id = user.getId();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.email = user.getEmail();
        this.externalId = user.getExternalId();
        this.pictureId = user.getPictureId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Long getPictureId() {
        return pictureId;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
    }
}
