/*
 * A notice with a topic, a description and a date held as a long.
 */
package com.zenrilix.rahul.morningalarm.Model;

public class Notification {
    private String topic;
    private String desc;
    private long date;

    public Notification() {
    }

    public String getTopic() {
        return topic;
    }

    public String getDesc() {
        return desc;
    }

    public long getDate() {
        return date;
    }
}
