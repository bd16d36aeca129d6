/*
 * Callback interface with one no-argument popUp() method for implementers.
 */
package com.sydefen.babyinpalm.common.listener;

public interface PopUpListener {
    void popUp();
}
