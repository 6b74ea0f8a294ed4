/*
 * Name and image of a home tile, which HomeActivity shows.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Category {
    private String name;
    private String image;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
