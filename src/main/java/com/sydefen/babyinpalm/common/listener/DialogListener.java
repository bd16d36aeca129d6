/*
 * Callback interface that hands a single boolean result back to its implementer.
 */
package com.sydefen.babyinpalm.common.listener;

public interface DialogListener {
    void getResultBoolean(boolean res);
}
