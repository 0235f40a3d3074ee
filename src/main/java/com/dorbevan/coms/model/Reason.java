package com.dorbevan.coms.model;

import java.io.Serializable;

/**
 * One reason attached to a card: a class name string, a template, and an arbitrary Serializable
 * payload. Equality and hash use all three fields, so payload comparison depends on the payload
 * type's own equals. If that type keeps Object's identity equality, two reasons only match when
 * they share the same payload instance.
 */
public class Reason extends BaseModelObject {
    private static final long serialVersionUID = -608570090561509072L;

    public String reason_class;
    public String template;
    public Serializable reasonObject;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a subclass instance is never equal to a plain Reason.
        if (o == null || getClass() != o.getClass()) return false;

        Reason reason = (Reason) o;

        if (reason_class != null ? !reason_class.equals(reason.reason_class) : reason.reason_class != null)
            return false;
        // A null payload matches only another null payload.
        if (reasonObject != null ? !reasonObject.equals(reason.reasonObject) : reason.reasonObject != null)
            return false;
        if (template != null ? !template.equals(reason.template) : reason.template != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals checks, using 31 as multiplier and 0 for each
        // null, so equal reasons always hash the same.
        int result = reason_class != null ? reason_class.hashCode() : 0;
        result = 31 * result + (template != null ? template.hashCode() : 0);
        result = 31 * result + (reasonObject != null ? reasonObject.hashCode() : 0);
        return result;
    }
}
