/*
 * UserBase extended with first and last name, email and a hideFromLists flag.
 */
package com.dorbevan.model.v3;

public class Friend extends UserBase {
    private static final long serialVersionUID = 4699651369750199293L;

    public String first_name;
    public String last_name;
    public String email;

    public boolean hideFromLists;
}
