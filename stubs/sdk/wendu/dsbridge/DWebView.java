// Stand-in for DSBridge's DWebView: a WebView whose page calls Java objects registered with
// addJavascriptObject through the single "_dsbridge" JavaScript interface, and whose Java code
// calls page functions with callHandler. The page side is the small script in assets/index.html.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatches page calls by reflection to annotated methods that take one Object, or an Object and
 * a CompletionHandler, on objects registered by namespace, and answers with code-and-data JSON;
 * asynchronous results reach the page's callback on the main thread.
 */
public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        setUp();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        // Only the app's registered objects can be reached; the library also registers its own
        // _dsb namespace (hasNativeMethod, dsinit and the like), which this stub lacks, so such
        // calls get code -1.
        addJavascriptInterface(new BridgeEntry(), "_dsbridge");
    }

    /**
     * Registers object under namespace (null means no namespace): the page calls its
     * {@code @JavascriptInterface} methods as "namespace.name", or "name" without a namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        String key = namespace == null ? "" : namespace;
        if (object == null) {
            javascriptObjects.remove(key);
        } else {
            javascriptObjects.put(key, object);
        }
    }

    /**
     * Runs {@code window.<name>(args...)} in the page and hands what it returned to handler: a
     * JSON string is given unquoted, null or undefined as null, anything else as its JSON text.
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String name, Object[] args, final OnReturnValue<T> handler) {
        String list = new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString();
        // The page function is called directly and at once, unlike the library, which goes through
        // its page-side dispatcher and holds calls made before the page reports itself ready.
        final String script = "window." + name + "(" + list.substring(1, list.length() - 1) + ")";
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (handler != null) {
                            handler.onValue((T) fromJavascriptValue(value));
                        }
                    }
                });
            }
        });
    }

    private static String fromJavascriptValue(String value) {
        if (value == null || "null".equals(value) || "undefined".equals(value)) {
            return null;
        }
        if (value.startsWith("\"")) {
            try {
                return (String) new JSONTokener(value).nextValue();
            } catch (JSONException | ClassCastException e) {
                return value;
            }
        }
        return value;
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Sends {"code":0,"data":value} to the page's callback function named stub. */
    private void sendToCallback(final String stub, Object value, final boolean last) {
        if (stub == null || !stub.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
            return;
        }
        final String result = result(0, value);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String script = stub + "(" + result + ");";
                if (last) {
                    script += "delete window." + stub + ";";
                }
                evaluateJavascript(script, null);
            }
        });
    }

    private static String result(int code, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            Object wrapped = data == null ? JSONObject.NULL : JSONObject.wrap(data);
            json.put("data", wrapped == null ? data.toString() : wrapped);
        } catch (JSONException e) {
            // code is an int and data is wrapped: nothing here can be rejected
        }
        return json.toString();
    }

    private String call(String method, String argsJson) {
        String namespace = "";
        String name = method == null ? "" : method;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            namespace = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        Object target = javascriptObjects.get(namespace);
        if (target == null) {
            return result(-1, "No JavaScript object registered under \"" + namespace + "\"");
        }

        Object data = null;
        String stub = null;
        try {
            JSONObject args = new JSONObject(argsJson == null ? "{}" : argsJson);
            data = args.opt("data");
            if (data == JSONObject.NULL) {
                data = null;
            }
            stub = args.optString("_dscbstub", null);
        } catch (JSONException e) {
            return result(-1, "Bad arguments for " + method + ": " + e.getMessage());
        }

        Method async = findMethod(target, name, Object.class, CompletionHandler.class);
        Method sync = async == null ? findMethod(target, name, Object.class) : null;
        if (async == null && sync == null) {
            return result(-1, "No JavaScript method \"" + method + "\"");
        }
        try {
            if (async != null) {
                async.invoke(target, data, new PageCompletionHandler<Object>(stub));
                return result(0, null);
            }
            return result(0, sync.invoke(target, data));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            return result(-1, method + " failed: " + cause);
        } catch (IllegalAccessException | RuntimeException e) {
            return result(-1, method + " failed: " + e);
        }
    }

    private static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        try {
            Method method = target.getClass().getMethod(name, parameterTypes);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private class PageCompletionHandler<T> implements CompletionHandler<T> {
        private final String stub;

        PageCompletionHandler(String stub) {
            this.stub = stub;
        }

        @Override
        public void complete(T retValue) {
            sendToCallback(stub, retValue, true);
        }

        @Override
        public void complete() {
            sendToCallback(stub, null, true);
        }

        @Override
        public void setProgressData(T value) {
            sendToCallback(stub, value, false);
        }
    }

    private class BridgeEntry {
        @JavascriptInterface
        public String call(String method, String argsJson) {
            return DWebView.this.call(method, argsJson);
        }
    }
}
