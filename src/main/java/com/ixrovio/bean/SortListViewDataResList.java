package com.ixrovio.bean;

/**
 * One city of comm.list_car_area, filled by hand from Data.result{letter: [{id, city}]}.
 */
public class SortListViewDataResList {
    private String id;
    private String city;
    private String letter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
