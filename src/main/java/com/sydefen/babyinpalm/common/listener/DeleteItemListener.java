/*
 * Callback interface with one no-argument delete() method for implementers.
 */
package com.sydefen.babyinpalm.common.listener;

public interface  DeleteItemListener {
    void delete();
}
