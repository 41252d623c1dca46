/*
 * Holds one drawer menu entry as an image id paired with its label text; the constructor sets
 * both, and either can be replaced later through its own setter.
 */
package com.lanrimex.yeah100.entity;

public class DrawerMenu {
    private Integer imageId;
    private String textViewSt;

    public DrawerMenu(Integer imageId, String textViewSt) {
        this.imageId = imageId;
        this.textViewSt = textViewSt;
    }

    public void setTextViewSt(String textViewSt) {
        this.textViewSt = textViewSt;
    }

    public String getTextViewSt() {
        return textViewSt;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public Integer getImageId() {
        return imageId;
    }
}
