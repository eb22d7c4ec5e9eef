/*
 * Mutable holder for one template's id and its name, details, source and preview strings. It is
 * filled through setters and read through getters, and the id is 0 and the strings null until set.
 */
package com.prisario.photoeditor.myview.template.entity;

public class TemplateItem {

    private int id;
    private String name;
    private String details;
    private String source;
    private String preview;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public String getSource() {
        return source;
    }

    public String getPreview() {
        return preview;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
