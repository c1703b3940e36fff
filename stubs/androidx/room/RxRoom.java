/*
 * Builds Room's Rx streams for DAO code: a Flowable that reruns its query on subscription and on
 * each change to the named tables on Room's executor, and a plain Single of one call.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * Stands in for room-rxjava2's RxRoom (that artifact is not served). Only the two calls the DAO
 * implementations make.
 */
public final class RxRoom {
	private RxRoom() {
	}

	/**
	 * Runs the query on subscription, then again each time the invalidation tracker reports a
	 * change in one of the tables. A query that yields null emits nothing.
	 */
	public static <T> Flowable<T> createFlowable(final RoomDatabase database, final boolean inTransaction,
			final String[] tableNames, final Callable<T> callable) {
		final Executor executor = inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
		final Scheduler scheduler = Schedulers.from(executor);
		final Maybe<T> query = Maybe.fromCallable(callable);
		final Flowable<Object> changes = Flowable.create(emitter -> {
			final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
				@Override
				public void onInvalidated(Set<String> tables) {
					emitter.onNext(tables);
				}
			};
			database.getInvalidationTracker().addObserver(observer);
			emitter.setDisposable(Disposables.fromAction(
					() -> database.getInvalidationTracker().removeObserver(observer)));
			emitter.onNext(tableNames);
		}, BackpressureStrategy.LATEST);
		return changes.subscribeOn(scheduler)
				.unsubscribeOn(scheduler)
				.observeOn(scheduler)
				.flatMapMaybe(change -> query);
	}

	/** Runs the query on each subscription and emits its result. */
	public static <T> Single<T> createSingle(final Callable<T> callable) {
		return Single.fromCallable(callable);
	}
}
