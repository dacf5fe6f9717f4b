package com.quavetro.quavetro.v2.net

/**
 * With id "42" and type "png", the default scale gives <base>/api/v3/message/42/png?scale=1.0.
 */
object LayerUrls {

    /**
     * @param scale defaults to 1.0
     */
    fun buildLayerUrl(id: String, layerType: String, scale: Float = 1.0F): String {
        // The scale is appended as-is, the other parts go through the format
        return String.format(
            "%s/%s/%s/%s/%s?scale=$scale",
            ServerUrls.apiBaseUrl(),
            "api/v3",
            "message",
            id,
            layerType
        )
    }
}
