/*
 * Tests the search form and its three result screens against the local server. The form's category
 * choices come from the seeded database, and the protocol categories a user picks are kept as ids
 * joined by a pipe. Each results screen reads the term, match type and categories from the intent
 * extras that search() builds. Protocol results open a detail screen with the matched phrase
 * highlighted, video results open the video's web address, and discussion results are limited to
 * the given forum id.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.follow;
import static com.prirero.mj.protocolpedia.TestSupport.loadWhileShown;
import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search screen and the protocol, video and discussion results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	/**
	 * Builds the extras each results screen reads; an empty categories string leaves the search
	 * unfiltered, as the counts below show.
	 */
	static Intent search(String term, String type, String categories) {
		return new Intent().putExtra("SearchTerm", term).putExtra("SearchType", type).putExtra("SearchCategories", categories);
	}

	/**
	 * Reads the list's empty view, where a results screen puts its no-results message.
	 */
	static String emptyText(ListActivity results) {
		return ((TextView) results.findViewById(android.R.id.empty)).getText().toString();
	}

	@Test
	public void searchScreenFiltersByLocalCategoriesAndOpensTheResults() throws Exception {
		// Only this test seeds the database, because the form reads its forum and protocol
		// categories from it.
		TestSupport.seedDatabase();
		SearchActivity search = start(SearchActivity.class, new Intent());
		// The match type starts at any words, and the forum choices are the four seeded forum
		// categories.
		assertEquals("any words", ((Spinner) search.findViewById(R.id.search_type)).getSelectedItem());
		assertArrayEquals(new String[] { "Lab Safety", "Equipment", "PCR Troubleshooting", "Cloning" }, search.forumCategories);

		search.findViewById(R.id.search_type_protocol_option).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// The protocol dialog lists four categories without the all-protocols row, so index 0 is
		// DNA Techniques.
		assertEquals(4, choices.getAdapter().getCount());
		assertEquals("DNA Techniques", choices.getAdapter().getItem(0));
		// Picking rows 0 and 2 and confirming must store their category ids, 3 and 5, joined as
		// 3|5.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "3|5".equals(search.protocolSearchCategories));

		((EditText) search.findViewById(R.id.search_term)).setText("gel");
		// Searching protocols for gel within those two categories must give one row.
		search.findViewById(R.id.search_button).performClick();
		ProtocolSearchResults results = loadWhileShown(() -> follow(search, ProtocolSearchResults.class));
		waitFor(() -> results.getListAdapter().getCount() == 1);
		assertEquals("SDS-PAGE of Proteins", ((TextView) results.getListAdapter().getView(0, null, results.getListView())
				.findViewById(R.id.prot_name)).getText().toString());

		((Spinner) search.findViewById(R.id.search_category)).setSelection(2);
		search.findViewById(R.id.search_button).performClick();
		assertEquals(DiscussionSearchResults.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void protocolResultsFollowMatchTypeAndCategoriesAndOpenHighlightedDetail() {
		// The three match types give one, one and two rows: an exact phrase, every word, and any
		// word limited to categories 4 and 6.
		ProtocolSearchResults exact = start(ProtocolSearchResults.class, search("plasmid dna", "exact phrase", ""));
		waitFor(() -> exact.getListAdapter().getCount() == 1);
		ProtocolSearchResults all = start(ProtocolSearchResults.class, search("dna isopropanol", "all words", ""));
		waitFor(() -> all.getListAdapter().getCount() == 1);
		ProtocolSearchResults any = start(ProtocolSearchResults.class, search("trizol trypsin", "any words", "4|6"));
		waitFor(() -> any.getListAdapter().getCount() == 2);
		// The protocols matching trizol lie outside category 3, so limiting the search to it
		// leaves only the empty message.
		ProtocolSearchResults elsewhere = start(ProtocolSearchResults.class, search("trizol", "any words", "3"));
		waitFor(() -> emptyText(elsewhere).equals("No protocols found for the search term"));

		// A detail screen opened from these results highlights the search phrase, here as a single
		// span covering plasmid DNA.
		shadowOf(exact.getListView()).performItemClick(0);
		ProtocolDetailedActivity detail = follow(exact, ProtocolDetailedActivity.class);
		waitFor(() -> "Plasmid Miniprep".equals(detail.getTitle()));
		Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.protocol_detail_content)).getText();
		ForegroundColorSpan[] marks = content.getSpans(0, content.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("plasmid DNA", content.subSequence(content.getSpanStart(marks[0]), content.getSpanEnd(marks[0])).toString());
	}

	@Test
	public void videoAndDiscussionResultsFilterByCategoryAndOpenTheVideo() {
		// Matching either word finds two videos; clicking the first starts an activity on its web
		// address.
		VideoSearchResults videos = loadWhileShown(() -> start(VideoSearchResults.class, search("gel microscopy", "any words", "")));
		waitFor(() -> videos.getListAdapter().getCount() == 2);
		shadowOf(videos.getListView()).performItemClick(0);
		assertEquals("http://www.youtube.com/watch?v=agar0segel2",
				shadowOf(videos).getNextStartedActivity().getDataString());
		// Limiting the search to category 2 keeps one of the two.
		VideoSearchResults microscopyOnly = start(VideoSearchResults.class, search("gel microscopy", "any words", "2"));
		waitFor(() -> microscopyOnly.getListAdapter().getCount() == 1);

		// Discussion results are filtered by forum id: forum 55 holds the one matching thread,
		// while forum 53 has none and shows the empty message.
		DiscussionSearchResults primers = start(DiscussionSearchResults.class, search("primer", "exact phrase", "55"));
		waitFor(() -> primers.getListAdapter().getCount() == 1);
		assertEquals("Primer dimers everywhere", ((TextView) primers.getListAdapter().getView(0, null,
				primers.getListView()).findViewById(R.id.discussion_thread_subject)).getText().toString());
		DiscussionSearchResults elsewhere = start(DiscussionSearchResults.class, search("primer", "exact phrase", "53"));
		waitFor(() -> emptyText(elsewhere).equals("No discussions in this forum"));
	}
}
