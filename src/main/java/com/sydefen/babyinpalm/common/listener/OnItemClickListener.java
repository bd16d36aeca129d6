/*
 * Callback interface whose three methods each receive the touched View and its list position.
 */
package com.sydefen.babyinpalm.common.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view , int position);
    void onItemLongClick(View view , int position);
    void onSignClick(View view , int position);
}
