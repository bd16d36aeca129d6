/*
 * Callback interface whose single method receives the int position of the clicked image.
 */
package com.sydefen.babyinpalm.record.listener;

public interface ImageClickListener {
    void imageClick(int position);
}
