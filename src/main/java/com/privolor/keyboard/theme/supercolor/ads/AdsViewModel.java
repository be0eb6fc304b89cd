/*
 * An AndroidViewModel that exposes user actions as read-only LiveData; sendMainAction publishes
 * MAIN to every active observer.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.privolor.keyboard.theme.supercolor.MainViewModel;

public class AdsViewModel extends AndroidViewModel {
    /**
     * No sources are added to this MediatorLiveData here; it serves as a settable holder behind
     * the LiveData getter.
     */
    private MediatorLiveData<MainViewModel.UserAction> userAction;

    public AdsViewModel(Application app) {
        super(app);
        this.userAction = new MediatorLiveData<>();
    }

    public LiveData<MainViewModel.UserAction> getUserAction() {
        return userAction;
    }

    /**
     * setValue must be called on the main thread, so this method must be too.
     */
    public void sendMainAction() {
        userAction.setValue(MainViewModel.UserAction.MAIN);
    }
}
