/*
 * Base screen that is also a component container. Every component added through addComponent, such
 * as an event handler, hears about each visibility change and about the screen's end. Each
 * lifecycle callback first runs the platform step and then forwards to the shared manager.
 */
package net.mirerex.sixs.activity;

import android.app.Activity;

import in.srain.cube.app.lifecycle.IComponentContainer;
import in.srain.cube.app.lifecycle.LifeCycleComponent;
import in.srain.cube.app.lifecycle.LifeCycleComponentManager;

/**
 * 所有界面的基类。它也是组件容器：绑定到界面上的组件（例如事件处理者）随界面的生命周期变化，
 * 界面销毁时一起销毁。
 */
public class BaseActivity extends Activity implements IComponentContainer {

    private LifeCycleComponentManager mComponentContainer = new LifeCycleComponentManager();

    @Override
    public void addComponent(LifeCycleComponent component) {
        mComponentContainer.addComponent(component);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mComponentContainer.onBecomesVisibleFromTotallyInvisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mComponentContainer.onBecomesPartiallyInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after the first onStart, so components get this signal when the
        // screen first shows.
        mComponentContainer.onBecomesVisibleFromPartiallyInvisible();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mComponentContainer.onBecomesTotallyInvisible();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mComponentContainer.onDestroy();
    }
}
