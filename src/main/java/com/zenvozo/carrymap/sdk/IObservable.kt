/*
 * Observable value contract: read currentValue, subscribe observers, and push values through
 * editor, with notification optional.
 */
package com.zenvozo.carrymap.sdk

interface IObservable<T> {
    fun interface ISubscription {
        fun unsubscribe()
    }

    interface IEditor<T> {
        fun accept(value: T, notify: Boolean = true)
    }

    val editor: IEditor<T>

    val currentValue: T

    fun subscribe(observer: IObserver<T>): ISubscription
}
