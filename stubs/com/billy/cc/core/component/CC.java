// Stand-in for the CC component bus (com.billy.cc.core.component), which no registry serves here.
// Components register by name; a call finds its component, runs onCall (on the main thread when the component
// asks for it through IMainThread) and hands on the result that the component sends, at once or later by call id.
package com.billy.cc.core.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final Map<String, CC> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final long SYNC_TIMEOUT_MS = 2000;

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;
    private final String callId = "cc-" + IDS.incrementAndGet();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile CCResult result;
    private IComponentCallback callback;
    private boolean callbackOnMainThread;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = builder.params;
    }

    /** Registers a component under its name; the app's start calls this for each component it holds. */
    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    /** Sends the result of the call with this id; the first result sent is the one that counts. */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = PENDING.remove(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Context getContext() {
        return context;
    }

    public String getCallId() {
        return callId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    public <T> T getParamItemWithNoKey() {
        return getParamItem(CCResult.KEY_NO_KEY);
    }

    /** Calls the component and waits for its result (an error when none comes in time). */
    public CCResult call() {
        dispatch();
        try {
            if (!done.await(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                sendCCResult(callId, CCResult.error(CCResult.CODE_TIMEOUT, "timeout"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            sendCCResult(callId, CCResult.error(CCResult.CODE_TIMEOUT, "interrupted"));
        }
        return result;
    }

    /** Calls the component off the caller's thread; the callback runs where the result is sent. */
    public String callAsync(IComponentCallback callback) {
        return callAsync(callback, false);
    }

    /** Calls the component off the caller's thread; the callback runs on the main thread. */
    public String callAsyncCallbackOnMainThread(IComponentCallback callback) {
        return callAsync(callback, true);
    }

    private String callAsync(IComponentCallback callback, boolean onMainThread) {
        this.callback = callback;
        this.callbackOnMainThread = onMainThread;
        POOL.execute(this::dispatch);
        return callId;
    }

    private void dispatch() {
        PENDING.put(callId, this);
        IComponent component = COMPONENTS.get(componentName);
        if (component == null) {
            sendCCResult(callId, CCResult.error(CCResult.CODE_NO_COMPONENT, "no component named " + componentName));
            return;
        }
        boolean onMain = component instanceof IMainThread
                && Boolean.TRUE.equals(((IMainThread) component).shouldActionRunOnMainThread(actionName, this));
        if (onMain && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> runOnCall(component));
        } else {
            runOnCall(component);
        }
    }

    private void runOnCall(IComponent component) {
        boolean later;
        try {
            later = component.onCall(this);
        } catch (RuntimeException e) {
            sendCCResult(callId, CCResult.error(String.valueOf(e)));
            return;
        }
        if (!later && result == null) {
            sendCCResult(callId, CCResult.error(componentName + " sent no result for " + actionName));
        }
    }

    private void finish(CCResult ccResult) {
        result = ccResult;
        done.countDown();
        IComponentCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (callbackOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onResult(this, ccResult));
        } else {
            cb.onResult(this, ccResult);
        }
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder setParamWithNoKey(Object value) {
            return addParam(CCResult.KEY_NO_KEY, value);
        }

        public CC build() {
            return new CC(this);
        }
    }
}
