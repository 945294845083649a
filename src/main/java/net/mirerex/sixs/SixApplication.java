/*
 * Application subclass that stores itself in a static field when the process starts and
 * initialises LocalDisplay, so getApplication hands any class the single app instance.
 */
package net.mirerex.sixs;

import android.app.Application;

import in.srain.cube.util.LocalDisplay;

/**
 * 6s店的Application类，接管启动信息和全局变量的初始化
 */
public class SixApplication extends Application {

    //创建一个类做成员变量
    private static SixApplication mBaseApplication;

    @Override
    public void onCreate() {
        super.onCreate();

        mBaseApplication = this;
        //初始化屏幕信息，LocalDisplay.dp2px 要用
        LocalDisplay.init(this);

    }

    /**
     * 提供全局的单例的返回BaseApplication的对象（为了方便其他类创建BaseApplication对象）
     *
     * @return
     */
    public static SixApplication getApplication() {
        // Returns null if called before onCreate has run, since the static field starts unset.
        return mBaseApplication;
    }
}
