/*
 * Stand-in for Play's in-app review (the Play Store review service can't run here): each request
 * succeeds at once with a ReviewInfo, and each launch completes at once, as the real flow does
 * when Play decides to show nothing.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "requestReviewFlow");
        return new Task<>(Tasks.forResult(new ReviewInfo()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow");
        return new Task<>(Tasks.forResult(null));
    }
}
