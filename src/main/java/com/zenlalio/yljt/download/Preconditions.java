/*
 * Argument check that rejects missing or empty values with an IllegalArgumentException.
 */
package com.zenlalio.yljt.download;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Preconditions {
    public static final String FLOW_FIELDS = "flowID,initiator,";

    @SuppressWarnings("unchecked")
    public static void requireNonEmpty(Object value, String valueFieldName) {
        String errorMessage = valueFieldName + " must be specified";
        if (null == value) {
            throw new IllegalArgumentException(errorMessage);
        }
        if (value instanceof String) {
            String stringValue = (String) value;
            if (0 == stringValue.trim().length()) {
                throw new IllegalArgumentException(errorMessage);
            }
        }
        if (value.getClass().isArray()) {
            if (0 == Array.getLength(value)) {
                throw new IllegalArgumentException(errorMessage);
            }
        }
        if (value instanceof Collection) {
            Collection<Object> c = (Collection<Object>) value;
            if (c.isEmpty()) {
                throw new IllegalArgumentException(errorMessage);
            }
        }

        if (value instanceof Map) {
            Map<Object, Object> m = (Map<Object, Object>) value;
            if (m.isEmpty()) {
                throw new IllegalArgumentException(errorMessage);
            }
        }

    }

}
