package com.velrivel.android.consumer.helper.interfaces

import android.view.View

/** A tapped row of a list: its view, position and item. */
interface RecyclerOnItemClickListener {
    /**
     * any is the tapped item itself. The listener casts it to the type its list holds.
     */
    fun onClick(view: View, position: Int, any: Any)
}
