/*
 * Collects a team member's form fields through setters, and each field stays null until it is set.
 * toUser copies seven of them into a fresh User and leaves memberId and ownerMemberId out, so
 * those two travel only with this object.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import com.velteza.routeoptimizer.data.User;

/**
 * A team member's form data, sent to add (work 53) or edit (work 54) a sub-user.
 */
public class AddEditSubUserRequestData implements AbstractRequestData {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String password;
    /**
     * Kept as a String rather than a boolean, and toUser hands it to the User unchanged.
     */
    private String readOnlyUser;
    /**
     * toUser stores this value as the User's member type.
     */
    private String userRole;
    /**
     * Neither this nor ownerMemberId reaches the User that toUser builds.
     */
    private String memberId;
    private String ownerMemberId;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReadOnlyUser() {
        return readOnlyUser;
    }

    public void setReadOnlyUser(String readOnlyUser) {
        this.readOnlyUser = readOnlyUser;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOwnerMemberId() {
        return ownerMemberId;
    }

    public void setOwnerMemberId(String ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }

    /**
     * The form's data as a User, for comparing with the member being edited.
     */
    public User toUser() {
        // Each call builds a new User from the current field values, so setters called later do
        // not change a User already returned.
        User user = new User();
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmail(email);
        user.setPhoneNumber(phone);
        user.setPassword(password);
        user.setReadOnlyUser(readOnlyUser);
        user.setMemberType(userRole);
        return user;
    }
}
