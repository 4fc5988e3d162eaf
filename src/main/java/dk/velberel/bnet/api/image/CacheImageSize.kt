package dk.velberel.bnet.api.image

/**
 * A representation of cache image sizes.
 *
 * @property value The represented size value
 */
enum class CacheImageSize constructor(val value: String) {
    /**
     * Sizes are kept as strings, for example "1024" for BIG.
     */
    SMALL("300"),
    MEDIUM("500"),
    BIG("1024"),
    FULL("4096")
}
