/*
 * Callback interface whose two methods both receive the isYYBUpdate flag, one also a View.
 */
package com.sydefen.babyinpalm.common.listener;

import android.view.View;

public interface UpdateListener {
     void isYYBUpdate(View v,boolean isYYBUpdate);
     void CancelUpdate(boolean isYYBUpdate);
}
