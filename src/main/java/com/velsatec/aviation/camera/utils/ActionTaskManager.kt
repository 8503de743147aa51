/*
 * Runs an action on a new thread, sleeping between runs until interrupted, which stopTask does
 * only for live threads.
 */
package com.velsatec.aviation.camera.utils

fun doActionPeriodically(action: () -> Unit, every: Long = 5000) = Thread {
    for (i in 0..Long.MAX_VALUE) {
        action()
        try {
            Thread.sleep(every)
        } catch (e: InterruptedException) {
            break
        }
    }
}.apply { start() }

fun stopTask(task: Thread?) {
    if (task != null && task.isAlive) {
        task.interrupt()
    }
}
