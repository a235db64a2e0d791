/*
 * Polls the on-screen view hierarchy for ad viewability on the main thread. start schedules a poll
 * every 200 ms. Each poll has AdViewRegistry collect the active ad impressions, sends one failure
 * event per failed ad, and scans from the root for rendered ads to send a visible event, or sends
 * a pending event when nothing rendered; it then clears the registry. onScan receives scanned
 * views, skips invisible and unrelated ones, tags ad views with their id and hands the rest back
 * to the scanner. After each poll, tick listeners receive the onScan count and the elapsed time.
 */
package ads.tracking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import scanner.ScannerFactory;
import scanner.ViewScanner;

import tasks.TaskQueue;

import util.Clock;
import util.JsonUtils;
import util.ViewUtils;

public class ViewabilityTracker implements ViewScanner.Listener {

    /**
     * Created eagerly; the static runnables reach the tracker only through getInstance.
     */
    private static ViewabilityTracker instance = new ViewabilityTracker();

    //==================================================================================================================
    // TickListener  [START]
    //==================================================================================================================
    public interface TickListener {
        void onTick(int count, long time);
    }
    //==================================================================================================================
    // TickListener   [END]
    //==================================================================================================================



    //==================================================================================================================
    // DetailedTickListener  [START]
    //==================================================================================================================
    public interface DetailedTickListener extends TickListener {
        void onDetailedTick(int count, long time);
    }
    //==================================================================================================================
    // DetailedTickListener   [END]
    //==================================================================================================================




    //==================================================================================================================
    // Members  [START]
    //==================================================================================================================
    private List<TickListener> listeners = new ArrayList<ViewabilityTracker.TickListener>();

    /**
     * Used only by reset to post dispatchPending onto the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while polling is on; pollTask checks it to decide whether to reschedule.
     */
    private static Handler pollHandler = null;


    /**
     * The interval between flushes, in milliseconds.
     */
    private static final int POLL_INTERVAL = 200;

    /**
     * Maps each view to an associated adId.
     */
    private AdViewRegistry viewRegistry = new AdViewRegistry();


    private ScannerFactory adapterProvider = new ScannerFactory();

    /**
     * Runs one poll on pollHandler's thread, which startPolling sets to the main looper.
     */
    private static final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            getInstance().onPoll();
        }
    };

    private static final Runnable pollTask = new Runnable() {
        public void run() {
            if (pollHandler != null) {
                pollHandler.post(flushTask);
                // Each run posts a flush and queues itself again 200 ms later, which forms the
                // poll loop.
                pollHandler.postDelayed(pollTask, POLL_INTERVAL);
            }
        }
    };

    /**
     * Number of views that reached the end of onScan since the last resetCounters.
     */
    private int impressionCount;

    private long startTime;
    private EventSender eventSender;
    //==================================================================================================================
    // Members  [END]
    //==================================================================================================================




    //==================================================================================================================
    // private methods  [START]
    //==================================================================================================================
    private void notifyListeners(long duration) {
        if (listeners.size() > 0) {
            for (TickListener l : listeners) {
                // onTick gets the duration converted from nanoseconds to whole milliseconds, so
                // 3,700,000 becomes 3. Detailed listeners also receive the raw value.
                l.onTick(impressionCount, TimeUnit.NANOSECONDS.toMillis(duration));
                // support detailed ticks as well
                if (l instanceof DetailedTickListener) {
                    ((DetailedTickListener) l).onDetailedTick(impressionCount, duration);
                }
            }
        }
    }


    private void recordView(final View view, final ViewScanner adapter, final JSONObject json,
                            final ViewClass viewClass) {
        // The flag passed to the scanner is true only for PARENT_VIEW; OBSTRUCTION_VIEW passes
        // false.
        adapter.scan(view, json, this, viewClass == ViewClass.PARENT_VIEW);
    }



    private void attachFailure(String  adId, View view, JSONObject json) {

        // Builds the failure JSON with the factory's plain scanner and merges it into the event
        // JSON; nothing is added when no reason was recorded for the id.
        ViewScanner nullAdapter = adapterProvider.getScanner();

        String reason = viewRegistry.getFailureReason(adId);



        if (reason != null) {
            JSONObject failJson = nullAdapter.createJson(view);
            JsonUtils.putAdId(failJson, adId);
            JsonUtils.putFailureReason(failJson, reason);
            JsonUtils.merge(json, failJson);
        }



    }

    private boolean attachAdId(View view, JSONObject json) {
        String adId = viewRegistry.popAdId(view);

        boolean success = false;

        if (adId != null) {
            success = true;
            JsonUtils.putAdId(json, adId);
            // Once an ad view has been tagged, every later non-ancestor view in this poll
            // classifies as an obstruction.
            viewRegistry.markObstructed();

        }

        return success;
    }

    private void attachRecord(View view, JSONObject json) {
        AdViewRegistry.ViewRecord record = viewRegistry.popRecord(view);
        if (record != null) {
            JsonUtils.putRecord(json, record);
        }
    }
    //==================================================================================================================
    // private methods  [END]
    //==================================================================================================================


    //==================================================================================================================
    // Constructors  [START]
    //==================================================================================================================
    ViewabilityTracker() {
        eventSender = new EventSender(new TaskQueue());

    }
    //==================================================================================================================
    // Constructors  [END]
    //==================================================================================================================




    //==================================================================================================================
    // Accessors  [START]
    //==================================================================================================================
    public static ViewabilityTracker getInstance() {
        return instance;
    }

    /**
     * Counters are reset right before flushEvents, so the count and the elapsed time cover only
     * this flush.
     */
    private void onPoll() {
        resetCounters();
        flushEvents();
        reportElapsed();
    }

    private void resetCounters() {
        impressionCount = 0;
        startTime = Clock.now();
    }

    private void reportElapsed() {
        long elapsed = Clock.now() - startTime;
        notifyListeners(elapsed);
    }

    private void startPolling() {

        // The guard makes start idempotent. The first flush runs as soon as the main looper
        // reaches it, and the loop begins 200 ms later.
        if ( pollHandler == null) {
            pollHandler = new Handler(Looper.getMainLooper());
            pollHandler.post(flushTask);
            pollHandler.postDelayed(pollTask, POLL_INTERVAL);
        }

    }

    private void stopPolling() {
        if (pollHandler != null) {
            // Only pollTask is removed; nulling the handler also stops any pollTask that still
            // runs from rescheduling.
            pollHandler.removeCallbacks(pollTask);
            pollHandler = null;
        }
    }    //==================================================================================================================
    // Accessors  [END]
    //==================================================================================================================




    //==================================================================================================================
    // Public methods  [START]
    //==================================================================================================================
    @Override
    public void onScan(View view, ViewScanner scanner, JSONObject json) {

        // Invisible views, and views that are neither ad ancestors nor obstructions, end here
        // uncounted and are not passed back to the scanner.
        if (!ViewUtils.isVisible(view)) {
            return;
        }

        ViewClass viewClass = viewRegistry.classifyView(view);

        if (viewClass == ViewClass.UNDERLYING_VIEW) {
            return;
        }

        JSONObject viewJson = scanner.createJson(view);
        // The view's JSON is merged into the caller's JSON; the ad id or record is added to
        // viewJson after this merge.
        JsonUtils.merge(json, viewJson);


        // An ad view is tagged with its id and not scanned further. Any other view gets its
        // tracked-view record and is passed back to the scanner.
        if (!attachAdId(view, viewJson)) {
            attachRecord(view, viewJson);
            recordView(view, scanner, viewJson, viewClass);
        }

        // increase our counter
        this.impressionCount++;

    }

    public void start() {
        startPolling();
    }

    public void reset() {
        stop();

        listeners.clear();
        // Listeners are dropped and polling is stopped before a final pending dispatch is posted
        // to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                eventSender.dispatchPending();
            }
        });

    }

    public void stop() {
        stopPolling();
    }


    //==================================================================================================================
    // Public methods  [END]
    //==================================================================================================================





    void flushEvents() {
        // scanAds must run first, because it fills the failed and rendered sets and the view maps
        // that onScan and attachFailure read below.
        viewRegistry.scanAds();

        long timestamp = Clock.now();
        ViewScanner adapter = adapterProvider.getRootScanner();

        if (viewRegistry.getFailedIds().size() > 0) {
            // Each failed id is sent alone in a one-element set, so two failed ads give two
            // dispatchFailed calls sharing one timestamp.
            for (String adId : viewRegistry.getFailedIds()){
                JSONObject json = adapter.createJson(null);
                attachFailure(adId, viewRegistry.getViewForId(adId), json);

                JsonUtils.putDefaults(json);

                HashSet<String> failedSet = new HashSet<String>();

                failedSet.add(adId);


                this.eventSender.dispatchFailed(json, failedSet, timestamp);
            }
        }




        if (viewRegistry.getRenderedIds().size() > 0) {
            JSONObject json = adapter.createJson(null);
            // One scan, starting from a null view with the root scanner and treated as a parent,
            // covers all rendered ads and is sent with the whole rendered set.
            recordView(null, adapter, json, ViewClass.PARENT_VIEW);
            JsonUtils.putDefaults(json);
            this.eventSender.dispatchVisible(json, viewRegistry.getRenderedIds(), timestamp);
        } else {
            // With no rendered ads a pending event is sent instead, so each poll dispatches
            // something.
            this.eventSender.dispatchPending();
        }



        // Clearing comes last so that popped ids, records, parent views and the obstructed flag
        // never carry over to the next poll.
        viewRegistry.clearAll();
    }
}
