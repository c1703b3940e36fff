/*
 * Base for repositories, giving them one way to queue database work in the background.
 */
package dssl.client.data

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Database writes run off the calling thread, one after another in the order given (a single
 * thread), so a later task sees what an earlier one wrote. Errors are logged.
 */
abstract class BaseRepository {

    protected fun runDbTask(task: () -> Unit) {
        // The subscription is not kept, so a caller can neither wait for the task nor cancel it.
        // The error consumer keeps failures from reaching RxJava's global error handler.
        Completable.fromAction(task)
            .subscribeOn(Schedulers.single())
            .subscribe({}, { Timber.e(it) })
    }
}
