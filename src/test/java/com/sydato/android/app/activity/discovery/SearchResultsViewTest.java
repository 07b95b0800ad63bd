/*
 * Checks the home screen's search field. The info line reports a too-short query and one that
 * matches nothing, a place name lists only the guides held there, and tapping a result opens that
 * guide's page. The second test leaves a page stopped with saved state, as on the back stack,
 * while a link opens a different guide. It checks that the new page shows only the linked guide.
 */
package com.sydato.android.app.activity.discovery;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsViewTest {

    @Test
    public void searchFindsGuidesByNameOrPlaceAndOpensOne() {
        Activity home = AppDriver.home();
        TextView input = home.findViewById(R.id.input);
        TextView info = home.findViewById(R.id.info);
        input.performClick();
        // Two letters get the SEARCH_TOO_SHORT text. Longer text that matches nothing gets
        // GUIDE_DOWNLOAD_NO_RESULTS on the same info line.
        input.setText("po");
        AppDriver.idleUntil(() -> home.getString(R.string.SEARCH_TOO_SHORT).contentEquals(info.getText()));

        input.setText("nowhere at all");
        AppDriver.idleUntil(() -> home.getString(R.string.GUIDE_DOWNLOAD_NO_RESULTS).contentEquals(info.getText()));

        input.setText("portville");
        AppDriver.idleUntil(() -> AppDriver.findText(home.findViewById(R.id.search_results), "Harbor Tech Summit") != null);
        // The place query lists one guide and leaves another out, so the results are filtered
        // rather than the full list.
        assertNull(AppDriver.findText(home.findViewById(R.id.search_results), "Riverside Music Days"));

        AppDriver.tapRow(AppDriver.findText(home.findViewById(R.id.search_results), "Harbor Tech Summit"));
        Activity details = AppDriver.next(home);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Harbor Tech Summit") != null);
    }

    @Test
    public void aGuideOpenedByLinkIsShownWhileAnotherGuidesPageWaitsBehind() {
        Activity home = AppDriver.home();
        TextView input = home.findViewById(R.id.input);
        input.performClick();
        input.setText("portville");
        AppDriver.idleUntil(() -> AppDriver.findText(home.findViewById(R.id.search_results), "Harbor Tech Summit") != null);
        AppDriver.tapRow(AppDriver.findText(home.findViewById(R.id.search_results), "Harbor Tech Summit"));
        Activity details = AppDriver.next(home);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Harbor Tech Summit") != null);

        // The page goes to the back stack and a link opens another guide's page: it showed the first guide.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing, stopping and saving state by hand puts the first page where a screen left on
        // the back stack would be, before the link opens another page.
        instrumentation.callActivityOnPause(details);
        instrumentation.callActivityOnStop(details);
        instrumentation.callActivityOnSaveInstanceState(details, new Bundle());
        Activity other = AppDriver.open("gb://guide/102");
        AppDriver.idleUntil(() -> AppDriver.findText(other, "Riverside Music Days") != null);
        // Had the new page reused the first page's state, it would show the first guide's name;
        // this null check catches that.
        assertNull(AppDriver.findText(other, "Harbor Tech Summit"));
    }
}
