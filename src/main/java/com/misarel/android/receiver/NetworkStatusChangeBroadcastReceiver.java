package com.misarel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hears connectivity changes (the start registers it) and tells each observer.
 */
public class NetworkStatusChangeBroadcastReceiver extends BroadcastReceiver {
    public interface Observer {
        void _notify();
    }

    private static final NetworkStatusChangeBroadcastReceiver instance = new NetworkStatusChangeBroadcastReceiver();

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    public static NetworkStatusChangeBroadcastReceiver getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Observer observer : observers) {
            observer._notify();
        }
    }
}
