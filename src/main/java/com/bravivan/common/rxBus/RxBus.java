package com.bravivan.common.rxBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.subjects.Subject;

/**
 * An event bus keyed by tag: post hands the content to the subjects kept for that tag.
 * The app posts but never subscribes, so no subject is ever kept and posts are dropped.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Map<Object, List<Subject<Object, Object>>> subjects = new ConcurrentHashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object tag, Object content) {
        List<Subject<Object, Object>> list = subjects.get(tag);
        if (list == null) {
            return;
        }
        for (Subject<Object, Object> subject : list) {
            subject.onNext(content);
        }
    }

    /**
     * Ends and drops every subject of the tag.
     */
    public void removeObserverable(Object tag) {
        List<Subject<Object, Object>> list = subjects.remove(tag);
        if (list != null) {
            for (Subject<Object, Object> subject : list) {
                subject.onCompleted();
            }
        }
    }
}
