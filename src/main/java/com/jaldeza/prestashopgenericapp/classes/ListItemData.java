/*
 * Holds one list or form entry as eighteen fields: text such as name, type, key, label, hint,
 * value and caption, plus icon, group, tag, format and the ints sortOrder, maxLength and position.
 * Every field is filled by the single constructor and read through a getter. Twelve fields also
 * have setters that store the value with no checks, so null is accepted. format, position,
 * maxLength, sortOrder, subtitle and summary have no setter and keep their constructed values.
 */
package com.jaldeza.prestashopgenericapp.classes;

public class ListItemData {
    private String format;
    private String tag;
    private String name;
    private String type;
    private String key;
    private String label;
    private String placeholder;
    private String hint;
    private String value;
    private String caption;
    private String description;
    private String group;
    private String icon;
    private String subtitle;
    private String summary;
    private int sortOrder;
    private int maxLength;
    private int position;

    /**
     * All eighteen arguments are positional, and their order differs from the field order: the
     * three ints come 13th, 16th and 18th, and format is 17th. Swapping two String arguments still
     * compiles, so check the order at each call.
     */
    public ListItemData(String name, String type, String key, String label,
                        String placeholder, String hint, String value, String caption, String description
    ,String tag, String group, String icon, int sort_order, String subtitle, String summary, int maxLength, String format
    , int position) {
        // The first eleven values go through their setters, which only assign, so the result is
        // the same as direct assignment.
        setName(name);
        setType(type);
        setKey(key);
        setLabel(label);
        setPlaceholder(placeholder);
        setHint(hint);
        setValue(value);
        setCaption(caption);
        setDescription(description);
        setTag(tag);
        setGroup(group);
        // From icon onward, fields are assigned directly; icon still has a setter, while the other
        // six do not.
        this.icon = icon;
        this.sortOrder = sort_order;
        this.subtitle = subtitle;
        this.summary = summary;
        this.maxLength = maxLength;
        this.format = format;
        this.position = position;
    }

    public String getFormat() {
        return format;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getValue() {
        return value;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getIcon() {
        return icon;
    }
}
