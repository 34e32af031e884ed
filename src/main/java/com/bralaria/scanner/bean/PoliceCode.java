/*
 * Maps an XML element with id, label and type attributes through the Simple XML annotations. It
 * gives null-safe value equality and hashing over those three strings.
 */
package com.bralaria.scanner.bean;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PoliceCode {
    @Attribute(name = "id")
    private String id;
    @Attribute(name = "label")
    private String label;
    @Attribute(name = "type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoliceCode)) return false;

        PoliceCode that = (PoliceCode) o;

        // Each pair of fields matches when both are null or equal by String.equals; one null and
        // one set is unequal.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, and the three hashes chain with multiplier 31 in id, label,
        // type order, which covers the same fields equals compares.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PoliceCode{");
        sb.append("id='").append(id).append('\'');
        sb.append(", label='").append(label).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
