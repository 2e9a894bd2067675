/*
 * A lookup table from model codes to device picture addresses, iterated in listing order because
 * mapOf keeps insertion order.
 */
package device.info

/**
 * Device pictures by model key; a model containing a key, ignoring case, gets that picture.
 */
object ImageUrls {
    val urls: Map<String, String> = mapOf(
        "RMX2202" to "https://app-home.example/wearlevelinsight/devices/rmx2202.png",
        "RMX3301" to "https://app-home.example/wearlevelinsight/devices/rmx3301.png",
    )
}
