package com.brimevex.android.greword.models;

/**
 * A row of the cache log: an internal file's key and when it was last used, in seconds.
 */
public class Resource {
    private String r_key;
    private long access_timestamp;

    public Resource() {
    }

    public Resource(String r_key, long access_timestamp) {
        this.r_key = r_key;
        this.access_timestamp = access_timestamp;
    }

    public String getR_key() {
        return r_key;
    }

    public void setR_key(String r_key) {
        this.r_key = r_key;
    }

    public long getAccess_timestamp() {
        return access_timestamp;
    }

    public void setAccess_timestamp(long access_timestamp) {
        this.access_timestamp = access_timestamp;
    }
}
