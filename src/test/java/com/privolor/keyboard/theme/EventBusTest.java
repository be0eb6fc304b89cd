/*
 * Registers the test itself as a subscriber on the app's EventBus and checks that a ConsentEvent
 * reaches it only while it is registered.
 */
package com.privolor.keyboard.theme;

import static org.junit.Assert.assertEquals;

import com.privolor.keyboard.theme.utils.ConnectionUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private final List<Boolean> received = new ArrayList<>();

    @Subscribe
    public void onConsent(ConnectionUtils.ConsentEvent event) {
        // Records the granted flag of each event delivered.
        received.add(event.granted);
    }

    @Test
    public void eventPostedOnTheBusReachesARegisteredSubscriber() {
        EventBus.register(this);
        EventBus.getInstance().post(new ConnectionUtils.ConsentEvent(true));
        EventBus.unregister(this);
        // Posted after unregister, so it must not arrive; received holds only the granted event.
        EventBus.getInstance().post(new ConnectionUtils.ConsentEvent(false));

        assertEquals(1, received.size());
        assertEquals(true, received.get(0));
    }
}
