/*
 * A map from event class to a list of subscribers, read and written under the object's lock.
 * register adds a subscriber under each class it is given and unregister removes it. post copies
 * the list for the event's exact class and calls each subscriber's onEvent by reflection: at once
 * when already on the main thread, otherwise queued there.
 */
package com.jallelor.modou.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers a posted event on the main thread to each subscriber registered for its class, through the
 * subscriber's public onEvent(EventType) method. A subscriber registered twice is called once. As in greenrobot
 * EventBus 2, whose register/unregister calls the app makes, a subscriber that throws is logged and the others
 * still get the event (a fragment that never unregisters stays subscribed after its activity is gone).
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    /**
     * Keyed by the exact event class: post never looks at superclasses or interfaces, so a
     * subclass event reaches only subscribers registered for the subclass.
     */
    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber, Class<?> eventType, Class<?>... moreEventTypes) {
        add(subscriber, eventType);
        for (Class<?> type : moreEventTypes) {
            add(subscriber, type);
        }
    }

    private void add(Object subscriber, Class<?> eventType) {
        List<Object> list = subscribers.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventType, list);
        }
        // contains uses equals, so registering an already listed subscriber again changes nothing.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    /**
     * Only the listed types are touched; types not named stay subscribed, and an emptied list
     * stays in the map.
     */
    public synchronized void unregister(Object subscriber, Class<?>... eventTypes) {
        for (Class<?> type : eventTypes) {
            List<Object> list = subscribers.get(type);
            if (list != null) {
                list.remove(subscriber);
            }
        }
    }

    public void post(final Object event) {
        final List<Object> targets;
        synchronized (this) {
            List<Object> list = subscribers.get(event.getClass());
            // The copy lets subscribers register or unregister during delivery without a
            // ConcurrentModificationException; such changes count from the next post.
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : targets) {
                    try {
                        // getMethod finds only public methods whose parameter is exactly the
                        // event's class; a subscriber without one throws NoSuchMethodException,
                        // which is rethrown below and stops delivery to the remaining subscribers.
                        Method onEvent = subscriber.getClass().getMethod("onEvent", event.getClass());
                        onEvent.setAccessible(true);
                        onEvent.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        Log.e("EventBus", "Could not dispatch event: " + event.getClass() + " to subscribing class "
                                + subscriber.getClass(), e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        // On the main thread delivery is synchronous, so post returns only after every onEvent has
        // run; from other threads it returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
