package com.dorbebex.common.parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericParser {

    private GenericParser() {
    }

    /**
     * The class given as the first type argument of the nearest parameterized superclass, e.g.
     * HsUserInfo.class for {@code new HsResponseHandler<HsUserInfo>() {...}.getClass()}.
     * Object.class when there is none.
     */
    public static Class<?> getClassGeneric(Class<?> clazz) {
        // Walks up, so a subclass of the anonymous class still finds the argument.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                // Only the first type argument is used.
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                if (argument instanceof ParameterizedType) {
                    // A generic argument gives its raw class, e.g. List<String> gives List.class.
                    argument = ((ParameterizedType) argument).getRawType();
                }
                // A type variable or wildcard gives Object.class.
                return argument instanceof Class ? (Class<?>) argument : Object.class;
            }
        }
        return Object.class;
    }
}
