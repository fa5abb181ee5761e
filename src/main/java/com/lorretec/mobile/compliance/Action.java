/*
 * Single-method callback that runs an action with no arguments.
 */
package com.lorretec.mobile.compliance;

public interface Action {
    void execute();
}
