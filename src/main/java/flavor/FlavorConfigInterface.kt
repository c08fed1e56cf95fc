/*
 * Lets callers ask whether the build is a given flavour; the shared impl passes every query
 * unchanged to ak.im.flavor.isFlavor.
 */
package flavor

/**
 * The build flavour's configuration as the push code asks it; impl answers from the app's flavour
 * settings (ak.im.flavor).
 */
interface FlavorConfigInterface {
    fun isFlavor(flavorName: String): Boolean

    companion object {
        @JvmField
        val impl: FlavorConfigInterface = object : FlavorConfigInterface {
            override fun isFlavor(flavorName: String): Boolean = ak.im.flavor.isFlavor(flavorName)
        }
    }
}
