/*
 * Turns tracking results into tasks on a TaskQueue: each dispatch method builds a pending, visible
 * or failed task, passing this sender along, and posts it. The sender also implements
 * WebBridge.Payload by holding one JSON object through getJson and setJson, which stays null until
 * setJson is called.
 */
package ads.tracking;

import java.util.HashSet;

import org.json.JSONObject;

import tasks.FailedTask;
import tasks.PendingTask;
import tasks.TaskQueue;
import tasks.VisibleTask;
import tasks.WebBridge;

public class EventSender implements WebBridge.Payload {

    private JSONObject json;
    private final TaskQueue executor;

    public EventSender(TaskQueue executor) {
        this.executor = executor;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void dispatchPending() {

        final TaskQueue executor = this.executor;

        PendingTask task = new PendingTask(this);

        executor.post(task);
    }

    public void dispatchVisible(JSONObject json,
                                HashSet<String> viewedIds,
                                long timestamp) {


        final TaskQueue executor = this.executor;

        // The id set is passed to the task as given; no copy is made here.
        VisibleTask t = new VisibleTask(this, viewedIds, json, timestamp);

        executor.post(t);
    }

    public void dispatchFailed(JSONObject json, HashSet<String> failedIds, long timestamp) {
        final TaskQueue executor = this.executor;

        FailedTask task = new FailedTask(this, failedIds, json, timestamp);

        executor.post(task);
    }
}
