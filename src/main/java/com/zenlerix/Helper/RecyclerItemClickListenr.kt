/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. A GestureDetector
 * built in the constructor decides what kind of gesture is happening. onInterceptTouchEvent
 * reports a click when the detector sees a single tap. The detector's long-press callback reports
 * long clicks itself. Both look up the child under the touch point and pass its adapter position.
 */
package com.zenlerix.Helper

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListenr(context: Context, recyclerView: RecyclerView, private val mListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val mGestureDetector: GestureDetector


    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener(){
            // Returning true makes the detector's onTouchEvent return true for the tap, which is
            // what triggers onItemClick.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                val childView = recyclerView.findChildViewUnder(e.x, e.y)
                if (childView != null && mListener != null){
                    // The position can be RecyclerView.NO_POSITION when the child has no bound
                    // adapter item.
                    mListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView))
                }
            }
        })
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}


    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        // A click is reported only when the gesture detector recognises a single tap
        val childView = view.findChildViewUnder(e.x, e.y)
        // Because the conditions short-circuit, the detector only receives events over a child
        // while a listener exists.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)){
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        // Returning false never claims the gesture, so scrolling and child touch handling carry
        // on.
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}
}
