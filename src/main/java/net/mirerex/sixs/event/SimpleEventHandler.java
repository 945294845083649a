/*
 * Base for event receivers. handle looks up a public onEvent method whose single parameter accepts
 * the event and invokes it. The end of the owning screen removes the handler from the event
 * center.
 */
package net.mirerex.sixs.event;

import java.lang.reflect.Method;

import in.srain.cube.app.lifecycle.LifeCycleComponent;

/**
 * 事件处理者：子类声明public的onEvent(T)方法，发出的事件交给参数类型与它相符的那个方法。
 * 它是所在界面的一个生命周期组件，界面销毁时从事件中心注销。
 */
public class SimpleEventHandler implements LifeCycleComponent {

    /**
     * 尚未注册时注册到事件中心
     */
    public void tryToRegisterIfNot() {
        EventCenter.getInstance().register(this);
    }

    /**
     * 调用参数类型与事件相符的onEvent方法，没有相符的方法时忽略该事件
     */
    void handle(Object event) {
        for (Method method : getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // getMethods lists public methods, inherited ones included, in no fixed order. With
            // overloads such as onEvent(Object) and onEvent(String), which one runs is not fixed.
            if ("onEvent".equals(method.getName()) && types.length == 1 && types[0].isInstance(event)) {
                try {
                    // 匿名子类不是public的，反射调用前需要放开访问检查
                    method.setAccessible(true);
                    method.invoke(this, event);
                } catch (Exception e) {
                    // Failures in onEvent leave here as unchecked exceptions and escape post, so
                    // later handlers miss that event.
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    @Override
    public void onBecomesPartiallyInvisible() {
    }

    @Override
    public void onBecomesVisible() {
    }

    @Override
    public void onBecomesTotallyInvisible() {
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {
    }

    /**
     * 界面销毁时注销
     */
    @Override
    public void onDestroy() {
        EventCenter.getInstance().unregister(this);
    }
}
