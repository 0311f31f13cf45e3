/*
 * Stand-in for Play's in-app review (the Play Store review service can't run here): the token
 * that requestReviewFlow gives and launchReviewFlow takes.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
