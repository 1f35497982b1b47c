package com.ixrovio.bean;

/**
 * One brand of car.car_brand, filled by hand from Data{first_letter: [{brand_id, brand_name, brand_logo}]}.
 */
public class PrivateCarKuBean {
    private String first_letter;
    private String brand_id;
    private String brand_name;
    private String brand_logo;

    public String getFirst_letter() {
        return first_letter;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public void setBrand_logo(String brand_logo) {
        this.brand_logo = brand_logo;
    }
}
