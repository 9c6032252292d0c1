/*
 * Wraps a single process-wide Otto event bus for registering listeners and posting events.
 */
package com.BelvaTix.Event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class SoraEvent {
    /**
     * ThreadEnforcer.ANY lets register, unregister and post be called from any thread.
     */
    private static final Bus Bus = new Bus(ThreadEnforcer.ANY);

    // 注册监听对象
    public static void Register(Object Listener) {
        Bus.register(Listener);
    }

    // 注销监听对象
    public static void Unregister(Object Listener) {
        Bus.unregister(Listener);
    }

    // 事件发射接口
    public static void Post(Object Event) {
        Bus.post(Event);
    }
}
