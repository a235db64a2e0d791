/*
 * Holds the per-poll bookkeeping for ad viewability. scanAds reads the active impressions from
 * AdRegistry and sorts their ids into rendered and failed sets, mapped to their views both ways
 * and with failure reasons. While the tracker walks the view tree, it pops ad ids and tracked-view
 * records and asks classifyView whether a view is an ancestor of an ad view, an obstruction or
 * neither. clearAll wipes every map and set and the obstructed flag, so the next scanAds starts
 * empty.
 */
package ads.tracking;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import registry.AdRegistry;
import registry.TrackedView;

import session.AdImpression;

import util.ViewUtils;

public class AdViewRegistry {

    private final HashMap<View, String> viewToAdId;

    /**
     * Keyed by the live View of each TrackedView; one record collects the ids of every impression
     * that tracks the same view.
     */
    private final HashMap<View, ViewRecord> viewRecords;
    /**
     * Holds every view on an ad view's parent chain, the ad view included, as gathered by
     * findAdId.
     */
    private final HashSet<View> parentViews;
    private final HashSet<String> renderedIds;
    private final HashSet<String> failedIds;
    private final HashMap<String, String> failureReasons;
    private final HashMap<String, View> adIdToView;


    private boolean obstructed;

    public AdViewRegistry() {
        viewToAdId = new HashMap<>();
        viewRecords = new HashMap<>();
        adIdToView = new HashMap<>();
        parentViews = new HashSet<>();
        renderedIds = new HashSet<>();
        failedIds = new HashSet<>();
        failureReasons = new HashMap<>();

    }

    /**
     * Walks from the view up through each View parent. scanAds treats any non-null result as the
     * failure reason: "noWindowFocus" when the window lacks focus, or else the first non-null
     * value ViewUtils.getAdId returns on the chain. Only when the walk reaches the top with no
     * such value does it return null; for ad view A in layout L in root R, A, L and R are then all
     * added to parentViews.
     */
    private String findAdId(View view) {

        if (!view.hasWindowFocus()) {
            return "noWindowFocus";
        }

        HashSet<View> marked = new HashSet<>();


        while(view != null) {
            String adId = ViewUtils.getAdId(view);

            if (adId != null) {
                return adId;
            }

            marked.add(view);

            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                view = null;
            }
        }

        parentViews.addAll(marked);
        return null;
    }


    public String popAdId(View view) {

        String rv = null;

        if (viewToAdId.size() == 0) {
            return null;
        }

        // The lookup is one-shot: the mapping is removed once read, so a later lookup of this view
        // in the same poll gets null.
        rv = viewToAdId.get(view);

        if (rv != null) {
            viewToAdId.remove(view);
        }

        return rv;
    }

    public String getFailureReason(String adId) {
        return failureReasons.get(adId);
    }

    public HashSet<String> getRenderedIds() {
        return renderedIds;
    }

    public View getViewForId(String adId) {
        return this.adIdToView.get(adId);
    }

    public HashSet<String> getFailedIds() {
        return failedIds;
    }

    /**
     * Pairs one TrackedView with the impression ids that reference its view, in registration
     * order; duplicate ids are kept.
     */
    public static class ViewRecord {
        private final TrackedView source;
        private final ArrayList<String> values;

        public ViewRecord(TrackedView source, String firstValue) {
            this.values = new ArrayList<>();
            this.source = source;
            this.addValue(firstValue);
        }

        public TrackedView getSource() {
            return source;
        }

        public void addValue(String value) {
            values.add(value);
        }

        public ArrayList<String> getValues() {
            return values;
        }
    }

    public ViewRecord popRecord(View view) {

        ViewRecord rv = this.viewRecords.get(view);

        if (rv != null) {
            viewRecords.remove(view);
        }

        return rv;
    }

    public ViewClass classifyView(View view) {

        ViewClass rv = ViewClass.UNDERLYING_VIEW;


        // Ancestor status takes precedence. Otherwise every view counts as an obstruction once
        // markObstructed has been called, until clearAll resets the flag.
        if (parentViews.contains(view)) {
            rv = ViewClass.PARENT_VIEW;
        } else if (obstructed) {
            rv = ViewClass.OBSTRUCTION_VIEW;
        }

        return rv;

    }

    public void scanAds() {

        AdRegistry registry = AdRegistry.getInstance();

        if (registry != null) {

            for(AdImpression impression : registry.getImpressions()) {

                View view = impression.getView();



                // Inactive impressions are skipped and land in neither set.
                if (impression.isActive()) {
                    String adId = impression.getId();

                    if (view != null) {
                        String failureReason = findAdId(view);

                        if (failureReason == null) {
                            this.renderedIds.add(adId);
                            this.viewToAdId.put(view, adId);
                            registerViews(impression);
                        } else {
                            this.failedIds.add(adId);
                            this.adIdToView.put(adId, view);
                            this.failureReasons.put(adId, failureReason);
                        }
                    } else {
                        // No adIdToView entry is made here, so getViewForId returns null for this
                        // id.
                        this.failedIds.add(adId);
                        this.failureReasons.put(adId, "noAdView");
                    }
                }

            }

        }
    }

    public void clearAll() {
        viewToAdId.clear();
        viewRecords.clear();
        adIdToView.clear();
        parentViews.clear();
        renderedIds.clear();
        failedIds.clear();
        failureReasons.clear();
        obstructed = false;
    }

    public void markObstructed() {
        this.obstructed = true;
    }

    private void registerViews(AdImpression impression) {

        for (TrackedView view : impression.getTrackedViews()) {
            registerRecord(view, impression);
        }
    }

    private void registerRecord(TrackedView view, AdImpression impression) {




        View v = view.getViewRef().get();

        if (v != null) {

            ViewRecord existingRecord = this.viewRecords.get(v);

            if (existingRecord != null) {
                existingRecord.addValue(impression.getId());
            } else {
                this.viewRecords.put(v, new ViewRecord(view, impression.getId()));
            }

        }


    }
}
