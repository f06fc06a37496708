/*
 * Function object returning whatever the VideoAdView's createMuteButton produces, typed as Any?.
 */
package com.teltelin.internal

class MuteButtonFactory(private val owner: VideoAdView) : () -> Any? {
    override fun invoke(): Any? {
        return owner.createMuteButton()
    }
}
