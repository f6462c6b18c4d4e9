package com.zenvozo.ade.core;

/**
 * Base application: hands itself to ADE so that every part of the program reaches the context and
 * resources without passing them around.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes after super.onCreate and before any screen exists, so ADE calls made later find
        // the context set.
        ADE.init(this);
    }
}
