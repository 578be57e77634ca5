/*
 * Holds the email and password for sign-in, each set through its setter. A field that is never set
 * stays null and is passed on that way.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

/**
 * Sign-in credentials for work 2 (authentication).
 */
public class AuthenticationRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String email;
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
