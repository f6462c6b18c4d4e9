/*
 * Lets the hosting activity supply an intent whose extras TrackView copies into the reopen intent
 * of its recording notification.
 */
package com.zenvozo.carrymap.track.view;

import android.content.Intent;

public interface ITrackActivity {
    Intent getActivityIntent();
}
