/*
 * One-method contract that receives any target object for parameter binding.
 */
package com.renvafen.router;

public interface ParamBinder {
    void bindParam(Object target);
}
