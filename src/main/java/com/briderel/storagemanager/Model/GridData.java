/*
 * Holds one grid entry as a file path, display name, type, label, and selected and scan flags, and
 * is Serializable so it can be passed whole. The three constructors fill different subsets of the
 * fields; any field a constructor does not set stays null or false until its setter is called.
 */
package com.briderel.storagemanager.Model;

import java.io.Serializable;

public class GridData implements Serializable {
    String path;
    String name;
    String type;
    String label;
    /**
     * Both flags default to false when a constructor does not set them.
     */
    boolean Selected, isScan;

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public GridData(String path, String name, String type, String label, boolean isSelected, boolean isScan) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.label= label;
        this.Selected = isSelected;
        this.isScan = isScan;
    }

    /**
     * Leaves name and type null and both flags false.
     */
    public GridData(String path, String label) {
        this.path = path;
        this.label= label;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves type null, so getType returns null for image and video items built this way.
     */
    public GridData(String path, String name, String label, boolean isSelected, boolean isScan) {
        this.path = path;
        this.name = name;
        this.label= label;
        this.Selected = isSelected;
        this.isScan = isScan;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
