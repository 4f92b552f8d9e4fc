/*
 * Adapts work with no result to UseCase by awaiting runAsync, then returning the constant 8.
 */
package app.core.usecase

abstract class CompletableUseCase : UseCase<Int>() {

    override suspend fun getResult(): Int {
        runAsync()
        return 8
    }

    abstract suspend fun runAsync()
}
