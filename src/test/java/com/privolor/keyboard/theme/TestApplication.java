package com.privolor.keyboard.theme;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under Robolectric, which does not start the content providers that the manifest
 * declares (as Android does before the app runs): this starts them before each test. Robolectric
 * also makes a new Application for each test, which the view-model factory, a singleton, would
 * not see: it is made again too.
 */
public class TestApplication extends Application implements TestLifecycleApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void beforeTest(Method method) {
        try {
            // The factory singleton keeps the Application it was first given. Clearing its private
            // field, whose name belongs to the lifecycle library, makes the next use build one
            // with this test's app.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            // null when the manifest declares no providers.
            if (info.providers == null) {
                return;
            }
            for (ProviderInfo provider : info.providers) {
                // Passing the manifest's info gives each provider its declared authority.
                Robolectric.buildContentProvider(
                        (Class<? extends android.content.ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            // Any failure stops the test here rather than in a later, unrelated step.
            throw new IllegalStateException("can't prepare the app", e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
