/*
 * Tests the review screens reached from a location detail. These are the review list, the
 * add-review form's field checks, posting to the content server, a refused post, and leaving the
 * form during a post. front waits until a given fragment class is in front and returns its view.
 * fillForm opens the first restaurant's form and fills every field. A post is confirmed by
 * fetching getLocationDetail from ApiController.BASE_API with Values' object id.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.garvedor.crapps.GSON.Objects.OfflineCollection;
import com.garvedor.crapps.fragments.viewFragments.ViewAddReviewFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewLocationFragment;
import com.garvedor.crapps.fragments.viewFragments.ViewReviewFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A location's reviews and the add-review form, from the Restaurants list. */
public class ReviewsTest extends AppTestBase {

    static View front(final MainActivity activity, final Class<?> screen) {
        // Screen changes may complete only after later loop steps, so this waits for the class
        // instead of asserting at once.
        waitFor(() -> screen.isInstance(NavigationTest.front(activity)));
        return NavigationTest.front(activity).getView();
    }

    @Test
    public void reviewsAreListedAndANewOneIsPostedToTheServer() throws Exception {
        MainActivity activity = startSynced();
        // openList(activity, 1) opens the root Restaurants row, and openDetail opens entry 3 of
        // that list.
        LocationsTest.openDetail(activity, LocationsTest.openList(activity, 1), 3)
                .findViewById(R.id.review_section).performClick();
        View reviews = front(activity, ViewReviewFragment.class);
        // The summary line is built from the review count, the average rating and the location
        // name.
        assertTrue(shows(reviews, "1 reviews with an average rating of 3 for Harbour Grill"));
        ListView list = (ListView) reviews.findViewById(R.id.lv_review_list);
        // getView with a null convertView inflates a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("By Mike on 2026-09-14 21:05:00", LocationsTest.text(row, R.id.user_review_info));
        assertEquals("Nice view, average steak.", LocationsTest.text(row, R.id.review_text));

        // The add button is in the top bar from MainActivity.getMenu, not in the fragment's own
        // view.
        MainActivity.getMenu().findViewById(R.id.add_button).performClick();
        View form = front(activity, ViewAddReviewFragment.class);
        ((EditText) form.findViewById(R.id.add_review_title)).setText("Back again");
        ((EditText) form.findViewById(R.id.add_review_name)).setText("Tess");
        ((EditText) form.findViewById(R.id.add_review_email)).setText("tess@example.com");
        ((EditText) form.findViewById(R.id.add_review_content)).setText("Better steak this time.");
        ((RatingBar) form.findViewById(R.id.add_review_stars)).setRating(4);
        form.findViewById(R.id.add_review_button).performClick();
        // After sending, the app returns to the review list. The wait ensures the post has
        // finished before its toast is read.
        front(activity, ViewReviewFragment.class);
        assertEquals("Your review has been sent.", ShadowToast.getTextOfLatestToast());
        // Fetching the location detail straight from the server proves the review reached it, not
        // only the local cache.
        String kept = new String(new URL(ApiController.BASE_API + "?action=getLocationDetail&locID=2&lang=1&object_id="
                + Values.getInstance().getObjectId()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(kept.contains("Better steak this time."));
    }

    @Test
    public void addReviewMarksEachEmptyFieldAndABadEmail() {
        MainActivity activity = startSynced();
        LocationsTest.openDetail(activity, LocationsTest.openList(activity, 1), 0)
                .findViewById(R.id.add_review_button).performClick();
        View form = front(activity, ViewAddReviewFragment.class);
        EditText title = (EditText) form.findViewById(R.id.add_review_title);
        EditText name = (EditText) form.findViewById(R.id.add_review_name);
        EditText email = (EditText) form.findViewById(R.id.add_review_email);
        View send = form.findViewById(R.id.add_review_button);

        // Each press marks only the first empty field, in the order title, name, email. A later
        // field keeps its normal hint colour until the ones before it are filled.
        send.performClick();
        assertEquals(Color.RED, title.getCurrentHintTextColor());
        assertNotEquals(Color.RED, name.getCurrentHintTextColor());
        title.setText("Great");
        send.performClick();
        assertEquals(Color.RED, name.getCurrentHintTextColor());
        assertNotEquals(Color.RED, email.getCurrentHintTextColor());
        name.setText("Tess");
        send.performClick();
        assertEquals(Color.RED, email.getCurrentHintTextColor());
        // The form rejects this address: it shows a toast and empties the field.
        email.setText("tess@example");
        send.performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertEquals("", email.getText().toString());
    }

    /** Opens the first restaurant's add-review form and fills it; stars are left as given. */
    private static View fillForm(MainActivity activity, String content, int stars) {
        LocationsTest.openDetail(activity, LocationsTest.openList(activity, 1), 0)
                .findViewById(R.id.add_review_button).performClick();
        View form = front(activity, ViewAddReviewFragment.class);
        ((EditText) form.findViewById(R.id.add_review_title)).setText("Lunch");
        ((EditText) form.findViewById(R.id.add_review_name)).setText("Tess");
        ((EditText) form.findViewById(R.id.add_review_email)).setText("tess@example.com");
        ((EditText) form.findViewById(R.id.add_review_content)).setText(content);
        ((RatingBar) form.findViewById(R.id.add_review_stars)).setRating(stars);
        return form;
    }

    @Test
    public void aReviewTheServerRefusesIsReportedAsNotSent() {
        MainActivity activity = startSynced();
        // A rating of 0 is refused by the server. The app still returns to the review list and
        // reports the review as not sent.
        fillForm(activity, "Forgot the stars.", 0).findViewById(R.id.add_review_button).performClick();
        front(activity, ViewReviewFragment.class);
        assertEquals("Your review could not be sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormLeftWhileItsReviewIsPostedStaysLeft() throws Exception {
        MainActivity activity = startSynced();
        fillForm(activity, "Posted, then left.", 4).findViewById(R.id.add_review_button).performClick();
        // The form is left right after the press, while the post is still in flight.
        leave(activity);
        String url = ApiController.BASE_API + "?action=getLocationDetail&locID=1&lang=1&object_id=" + Values.getInstance().getObjectId();
        // Polls the server until the post has arrived, so the later check runs after its
        // completion.
        waitFor(() -> new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Posted, then left."));
        // settle lets the post's remaining callbacks run. They must not move the app forward from
        // the location detail it went back to.
        settle();
        assertTrue(NavigationTest.front(activity) instanceof ViewLocationFragment);
    }

    @Test
    public void reviewsOfALocationNoLongerCachedOpenEmptyAndTheFormStillOpens() {
        MainActivity activity = startSynced();
        View detail = LocationsTest.openDetail(activity, LocationsTest.openList(activity, 1), 0);
        // An empty OfflineCollection drops the location from the cache. The review list then opens
        // with no adapter, and the add form still opens.
        activity.setOfflineCollection(new OfflineCollection());
        detail.findViewById(R.id.review_section).performClick();
        View reviews = front(activity, ViewReviewFragment.class);
        assertEquals(null, ((ListView) reviews.findViewById(R.id.lv_review_list)).getAdapter());
        MainActivity.getMenu().findViewById(R.id.add_button).performClick();
        front(activity, ViewAddReviewFragment.class);
    }
}
