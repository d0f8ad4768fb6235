/*
 * Stand-in for the SuperListview list library, which no registry serves: a plain ListView, since
 * the app only declares a field of this type.
 */
package com.raltaren.superlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SuperListview extends ListView {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
