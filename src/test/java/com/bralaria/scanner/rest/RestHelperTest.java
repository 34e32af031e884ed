/*
 * Drives RestHelper's static entry points on the Robolectric application from TestSupport. The
 * requests start services, which TestSupport.runStartedServices runs to completion, and progress
 * comes back through a ResultReceiver as STATUS_PROGRESS codes. The tests check that the feeds of
 * a state are stored with only that state's counties, and that bad arguments and empty collections
 * are refused.
 */
package com.bralaria.scanner.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.bralaria.persistence.Persistence;
import com.bralaria.scanner.TestSupport;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RestHelperTest {

    @Test
    public void aStatesFeedsAreStoredWithTheCountiesOfThatStateOnly() {
        final List<Integer> progress = new ArrayList<Integer>();
        // With a null handler, ResultReceiver calls onReceiveResult on the thread that sends, so
        // progress is filled in before runStartedServices returns.
        RestHelper.getCountiesByState(TestSupport.app(), new ResultReceiver(null) {
            @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == RestHelper.STATUS_PROGRESS) progress.add(resultData.getInt(RestHelper.PARAM_PROGRESS));
            }
        }, 17);
        TestSupport.runStartedServices();
        // The service reports progress twice, at 50 and at 100.
        assertEquals(java.util.Arrays.asList(50, 100), progress);
        // A Feed with only its id set serves as the query for findFirst, which picks out feed
        // 1028.
        Feed sample = new Feed();
        sample.setId(1028);
        List<County> counties = Persistence.quick(TestSupport.app()).findFirst(sample).getCounties();
        assertEquals(1, counties.size());
        assertEquals("Cook", counties.get(0).getName());
    }

    @Test
    public void invalidArgumentsAndEmptyCollectionsAreRefused() {
        try {
            // Both calls throw before the null receiver is used, so passing null here is harmless.
            RestHelper.getTop(TestSupport.app(), null, 0);
            fail("top 0");
        } catch (RuntimeException expected) {
        }
        try {
            RestHelper.getCountiesByState(TestSupport.app(), null, 0);
            fail("state 0");
        } catch (RuntimeException expected) {
        }
        // An empty or null collection returns false, while a one-element collection is persisted
        // and returns true.
        assertFalse(RestHelper.persistCollection(TestSupport.app(), null, new ArrayList<Feed>()));
        assertFalse(RestHelper.persistCollection(TestSupport.app(), null, null));
        County county = new County();
        county.setId(9999);
        assertTrue(RestHelper.persistCollection(TestSupport.app(), null, Collections.singletonList(county)));
    }
}
