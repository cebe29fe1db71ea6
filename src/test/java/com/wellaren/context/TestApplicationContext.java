/*
 * Switches SoLoader to test mode first and only then runs the parent's onCreate, so anything that
 * start-up loads through SoLoader already sees test mode.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's Application for the app (the host's part): SoLoader in test mode, as there are no
 * Android native libraries on a JVM.
 */
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
