/* Stand-in for the Play in-app review API (com.google.android.play.core.review.ReviewManagerFactory;
 * there is no Play Store here). Plain: requestReviewFlow succeeds with a ReviewInfo and
 * launchReviewFlow completes at once, both on the main thread. Tests may set
 * requestFails to make requestReviewFlow fail, as it does on a device without the Play Store. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    /** Test switch: while true, requestReviewFlow ends in failure. */
    public static boolean requestFails = false;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Task<ReviewInfo> task = new Task<>();
                if (requestFails) {
                    task.finish(null, new IllegalStateException("review service unavailable"));
                } else {
                    task.finish(new ReviewInfo(), null);
                }
                return task;
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Task<Void> task = new Task<>();
                task.finish(null, null);
                return task;
            }
        };
    }
}
