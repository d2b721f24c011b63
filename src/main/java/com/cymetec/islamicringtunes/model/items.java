package com.cymetec.islamicringtunes.model;

public class items {

    private int file_name, fileraw;

    public items(int file_name, int fileRaw) {
        this.file_name = file_name;
        this.fileraw = fileRaw;
    }

    /**
     * getTextname and setTextname read and write the file_name field.
     */
    public int getTextname() {
        return file_name;
    }

    public void setTextname(int file_name) {
        this.file_name = file_name;
    }

    public int getFileraw() {
        return fileraw;
    }

    public void setFileraw(int fileraw) {
        this.fileraw = fileraw;
    }
}
