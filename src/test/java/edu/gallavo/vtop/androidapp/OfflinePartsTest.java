package edu.gallavo.vtop.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;

import edu.gallavo.vtop.androidapp.activity.MainActivity;
import edu.gallavo.vtop.androidapp.localDB.*;
import edu.gallavo.vtop.androidapp.util.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflinePartsTest {
    private Notification push(MyFireBaseMessagingService s, String picture) {
        Map<String, String> m = new HashMap<>();
        m.put("android_channel_id", "news");
        m.put("title", "Exam");
        m.put("body", "Room 5");
        if (picture != null) m.put("picture", picture);
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        nm.cancelAll();
        s.onMessageReceived(new RemoteMessage.Builder("x@gcm").setData(m).build());
        assertNotNull(nm.getNotificationChannel("news"));
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void pushMessageBecomesNotificationAndTokenIsStored() {
        MyFireBaseMessagingService s = Robolectric.setupService(MyFireBaseMessagingService.class);
        Notification n = push(s, null);
        assertEquals("news", n.getChannelId());
        assertEquals("Exam", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Room 5", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        n = push(s, new File("src/main/res/mipmap-mdpi/app_logo_round.png").getAbsoluteFile().toURI().toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        s.onNewToken("t");
        assertEquals("t", s.getSharedPreferences("VITianAnd", 0).getString("token", null));
    }

    @Test
    public void localDatabaseStoresReplacesUpdatesDeletesAndClears() throws Exception {
        ModelRoomDatabase.setInstance(null);
        ModelRoomDatabase db = ModelRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
        ModelDao dao = db.getModelDao();
        Throwable[] err = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                dao.insert(new LocalUser("TimeTable0", "a", "d1"));
                dao.insert(new LocalUser("TimeTable0", "b", "d2"));
                assertEquals("b", dao.getByUserKey("TimeTable0").getPayload());
                dao.updateByUserKey("TimeTable0", "c", "d3");
                LocalUser u = dao.getByUserKey("TimeTable0");
                assertEquals("c" + "d3", u.getPayload() + u.getDate());
                dao.insert(new LocalUser("Marks0", "m", "d"));
                dao.deleteByUserKey("Marks0");
                assertNull(dao.getByUserKey("Marks0"));
                db.clearAllTables();
                assertNull(dao.getByUserKey("TimeTable0"));
            } catch (Throwable e) {
                err[0] = e;
            }
        });
        t.start();
        t.join(10000);
        db.close();
        ModelRoomDatabase.setInstance(null);
        if (err[0] != null) throw new AssertionError(err[0]);
        assertFalse(t.isAlive());
    }

    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void dotsAreClampedAndSwipeLeavesHorizontalDrags() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        a.setContentView(root);
        for (int[] c : new int[][]{{0, 50, 20, 100}, {250, 5000, 2000, 3000}}) {
            AttributeSet at = Robolectric.buildAttributeSet().addAttribute(R.attr.dotCount, "" + c[0])
                    .addAttribute(R.attr.dotDuration, "" + c[1]).build();
            for (View v : new View[]{new ToolDotProgress(a, at), new ToolDotProgressWhite(a, at)}) {
                v.measure(0, 0);
                assertEquals(c[2], v.getMeasuredWidth());
                root.addView(v);
                assertEquals(c[3], v.getAnimation().getDuration());
            }
        }
        CustomSwipeToRefresh sw = new CustomSwipeToRefresh(a, Robolectric.buildAttributeSet().build());
        sw.addView(new View(a));
        int far = 3 * android.view.ViewConfiguration.get(a).getScaledTouchSlop();
        sw.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        assertFalse(sw.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 100 + far, 100 + far)));
        sw.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        assertTrue(sw.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 100 + far)));
        assertFalse(new NoSwipeBehavior().canSwipeDismissView(sw));
    }
}
