/*
 * Parses a VAST Companion XML element into an immutable companion ad. CompanionParser reads the
 * width and height attributes, derives an orientation, then walks the child elements into a
 * mutable Builder, which collects resources, the click-through URL and tracking URLs. Finally the
 * static or HTML resource is wrapped into a full HTML page, and the builder's values are copied
 * into VastCompanion. Bad dimensions or tracking entries come back as Result.Error values, while a
 * companion with no resource throws.
 */
package com.teltelin.internal

import org.w3c.dom.Node

data class VastCompanion(
    val content: String,
    val width: Int,
    val height: Int,
    val orientation: ScreenOrientation,
    val clickThrough: String?,
    val trackingEvents: Map<TrackingEvent, String>
){
    /**
     * Collects parsed values for one companion; orientation and size are fixed when it is created,
     * and the rest are filled in while child elements are read.
     */
    class Builder(
        val orientation: ScreenOrientation,
        val width: Int,
        val height: Int
    ) {

        var staticResource: String? = null
        var htmlResource: String? = null
        var clickThrough: String? = null
        /**
         * Keyed by event, so a repeated Tracking event keeps the URL read last.
         */
        val trackingEvents = mutableMapOf<TrackingEvent, String>()

        fun wrapStaticResource(resource: String): String {
            // The resource is used as a CSS background URL, centred, scaled to fit without
            // repeating, on a black page with no margin.
            return """<!DOCTYPE html><html><head><style>body {background: url('$resource') no-repeat fixed;background-size: contain;background-position: center;}</style></script></head><body style="background-color:black; margin:0; padding:0; font-size:0px; width: 100%; height:100%;"></div><body></html>"""
        }

        /**
         * Input containing a closing html tag in any case is taken as a complete page and returned
         * unchanged; a fragment such as an img tag is placed inside a minimal page body.
         */
        fun wrapHtml(htmlResource: String) = when {
            htmlResource.contains("</html>", ignoreCase = true) -> {
                htmlResource
            }
            else -> {
                "<!DOCTYPE html>" +
                    "<html>" +
                    "<head></head>" +
                    "<body>" +
                    htmlResource +
                    "</body>" +
                    "</html>"
            }
        }
    }

    internal object CompanionParser {
        fun parse(node: Node): Result<VastCompanion> {
            // A missing attribute or a non-integer value such as 100% both give null here, which
            // then ends in VastCompanionMissingDimensions.
            val widthAttribute = node.attributes.getNamedItem("width")?.nodeValue
            val width = widthAttribute?.toIntOrNull()
            val heightAttribute = node.attributes.getNamedItem("height")?.nodeValue
            val height = heightAttribute?.toIntOrNull()

            if (width == null || height == null) {
                return Result.Error.VastCompanionMissingDimensions(node.toString())
            }

            // Square and tall sizes count as portrait: 320x480 and 250x250 give Portrait, while
            // 300x250 gives Landscape.
            val orientation = when {
                height >= width -> ScreenOrientation.Portrait.instance
                else -> ScreenOrientation.Landscape.instance
            }

            val builder = Builder(orientation, width, height)

            for (i in 0 until node.childNodes.length) {
                val item = node.childNodes.item(i)
                // Children with any other name, including whitespace text nodes, match no branch
                // and are skipped.
                when (item.nodeName) {
                    "StaticResource" -> {
                        val staticChildNodes = item.childNodes
                        // A CDATA section is read even after whitespace; otherwise the first child.
                        // Throws if StaticResource has no child node.
                        val firstChild = (0 until staticChildNodes.length)
                                .firstOrNull { staticChildNodes.item(it).nodeType == Node.CDATA_SECTION_NODE }
                                ?.let { staticChildNodes.item(it) } ?: item.firstChild
                        builder.staticResource = firstChild.nodeValue
                    }
                    "HTMLResource" -> {
                        val htmlChildNodes = item.childNodes
                        // Only a CDATA section is read; plain text inside HTMLResource leaves
                        // htmlResource null.
                        val cDataSectionNode = (0 until htmlChildNodes.length)
                                .firstOrNull { htmlChildNodes.item(it).nodeType == Node.CDATA_SECTION_NODE }
                                ?.let { htmlChildNodes.item(it) }

                        if (cDataSectionNode != null) {
                            builder.htmlResource = cDataSectionNode.nodeValue
                        }
                    }
                    "TrackingEvents" -> {
                        for (j in 0 until item.childNodes.length) {
                            val trackingEvent = item.childNodes.item(j)
                            when (trackingEvent.nodeName) {
                                "Tracking" -> {
                                    // An event name the factory does not recognise aborts the
                                    // whole parse with VastEventParseError instead of skipping
                                    // that entry.
                                    val event = TrackingEvent.TrackingEventFactory.fromName(trackingEvent.attributes.getNamedItem("event").nodeValue, null)
                                        ?: return Result.Error.VastEventParseError(trackingEvent.attributes.getNamedItem("event").nodeValue)

                                    val childNodes = trackingEvent.childNodes
                                    val cDataSectionNode = (0 until childNodes.length)
                                            .firstOrNull { childNodes.item(it).nodeType == Node.CDATA_SECTION_NODE }
                                            ?.let { childNodes.item(it) }

                                    // The tracking URL is only taken from a CDATA section
                                    val url = cDataSectionNode?.nodeValue
                                    // A Tracking entry without a CDATA URL also aborts the parse;
                                    // the URL is trimmed of surrounding whitespace and newlines.
                                    builder.trackingEvents[event] = url?.trim() ?: return Result.Error.VastEventParseError(trackingEvent.attributes.getNamedItem("event").nodeValue)
                                }
                            }
                        }
                    }
                    "CompanionClickThrough" -> {
                        val clickChildNodes = item.childNodes
                        val cDataSectionNode = (0 until clickChildNodes.length)
                                .firstOrNull { clickChildNodes.item(it).nodeType == Node.CDATA_SECTION_NODE }
                                ?.let { clickChildNodes.item(it) }

                        // Only a CDATA section sets the click-through, so plain-text content
                        // leaves it null.
                        cDataSectionNode?.let {
                            builder.clickThrough = it.nodeValue
                        }
                    }
                }
            }

           // A static resource wins when both kinds are present, and a companion with neither
           // throws instead of returning an error result.
           val content: String = when {
               builder.staticResource != null -> builder.wrapStaticResource(builder.staticResource!!)
               builder.htmlResource != null -> builder.wrapHtml(builder.htmlResource!!)
                else -> throw IllegalArgumentException("Both staticResource and htmlResource are null")
           }

            return Result.Success(
                VastCompanion(
                    content,
                    builder.width,
                    builder.height,
                    builder.orientation,
                    builder.clickThrough,
                    builder.trackingEvents
                )
            )
        }
    }
}
