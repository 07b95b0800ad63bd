/*
 * OBJECT is whatever receives the result, and DATA is the value carried from task() to action(); a
 * null return from task() reaches action() as null.
 */
package com.sydato.android.thread;

/**
 * Work for Tasks.executeTask: task() runs off the main thread, then action() gets its result on
 * the main thread together with the object the task was started for.
 */
public interface Task<OBJECT, DATA> {

    DATA task();

    void action(OBJECT instance, DATA data);
}
