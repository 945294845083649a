/*
 * Process-wide event bus. Handlers join the list through register and leave through unregister,
 * and post hands each event to them in turn on the caller's thread. Binding a handler to a screen
 * only ties its end to that screen; it must still call tryToRegisterIfNot.
 */
package net.mirerex.sixs.event;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.app.lifecycle.IComponentContainer;

/**
 * 事件中心：把发出的事件交给所有已注册的事件处理者，在发出事件的线程中同步执行。
 */
public class EventCenter {

    private static final EventCenter sInstance = new EventCenter();

    private List<SimpleEventHandler> mHandlers = new ArrayList<SimpleEventHandler>();

    public static EventCenter getInstance() {
        return sInstance;
    }

    /**
     * 把事件处理者绑定到界面上，界面销毁时处理者随之注销
     *
     * @param container 界面（组件容器）
     * @param handler   事件处理者
     * @return 事件处理者，注册由调用者调用tryToRegisterIfNot完成
     */
    public static SimpleEventHandler bindContainerAndHandler(IComponentContainer container,
                                                             SimpleEventHandler handler) {
        container.addComponent(handler);
        return handler;
    }

    /**
     * 发出事件：每个处理者中参数类型与事件相符的onEvent方法被调用
     */
    public void post(Object event) {
        // The loop iterates a copy, so a handler that registers or unregisters during dispatch
        // does not disturb it; such changes apply from the next post.
        for (SimpleEventHandler handler : new ArrayList<SimpleEventHandler>(mHandlers)) {
            handler.handle(event);
        }
    }

    void register(SimpleEventHandler handler) {
        // Duplicates are skipped, so registering twice still delivers each event once.
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    void unregister(SimpleEventHandler handler) {
        mHandlers.remove(handler);
    }
}
