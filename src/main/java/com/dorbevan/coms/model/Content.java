/*
 * Wraps a single Mix as card content. Equality and hash depend only on that mix, and a null mix
 * equals only another null mix.
 */
package com.dorbevan.coms.model;

public class Content extends BaseModelObject {
    private static final long serialVersionUID = -127587143006711893L;

    public Mix mix;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Content content = (Content) o;

        if (mix != null ? !mix.equals(content.mix) : content.mix != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null mix hashes to 0; otherwise Mix's own hashCode is used, which keeps this
        // consistent with equals.
        return mix != null ? mix.hashCode() : 0;
    }
}
