/*
 * Runs each deserializer on a real server answer. RecommendGuidesRequest and GuideDetailsRequest
 * go through the app's queued path and are awaited with AppDriver.idleUntil. The AccountApi calls
 * run synchronously, using the token a sign-in stored. Two ErrorResponse bodies are parsed
 * directly with ApiUtil.GSON to check how the code picks the error subtype.
 */
package com.sydato.android.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydato.android.AppDriver;
import com.sydato.android.app.activity.discovery.browse.RecommendGuidesRequest;
import com.sydato.android.model.ErrorResponse;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.ScheduleConnectionsResponse;
import com.sydato.android.network.AccountApi;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GuideDetailsRequest;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.BrowseList;
import com.sydato.android.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support_retrofit.Callback;
import support_retrofit.RetrofitError;
import support_retrofit.client.Response;
import support_retrofit.mime.TypedString;

/**
 * The app's Gson deserializers on the answers of the stand-in server, read through the app's own
 * API clients and requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseDeserializersTest {

    @Test
    public void answersAreReadIntoTheirModels() {
        // recommendations near Elmford: the riverside festival comes first
        RecommendGuidesRequest recommend = new RecommendGuidesRequest(AppDriver.app(), 1, -87.63, 41.88);
        recommend.queue();
        // idleUntil runs the app until hasResult is true, so getResult is never read before the
        // request has finished.
        AppDriver.idleUntil(recommend::hasResult);
        BrowseList guides = recommend.getResult();
        assertEquals("Riverside Music Days", guides.get(0).name);
        assertEquals(Integer.valueOf(102), guides.get(0).id);

        // A one-slot array lets the anonymous callback store its outcome, either the response or
        // the RetrofitError; if the request failed, the cast below throws ClassCastException.
        Object[] details = {null};
        new GuideDetailsRequest(AppDriver.app(), 101, new Callback<GuideDetailsResponseDeserializer.GuideDetailsResponse>() {
            @Override public void success(GuideDetailsResponseDeserializer.GuideDetailsResponse response, Response raw) { details[0] = response; }
            @Override public void failure(RetrofitError error) { details[0] = error; }
        }).queue();
        AppDriver.idleUntil(() -> details[0] != null);
        GuideDetailsResponseDeserializer.GuideDetailsResponse guide = (GuideDetailsResponseDeserializer.GuideDetailsResponse) details[0];
        assertTrue(guide.getDescription().contains("waterfront of Portville"));
        assertEquals("Harbor Hall", guide.getLocation().getName());
        assertEquals("Portville", guide.getLocation().getCity());

        AppDriver.signIn("lena@example.com", "lena-pass3");
        // The token that the sign-in stored in SessionState is passed to each account call below.
        String token = SessionState.getInstance(AppDriver.app()).getData();
        AccountApi api = ApiUtil.newApi(AppDriver.app());
        // Only the first and last names are sent, as TypedString parts; the answer must still
        // carry the email the account already had.
        SaveProfileResponse saved = api.saveProfile(GlobalsUtil.CURRENT_USER.getId(), token, null,
                new TypedString("Helena"), new TypedString("Okafor"), null, null, null);
        assertEquals("Helena", saved.getCurrentUser().getFirstName());
        assertEquals("lena@example.com", saved.getCurrentUser().getEmail());

        ScheduleConnectionsResponse connections = api.getScheduleConnections("101", token);
        // Only non-emptiness is checked, so any events the server holds for guide 101 will pass.
        assertTrue(connections.getEvents().size() > 0);

        // Code 42 maps to UNKNOWN_ERROR, and the message is still read.
        ErrorResponse unknown = ApiUtil.GSON.fromJson("{\"code\": 42, \"message\": \"Try later.\"}", ErrorResponse.class);
        assertEquals(ErrorResponse.TYPE.UNKNOWN_ERROR, unknown.getType());
        assertEquals("Try later.", unknown.getMessage());
        // Code 9 selects ErrorDoesNotExistData, whose data object is read into a user; last_name
        // is absent from the JSON, so it stays null.
        ErrorResponse noAccount = ApiUtil.GSON.fromJson(
                "{\"code\": 9, \"message\": \"No account.\", \"data\": {\"first_name\": \"Ada\", \"email\": \"ada@example.com\"}}", ErrorResponse.class);
        assertEquals(ErrorResponse.TYPE.DOES_NOT_EXIST_DATA, noAccount.getType());
        assertEquals("Ada", ((ErrorResponse.ErrorDoesNotExistData) noAccount).getData().getFirstName());
        assertNull(((ErrorResponse.ErrorDoesNotExistData) noAccount).getData().getLastName());
    }
}
