// Stand-in for the host's API (not the real Atlassian code): only what this plug-in calls.
package com.atlassian.velocity.htmlsafe.introspection;

/**
 * A value handed to a velocity template together with its annotations.
 */
public class AnnotatedValue<T> {

    private final T value;

    public AnnotatedValue(T value) {
        this.value = value;
    }

    public T unbox() {
        return value;
    }
}
