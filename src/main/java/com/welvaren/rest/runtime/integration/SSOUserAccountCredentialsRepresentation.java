package com.welvaren.rest.runtime.integration;

import com.welvaren.rest.runtime.integration.dto.BoxUserAccountCredentialsRepresentation;

/**
 * The current user's account on a repository that is signed in to through SSO, and where to
 * authorise one: an SSO account is stated as a Box account is, with the repository it is for.
 */
public class SSOUserAccountCredentialsRepresentation extends BoxUserAccountCredentialsRepresentation {

    protected String name;
    /**
     * Says which SSO repository this account is for, since the inherited Box fields do not.
     */
    protected Long repositoryId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(Long repositoryId) {
        this.repositoryId = repositoryId;
    }
}
