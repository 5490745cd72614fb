package com.music.hero;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's event bus, one instance: registered objects get every posted event whose type fits the
 * parameter of one of their {@link aay} methods. MAIN and MAIN_ORDERED methods run on the main
 * thread, the others on the posting thread.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

    EventBus() {
    }

    public static EventBus a() {
        return DEFAULT;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers the subscriber. */
    public synchronized void a(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(aay.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    /** Unregisters the subscriber. */
    public synchronized void b(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** Posts the event. */
    public void c(final Object event) {
        List<Map.Entry<Object, List<Method>>> all;
        synchronized (this) {
            all = new ArrayList<>(subscribers.entrySet());
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (final Map.Entry<Object, List<Method>> entry : all) {
            for (final Method m : entry.getValue()) {
                if (!m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                ThreadMode mode = m.getAnnotation(aay.class).a();
                if (mode == ThreadMode.MAIN_ORDERED || mode == ThreadMode.MAIN && !onMain) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(entry.getKey(), m, event);
                        }
                    });
                } else {
                    invoke(entry.getKey(), m, event);
                }
            }
        }
    }

    public void post(Object event) {
        c(event);
    }

    private void invoke(Object subscriber, Method m, Object event) {
        synchronized (this) {
            // Skips a subscriber that unregistered before a queued delivery ran.
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            m.invoke(subscriber, event);
        } catch (Exception e) {
            Log.e("EventBus", "Could not deliver " + event + " to " + m, e);
        }
    }
}
