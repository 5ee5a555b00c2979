/*
 * Exactly one instance, created eagerly with the class. @JvmStatic lets Java callers reach
 * getInstance statically.
 */
package config

/** The app's one configuration, shared by its screens. */
class AppConfig private constructor() {
    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance
    }
}
