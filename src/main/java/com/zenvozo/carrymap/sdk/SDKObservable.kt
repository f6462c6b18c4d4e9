package com.zenvozo.carrymap.sdk

import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A value that can be watched. It is its own editor: accept sets the value and, unless told not
 * to, tells every subscribed observer the new and the previous value.
 */
class SDKObservable<T>(initialValue: T) : IObservable<T>, IObservable.IEditor<T>, Serializable {
    /**
     * Not kept when the owner is serialised: a restored observable starts without observers.
     */
    @Transient
    private var observerList: CopyOnWriteArrayList<IObserver<T>>? = null

    /**
     * Made on first use, so a deserialised observable, whose transient list is null, gets a fresh
     * empty list.
     */
    private val observers: CopyOnWriteArrayList<IObserver<T>>
        get() = observerList ?: CopyOnWriteArrayList<IObserver<T>>().also { observerList = it }

    /**
     * Volatile so a value set on one thread is seen by readers on others without a lock.
     */
    @Volatile
    private var value: T = initialValue

    override val editor: IObservable.IEditor<T>
        get() = this

    override val currentValue: T
        get() = value

    override fun accept(value: T, notify: Boolean) {
        // Read before the write so observers get the value that was replaced.
        val previous = this.value
        this.value = value
        if (notify) {
            // A copy-on-write list lets an observer subscribe or unsubscribe while it is being
            // notified without breaking this loop.
            observers.forEach { it.onNext(value, previous) }
        }
    }

    override fun subscribe(observer: IObserver<T>): IObservable.ISubscription {
        observers.add(observer)
        // Calling the subscription again removes nothing more.
        return IObservable.ISubscription { observers.remove(observer) }
    }
}

/**
 * Subscribes the observer and calls it at once with the current value.
 */
fun <T> subscribeAndCall(observable: IObservable<T>, observer: IObserver<T>): IObservable.ISubscription {
    // Subscribes before reading the value, so a change made in between still reaches the observer.
    val subscription = observable.subscribe(observer)
    val current = observable.currentValue
    // On this first call next and previous are the same value.
    observer.onNext(current, current)
    return subscription
}

/**
 * Java sees this and the two-argument function with the same parameters, so it needs its own JVM
 * name.
 */
@JvmName("subscribeAndCallExt")
fun <T> IObservable<T>.subscribeAndCall(observer: IObserver<T>): IObservable.ISubscription =
    subscribeAndCall(this, observer)
