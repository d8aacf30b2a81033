/*
 * Holds the path, display name, crop result and selection flag of one picked image, with identity
 * defined by path alone. Instances are mutable, and the path should not change while one is held
 * in a HashSet or used as a HashMap key, since hashCode follows it.
 */
package com.jallelor.modou.view;

import java.io.Serializable;

/**
 * One picked image: its file, and the clipped copy once it has been cropped. Two entities are
 * equal when they name the same file.
 */
public class ImageEntity implements Serializable {

    /**
     * Fixed so serialized instances keep matching this class when fields change compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;
    private String clippedPath;
    private boolean selected;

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

    public String getClippedPath() {
        return clippedPath;
    }

    public void setClippedPath(String clippedPath) {
        this.clippedPath = clippedPath;
    }

    /** The edited copy, which is the clipped one. */
    public String getEditPath() {
        return clippedPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageEntity)) return false;
        String other = ((ImageEntity) o).path;
        // Name, clippedPath and selected are ignored, so contains or remove on a list finds an
        // entry by path even when selection differs; two null paths are equal.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // 0 for a null path keeps hashCode consistent with equals.
        return path == null ? 0 : path.hashCode();
    }
}
