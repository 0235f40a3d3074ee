package com.dorbevan.coms.model;

/**
 * Signup result with the created user, a validation error string and a created flag.
 */
public class SignupResponse extends APIResponseObject {
    private static final long serialVersionUID = -2838743364593942863L;
    public User user;
    public String validation_errors;
    public boolean user_created;
}
