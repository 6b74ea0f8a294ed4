/*
 * Holds a delivery address as seven text fields, pincode and mobile number included, so leading
 * zeros are kept. It has a no-argument constructor and getters only.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Address {
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String houseNo;
    private String colonyOrArea;
    private String city;
    private String pincode;

    public Address() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public String getColonyOrArea() {
        return colonyOrArea;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }
}
