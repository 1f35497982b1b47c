package com.ixrovio.bean;

import java.util.List;

/**
 * One address-book contact: its id, name, phone numbers and e-mails.
 */
public class CursorPhone {
    private int id;
    private String name;
    private List<String> phone;
    private List<String> email;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }
}
