// Stand-in for the ad SDK's obfuscated dispatcher holder (not the real SDK, not part of kotlinx-coroutines).
package kotlinx.coroutines

object r {
    fun b(): CoroutineDispatcher = Dispatchers.IO

    fun c(): MainDispatchers = MainDispatchers

    object MainDispatchers {
        fun A(): MainCoroutineDispatcher = Dispatchers.Main.immediate
    }
}
