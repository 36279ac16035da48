/*
 * Plain mutable row model for a checkable list: CheckableItemAdapter shows value as the row text,
 * parses label as a swatch color, and writes checked back when the box toggles.
 */
package com.jaldeza.prestashopgenericapp.classes;

public class CheckableItem {

    private String label, value, color;
    private boolean checked;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public String getLabel() {
        return this.label;
    }
}
