/*
 * Robolectric test that opens the police codes screen from the home button and checks the bundled
 * list. It then types into the action bar search field and checks the list after each query.
 */
package com.bralaria.scanner.ui;

import android.widget.EditText;

import com.bralaria.scanner.R;
import com.bralaria.scanner.TestSupport;
import com.bralaria.scanner.bean.PoliceCode;
import com.bralaria.scanner.ui.phone.PoliceCodesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PoliceCodesTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
    }

    @Test
    public void theBundledCodesAreListedAndFilteredByCodeOrLabel() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_btn_police_codes).performClick();
        PoliceCodesActivity codes = TestSupport.startNext(PoliceCodesActivity.class);
        List<Object> all = TestSupport.items(codes);
        // The order of the 29 bundled codes is fixed, since the fourth entry's label is checked by
        // position.
        assertEquals(29, all.size());
        assertEquals("Acknowledged, OK", ((PoliceCode) all.get(3)).getLabel());

        EditText search = (EditText) codes.findViewById(R.id.actionbar_search);
        // Each setText filters the list again with no further action, and either a code or a label
        // text may be typed.
        search.setText("ROBBERY");
        assertEquals("211", ((PoliceCode) TestSupport.items(codes).get(0)).getId());
        search.setText("10-9");
        assertEquals(2, TestSupport.items(codes).size());
    }
}
