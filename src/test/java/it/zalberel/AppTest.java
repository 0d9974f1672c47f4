package it.zalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import it.zalberel.alarmgenerator.R;
import it.zalberel.application.AlarmGeneratorApplication;
import it.zalberel.data.model.Connection;
import it.zalberel.ui.main.MainActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.AlarmServer;

/**
 * Runs the app as its host would, against the stand-in alarm server on 127.0.0.1, stored as the
 * active connection before any screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The three items cover the icon cases: the first has all three codes, the second only a start
     * code, and the third no start code. Two descriptions contain CALL in different case, which
     * the filter test uses.
     */
    protected static final String FRAMES = "{\"bedname\":\"Bed 12\",\"bedid\":\"B-012\",\"patientname\":\"Mario Rossi\","
            + "\"patientid\":\"P-3401\",\"departmentname\":\"Cardiology\",\"items\":["
            + "{\"description\":\"Call nurse\",\"startalarmcode\":\"NC01\",\"endalarmcode\":\"NC02\",\"silencealarmcode\":\"NC03\"},"
            + "{\"description\":\"Emergency\",\"startalarmcode\":\"EM01\",\"endalarmcode\":\"\",\"silencealarmcode\":\"\"},"
            + "{\"description\":\"Bathroom CALL\",\"startalarmcode\":\"\",\"endalarmcode\":\"BC02\",\"silencealarmcode\":\"BC03\"}]}";

    protected AlarmServer server;
    protected int port;

    @Before
    public void startStandIn() throws IOException {
        // The host creates the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "it.zalberel.alarmgenerator.lifecycle-process");
        // -Dalarm.port points the app at a stand-in already running on that port (README's start).
        String given = System.getProperty("alarm.port");
        if (given == null) {
            // Port 0 makes the system pick a free port, which getPort then reports.
            server = new AlarmServer(0, FRAMES);
        }
        port = given == null ? server.getPort() : Integer.parseInt(given);
        // The connection is stored before any activity is built, so the first load already finds
        // an active connection. In a fresh database this row gets id 1, which refreshFrom and the
        // connection tests rely on.
        AlarmGeneratorApplication.Db.insertConnection(new Connection(-1, "Stand-in", "127.0.0.1", port, 1));
    }

    @After
    public void stopStandIn() {
        // server is null when alarm.port was given, because the server then runs outside the test.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the launcher activity and waits for its first load. */
    protected static MainActivity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent starts MainActivity with the same action and category
        // that a home screen uses.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Waits until the GET of /getframelist has answered and its rows have reached the adapter;
        // with FRAMES that is 3 rows.
        waitFor(() -> rows(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /** Points the active connection at another stand-in that serves frames, then taps Refresh. */
    protected static void refreshFrom(MainActivity main, String frames, int rowCount) throws IOException {
        AlarmServer other = new AlarmServer(0, frames);
        try {
            // Overwrites row 1 so that the next request from the app goes to other's port.
            AlarmGeneratorApplication.Db.updateConnection(new Connection(1, "Stand-in", "127.0.0.1", other.getPort(), 1));
            shadowOf(main).clickMenuItem(R.id.menu_refresh);
            // A rowCount of 0 works too, because the wait ends once the old rows are gone.
            waitFor(() -> rows(main).getAdapter().getItemCount() == rowCount);
        } finally {
            other.stop();
        }
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each pass drains the main looper, checks the condition, then sleeps 20 ms so the HTTP
        // threads can progress. The test fails after about 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds the activity that from started for a result, from that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the intent in the queue, so returnTo can take the same one later. The assert
        // catches a tap that opened a different screen.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result to the activity that started it. */
    protected static void returnTo(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // receiveResult matches the request intent to the request code it was started with, then
        // hands over the child's result code and result intent.
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs the work that onActivityResult posted, before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(activity instanceof MainActivity ? R.id.command_view : R.id.list);
        // A fixed 1080x1920 measure and layout on every call makes the RecyclerView bind holders
        // for its current data, which row and the tests then read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    protected static View row(Activity activity, int position) {
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
