package app.vpn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Activity activity;
    private FakeDart dart;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = new FakeDart().attach(activity);
    }

    @After
    public void stopSession() {
        dart.call("stop", null);
    }

    @Test
    public void getStateReportsRunStateAndPermissions() {
        Map<?, ?> state = (Map<?, ?>) dart.call("getState", null).value;
        assertEquals("STOP", state.get("runState"));
        assertEquals(false, state.get("permission"));
    }
}
