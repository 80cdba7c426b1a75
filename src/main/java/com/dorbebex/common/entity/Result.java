package com.dorbebex.common.entity;

import com.dorbebex.common.parser.JsonParser;

/**
 * Base of the results handed to callbacks: a code, a message and whether it succeeded.
 */
public class Result implements Cloneable {

    private String code;
    private String message;
    /**
     * False until success(true) is called.
     */
    private boolean success;

    public boolean success() {
        return success;
    }

    /**
     * Setter overloads the getter's name; the parameter tells them apart.
     */
    public void success(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Shallow copy of the same class.
     */
    @Override
    public Object clone() {
        try {
            // Result is Cloneable, so this never throws; list fields of subclasses are shared with
            // the copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The JSON of all fields, subclass fields included, by field name.
     */
    @Override
    public String toString() {
        return JsonParser.toJsonString(this);
    }
}
