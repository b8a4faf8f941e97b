/* Stand-in for the Play in-app review API (com.google.android.play.core.review.ReviewInfo): the
 * token that lets one review flow be shown. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
