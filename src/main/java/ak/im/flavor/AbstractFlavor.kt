/*
 * @JvmStatic lets Java call AbstractFlavor.isFlavor directly; every call is handed to impl
 * unchanged.
 */
package ak.im.flavor

/**
 * The build's flavor, as the shared FlavorConfig instance of FlavorConfigKt answers it.
 */
object AbstractFlavor {
    @JvmStatic
    fun isFlavor(flavorName: String): Boolean = impl.isFlavor(flavorName)
}
