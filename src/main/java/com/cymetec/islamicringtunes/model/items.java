/*
 * Holds two int values, each set at construction and exposed through its own getter and setter.
 */
package com.cymetec.islamicringtunes.model;

public class items {

    private int textName, fileraw;

    public items(int textName, int fileRaw) {
        this.textName = textName;
        this.fileraw = fileRaw;
    }

    public int getTextname() {
        return textName;
    }

    public void setTextname(int textName) {
        this.textName = textName;
    }

    public int getFileraw() {
        return fileraw;
    }

    public void setFileraw(int fileraw) {
        this.fileraw = fileraw;
    }
}
