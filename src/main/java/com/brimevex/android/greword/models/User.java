/*
 * Plain holder for one user's record: a no-argument constructor plus a getter and setter per
 * field. The five-argument constructor leaves saved_wordlist null, and saved_wordlist.getLists
 * reads a null map as no lists at all. toString prints every field except saved_wordlist.
 */
package com.brimevex.android.greword.models;

import java.util.HashMap;

/**
 * The record at users/<uid>. saved_wordlist maps a list name to its words, each word to
 * "meaning||example", plus the list's "updation_date".
 */
public class User {
    private String user_id;
    private String email;
    /**
     * Boxed Long, so the field can be null, unlike the primitive is_verified.
     */
    private Long phone_number;
    private String user_name;
    private boolean is_verified;
    /**
     * This stays null until a setter or mapper fills it.
     */
    private HashMap<String, HashMap<String, String>> saved_wordlist;

    /**
     * Leaves every field at its default: null for the objects, false for is_verified.
     */
    public User() {
    }

    /**
     * saved_wordlist is left null here, so a freshly registered user starts with no lists.
     */
    public User(String user_id, String email, Long phone_number, String user_name, boolean is_verified) {
        this.user_id = user_id;
        this.email = email;
        this.phone_number = phone_number;
        this.user_name = user_name;
        this.is_verified = is_verified;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(Long phone_number) {
        this.phone_number = phone_number;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public boolean getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    /**
     * Returns the stored map itself, so a caller's change to it changes this user.
     */
    public HashMap<String, HashMap<String, String>> getsaved_wordlist() {
        return saved_wordlist;
    }

    public void setsaved_wordlist(HashMap<String, HashMap<String, String>> saved_wordlist) {
        this.saved_wordlist = saved_wordlist;
    }

    @Override
    public String toString() {
        // The result includes email and phone number.
        return "User{" +
                "user_id='" + user_id + '\'' +
                ", email='" + email + '\'' +
                ", phone_number=" + phone_number +
                ", user_name='" + user_name + '\'' +
                ", is_verified=" + is_verified +
                '}';
    }
}
