/*
 * Holds one picture folder's bucket id, name, cover picture path and picture count as plain fields
 * behind getters and setters. Nothing checks or derives the values.
 */
package com.prisario.photoeditor.entity;

/**
 * A folder of pictures: its name, cover picture path and picture count.
 */
public class Album {
    private int bucketId;
    private String name;
    private String image;
    private int count;

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
