/*
 * Defines the ad playback and interaction events, each tagged with the name it is matched by, plus
 * a factory that turns a name back into an event. Plain events are singletons with no payload;
 * only the error case carries data, turned into a string from its map. Because the factory's
 * branches compare against each event's name, every new event needs a branch there too.
 */
package com.teltelin.internal

sealed class TrackingEvent(val name: String, val payload: String? = null) {
    data object CreativeView : TrackingEvent("creativeView")

    data object Mute: TrackingEvent("mute")
    data object UnMute: TrackingEvent("unmute")
    data object Pause: TrackingEvent("pause")
    data object Resume: TrackingEvent("resume")
    data object Rewind: TrackingEvent("rewind")
    data object Skip: TrackingEvent("skip")
    data object AdExpand : TrackingEvent("adExpand")
    data object AdCollapse : TrackingEvent("adCollapse")

    data object NotUsed: TrackingEvent("notUsed")
    data object Loaded: TrackingEvent("loaded")
    data object Start: TrackingEvent("start")
    data object FirstQuartile: TrackingEvent("firstQuartile")
    data object Midpoint: TrackingEvent("midpoint")
    data object ThirdQuartile: TrackingEvent("thirdQuartile")
    data object Complete: TrackingEvent("complete")
    data object CloseLinear: TrackingEvent("closeLinear")
    data object Close: TrackingEvent("close")
    data object Ready: TrackingEvent("ready")
    data object Click : TrackingEvent("click")

    /**
     * The payload is payloadMap.toString(), so a null map gives the text "null" rather than a null
     * payload; equality compares the map's contents.
     */
    data class Error(val payloadMap: Map<String, String>?) : TrackingEvent("error", payloadMap.toString())

    object TrackingEventFactory {
        /**
         * Matching is exact and case-sensitive. The map is only used for "error", which builds a
         * new Error on each call, and any unknown name returns null.
         */
        fun fromName(name: String, map: Map<String, String>?) = when (name) {
            CreativeView.name -> CreativeView

            Mute.name -> Mute
            UnMute.name -> UnMute
            Pause.name -> Pause
            Resume.name -> Resume
            Rewind.name -> Rewind
            Skip.name -> Skip
            AdExpand.name -> AdExpand
            AdCollapse.name -> AdCollapse

            NotUsed.name -> NotUsed
            Loaded.name -> Loaded
            Start.name -> Start
            FirstQuartile.name -> FirstQuartile
            Midpoint.name -> Midpoint
            ThirdQuartile.name -> ThirdQuartile
            Complete.name -> Complete
            CloseLinear.name -> CloseLinear
            Close.name -> Close
            Ready.name -> Ready
            Click.name -> Click
            "error" -> Error(map)
            else -> null
        }
    }
}
