/*
 * Item holder that adds nothing to CommonDataViewHolder; it only passes the view up.
 */
package com.sydefen.babyinpalm.common.component.viewholder;

import android.view.View;

public class NOViewHolder extends CommonDataViewHolder {

    public NOViewHolder(View itemView) {
        super(itemView);
    }

}
