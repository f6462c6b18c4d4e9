/*
 * Runs submitted blocks one at a time on one background thread and keeps only the newest pending
 * block. execute stores the block in a shared slot under a fair lock and starts a worker loop if
 * none is active. That loop empties the slot until nothing is left, so blocks submitted while
 * another runs replace each other and only the last one runs.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.geometry_info_callout.utils

import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

/**
 * 只执行最后提交任务的执行器
 */
class DEOnlyLastTaskExecutor {
    private class Task(val block: () -> Unit)

    /**
     * True from the moment a worker loop is queued until it finds the slot empty; it is only
     * touched with _mutex held, so at most one loop is active.
     */
    private var _isRunning = false
    private var _todo: Task? = null
    private val _executorService = Executors.newSingleThreadExecutor()
    private val _mutex = ReentrantLock(true)

    fun execute(block: () -> Unit) {
        _mutex.lock()
        // Replaces any block that has not started yet: submitting A, B and C while an earlier
        // block runs leaves only C to run next.
        _todo = Task(block)
        if (!_isRunning) {
            _isRunning = true
            _executorService.execute {
                _mutex.lock()
                while (true) {
                    val todo = _todo
                    if (todo == null) {
                        _isRunning = false
                        break
                    }
                    _todo = null
                    _mutex.unlock()
                    try {
                        todo.block()
                    } catch (e: Throwable) {
                        // Resetting the flag lets the next execute start a fresh loop after a
                        // failure; rethrowing then ends this worker run.
                        _mutex.lock()
                        _isRunning = false
                        _mutex.unlock()
                        throw e
                    }
                    _mutex.lock()
                }
                _mutex.unlock()
            }
        }
        _mutex.unlock()
    }
}
