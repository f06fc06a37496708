/*
 * Immutable ad options built through a Builder; muted stays null unless muted() was called.
 */
package com.teltelin.builder

class AdOptions private constructor(val muted: Boolean?) {

    class Builder {
        private var muted: Boolean? = null

        fun muted(muted: Boolean) = apply {
            this.muted = muted
        }

        fun build(): AdOptions {

            return AdOptions(muted)
        }

    }
}
