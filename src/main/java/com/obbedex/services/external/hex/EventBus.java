/*
 * Lets SDK components exchange events by name without holding references to each other. register
 * scans an object's public methods by reflection and stores one Subscription per annotated method,
 * keyed by the object itself. post moves to the main thread when needed, and deliver copies the
 * matching subscriptions under the map's lock and then calls them outside it. All map access is
 * synchronized on mSubscribers, so registering and posting may happen from any thread.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small in-process event bus. register files every public one-parameter method annotated with
 * OnEvent or EventHandler under the annotation's event name; unregister removes them. Both
 * tolerate repeats. post delivers on the main thread; an exception thrown by a subscriber is
 * logged and does not reach the poster or the other subscribers.
 */
public class EventBus {
    public static final EventBus DEFAULT = new EventBus();

    /**
     * IdentityHashMap compares keys with ==, so two distinct subscribers that are equal() are
     * registered separately, and overridden equals or hashCode never matter.
     */
    private final Map<Object, List<Subscription>> mSubscribers = new IdentityHashMap<Object, List<Subscription>>();
    /**
     * Bound to the main looper, so posts from background threads always run there.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static class Subscription {
        final Object target;
        final Method method;
        final String event;

        Subscription(Object target, Method method, String event) {
            this.target = target;
            this.method = method;
            this.event = event;
        }
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Subscription> found = new ArrayList<Subscription>();
        // getMethods returns public methods only, inherited ones included, so annotated private or
        // protected methods are never found.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.getParameterTypes().length != 1) {
                continue;
            }
            String event = null;
            OnEvent onEvent = method.getAnnotation(OnEvent.class);
            // When a method carries both annotations, OnEvent's name wins.
            if (onEvent != null) {
                event = onEvent.value();
            } else {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler != null) {
                    event = handler.value();
                }
            }
            if (event != null) {
                found.add(new Subscription(subscriber, method, event));
            }
        }
        // Reflection runs outside the lock; a second register of the same object keeps the first
        // list instead of adding duplicates.
        synchronized (mSubscribers) {
            if (!mSubscribers.containsKey(subscriber)) {
                mSubscribers.put(subscriber, found);
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    /**
     * Calls every subscriber of the event whose parameter type accepts the payload (a null payload
     * goes to all of them). Runs at once on the main thread, otherwise is posted to it.
     */
    public void post(final String event, final Object payload) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, payload);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, payload);
                }
            });
        }
    }

    /**
     * Subscribers are called in the map's iteration order, not in registration order; one
     * registered during this round is not called, because the copy is already made.
     */
    private void deliver(String event, Object payload) {
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (mSubscribers) {
            for (List<Subscription> list : mSubscribers.values()) {
                for (Subscription s : list) {
                    // isInstance also accepts subtypes: an Integer payload reaches a Number or
                    // Object parameter but not a String one.
                    if (s.event.equals(event)
                            && (payload == null || s.method.getParameterTypes()[0].isInstance(payload))) {
                        targets.add(s);
                    }
                }
            }
        }
        for (Subscription s : targets) {
            synchronized (mSubscribers) {
                // A subscriber unregistered by an earlier one in this round is skipped.
                if (!mSubscribers.containsKey(s.target)) {
                    continue;
                }
            }
            try {
                s.method.invoke(s.target, payload);
            } catch (InvocationTargetException e) {
                ErrorLogger.logException(e.getCause() != null ? e.getCause() : e);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }
}
