/*
 * Robolectric tests for BasicTask. Job records each lifecycle callback in calls and blocks in the
 * background on the release latch. A test can therefore inspect the loading dialog while the task
 * runs, then check the callback order once it ends.
 */
package com.belrifen.dev.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BasicTaskTest
{
    private final List<String> calls = new ArrayList<>();
    /**
     * Until countDown, doInBackground waits up to 10 seconds and returns false if the wait times
     * out.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private class Job extends BasicTask
    {
        Job(Context context) { super(context); }
        protected Boolean doInBackground(Context context, String... parameters) {
            try {
                // Published before blocking, so the progress callback is queued on the main looper
                // ahead of the result.
                publishProgress(50);
                // True only when the latch opened in time and the first parameter is "go".
                return release.await(10, TimeUnit.SECONDS) && parameters[0].equals("go");
            } catch (InterruptedException e) {
                return false;
            }
        }
        protected void onPreExecute(Context context) { calls.add("pre:" + (context != null)); }
        protected void onProgressUpdate(Context context, Integer... progress) { calls.add("progress:" + progress[0]); }
        protected void onCancelled(Context context, Boolean result) { calls.add("cancelled"); }
        protected void onPostExecute(Context context, Boolean result) { calls.add("post:" + result); }
    }

    @Test
    public void runsInTheBackgroundBehindALoadingDialog() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Job job = new Job(activity);
        job.execute("go");
        // execute has already shown the dialog, with no looper idling.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", shadowOf(dialog).getMessage());
        release.countDown();
        assertTrue(job.get(10, TimeUnit.SECONDS));
        // get returns when the background work ends. Idling then runs the queued progress and
        // post-execute callbacks in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("pre:true", "progress:50", "post:true"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheDialogCancelsTheTask() throws Exception
    {
        Job job = new Job(Robolectric.buildActivity(Activity.class).setup().get());
        job.execute("go");
        // The latch is never opened here, so the background call ends only through cancellation or
        // its 10-second wait.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(job.isCancelled());
        // onCancelled may arrive only after the background call returns, so the looper is idled in
        // 50 ms steps for up to about 5 seconds.
        for (int i = 0; i < 100 && !calls.contains("cancelled"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(calls.toString(), calls.contains("cancelled") && !calls.contains("post:false"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
