/*
 * Lazily created singleton that passes messages to Unity by reflection on
 * com.unity3d.player.UnityPlayer, so it needs no compile-time reference to that class. The
 * constructor looks up the class and its currentActivity field. SendUnityMessage and
 * GetUnityActivity repeat any lookup that failed, and SendUnityMessage caches UnitySendMessage
 * after its first lookup. Clear drops the instance so that the next getInstance redoes the
 * lookups.
 */
package com.ixrorix.google_login;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class UnityTools {

    String TAG = "UnityTools";

    private Class<?> unityClassType;
    private Activity unityActivity;
    /**
     * Handle for the static UnityPlayer.UnitySendMessage(String, String, String); it stays null
     * until the first send resolves it.
     */
    private Method sendMethod;

    // 单例模式
    private static UnityTools m_instance;

    /**
     * 单例模式，返回唯一实例
     *
     * @return UnityTools唯一实例
     */
    public static final UnityTools getInstance() {
        if (m_instance == null) {
            m_instance = new UnityTools();
        }
        return m_instance;
    }

    /**
     * 构造方法，初始化实例
     */
    private UnityTools() {
        Init();
    }

    /**
     * 通过反射获取UnityPlayer类及当前Activity
     */
    private void Init() {
        try {
            unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
            // get is called on the class object because currentActivity is static. Failures are
            // only logged, leaving the fields null for a later retry.
            unityActivity = (Activity) unityClassType.getDeclaredField("currentActivity").get(unityClassType);
        } catch (Exception e) {
            Log.e(TAG, "Init: ", e);
        }
    }

    /**
     * 发送unity Message
     *
     * @param gameObject     Object的名称
     * @param functionName   方法名，只调用Message所有者所有的方法
     * @param functionParams 方法参数
     */
    public void SendUnityMessage(String gameObject, String functionName, String functionParams) {
        if (unityClassType == null) {
            try {
                unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (Exception e) {
                Log.e(TAG, "SendUnityMessage: ", e);
            }
        }
        if (unityClassType == null) {
            Log.e(TAG, "SendUnityMessage: unityClassType == null");
            return;
        }
        // If the cached call throws, control falls through, and the method is looked up again and
        // invoked once more.
        if (sendMethod != null) {
            try {
                sendMethod.invoke(unityClassType, gameObject, functionName, functionParams);
                return;
            } catch (Exception e) {
                Log.e(TAG, "SendUnityMessage: ", e);
            }
        }
        try {
            sendMethod = this.unityClassType.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMethod.invoke(this.unityClassType, gameObject, functionName, functionParams);
        } catch (Exception e) {
            Log.e(TAG, "SendUnityMessage: ", e);
        }
    }

    /**
     * 获取Unity当前Activity，即Unity启动的Activity
     *
     * @return 返回当前Unity启动的Activity
     */
    public Activity GetUnityActivity() {
        // A new lookup happens only when no activity is stored; a stored one is returned even if
        // currentActivity has since changed.
        if (unityActivity == null) {
            try {

                unityClassType = Class.forName("com.unity3d.player.UnityPlayer");
                unityActivity = (Activity) unityClassType.getDeclaredField("currentActivity").get(unityClassType);

            } catch (Exception e) {
                Log.e(TAG, "GetUnityActivity: ", e);
                return null;
            }
        }
        return unityActivity;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        unityClassType = null;
        unityActivity = null;
    }

    /**
     * 释放单例
     */
    public void Clear() {
        // Only the static reference is cleared; the next getInstance builds a new object and runs
        // Init again.
        m_instance = null;
    }

}
