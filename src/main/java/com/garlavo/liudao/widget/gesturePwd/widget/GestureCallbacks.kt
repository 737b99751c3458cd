/*
 * Both callback sets share one nested interface whose methods all have empty default bodies, so an
 * implementer overrides only the events of the mode it uses.
 */
package com.garlavo.liudao.widget.gesturePwd.widget

/**
 * Callbacks of [GestureLockView]. Creating a pattern reports start, the drawn code and end;
 * verifying one reports each input, then a match (onComplete) or a mismatch (onError).
 */
interface GestureCallbacks {
    interface GestureCallback {
        fun onGestureStart() {}
        fun onGestureComplete(inputCode: String) {}
        fun onGestureEnd() {}
        fun onInput(inputCode: String) {}
        fun onComplete() {}
        fun onError() {}
    }
}
