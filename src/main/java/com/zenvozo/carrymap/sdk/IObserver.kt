package com.zenvozo.carrymap.sdk

/**
 * Receives the new value of an [IObservable] together with the value it replaced.
 */
fun interface IObserver<T> {
    /**
     * From subscribeAndCall the first call passes the current value as both next and previous.
     */
    fun onNext(next: T, previous: T)
}
