/*
 * Checks rules the screens depend on, without walking through them: the session id lapses after an
 * hour, highlighting marks the phrase or each word regardless of case, and a protocol id the
 * server does not know ends in a failure toast.
 */
package com.prirero.mj.protocolpedia;

import static com.prirero.mj.protocolpedia.TestSupport.start;
import static com.prirero.mj.protocolpedia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules the screens rest on: the session's age, search highlighting, a server's Fail answer. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.server();
	}

	/**
	 * Collects the text under each ForegroundColorSpan, in the order getSpans returns them, so a
	 * highlight result can be compared as a list of marked substrings.
	 */
	static List<String> marked(Spanned text) {
		List<String> marks = new ArrayList<String>();
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
			marks.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		return marks;
	}

	@Test
	public void sessionExpiresAfterAnHour() {
		RemoteServiceImpl service = RemoteServiceImpl.getInstance();
		service.setSessionId("abc");
		assertEquals("abc", service.getSessionId());
		// Backdating the session's start by 61 minutes puts it just past the hour, so getSessionId
		// must now answer null.
		service.setSessionAge(System.currentTimeMillis() - 61 * 60 * 1000);
		assertNull(service.getSessionId());
	}

	@Test
	public void highlightMarksThePhraseOrEachWordIgnoringCase() {
		String text = "Taq buffer with more TAQ";
		assertEquals("[Taq buffer]", marked(Utils.getHighlightedString(text, "taq buffer", "exact phrase")).toString());
		// In any-words mode each word is matched on its own and case is ignored, so Taq and TAQ
		// are both marked along with buffer.
		assertEquals("[Taq, buffer, TAQ]", marked(Utils.getHighlightedString(text, "taq buffer", "any words")).toString());
		assertEquals("[]", marked(Utils.getHighlightedString(text, "polymerase", "all words")).toString());
		// a later word that occurs in an earlier word's markup leaves that markup alone
		Spanned marks = Utils.getHighlightedString("Red font on gels", "red font", "any words");
		// The visible text must equal the input exactly, with just the two words marked.
		assertEquals("Red font on gels", marks.toString());
		assertEquals("[Red, font]", marked(marks).toString());
	}

	@Test
	public void unknownProtocolIsReportedAsFailed() {
		// Id 999 is absent from the server's data, so the detail screen must end with the failure
		// toast.
		start(ProtocolDetailedActivity.class, new Intent().putExtra("ProtocolId", "999"));
		waitFor(() -> "Failed to get protocol content".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}
}
