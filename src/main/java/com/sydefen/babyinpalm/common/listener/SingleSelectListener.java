/*
 * Callback interface that hands one selected image path string back to its implementer.
 */
package com.sydefen.babyinpalm.common.listener;

public interface SingleSelectListener {
    void getImagePath(String imagePath);
}
