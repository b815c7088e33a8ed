/*
 * Binds each DiscussionElement to a row with its subject, author, date, hit count and message.
 * When both search strings given to the constructor are non-empty, subject and message go through
 * Utils.getHighlightedString. Otherwise the subject is shown as plain text and the message is
 * parsed as HTML.
 */
package com.prirero.mj.protocolpedia.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.mj.protocolpedia.R;
import com.prirero.mj.protocolpedia.domain.DiscussionElement;
import com.prirero.mj.protocolpedia.util.Utils;

import java.util.List;

public class DiscussionThreadAdapter extends ArrayAdapter<DiscussionElement> {

	Context mContext;
	int mResource;
	LinearLayout discussionView;

	TextView subject;
	TextView submittedBy;
	TextView submittedDate;
	TextView numberOfHits;
	TextView message;

	List<DiscussionElement> mDiscussionElements;

	/**
	 * These are fixed for the adapter's lifetime; a null or empty value in either one turns
	 * highlighting off for every row.
	 */
	String searchFor;
	String searchType;

	public DiscussionThreadAdapter(Context context, int resource,
			List<DiscussionElement> discussionElements, String searchFor, String searchType) {
		super(context, resource, discussionElements);
		mResource = resource;
		mContext = context;
		mDiscussionElements = discussionElements;
		this.searchFor = searchFor;
		this.searchType = searchType;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DiscussionElement discussion = mDiscussionElements.get(position);

		// A new row is a LinearLayout holding the inflated layout, and a recycled row is cast back
		// to that type.
		if (convertView == null) {
			discussionView = new LinearLayout(getContext());
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater lineInflater = (LayoutInflater) getContext()
					.getSystemService(inflater);
			lineInflater.inflate(mResource, discussionView, true);
		} else {
			discussionView = (LinearLayout) convertView;
		}

		// This must follow the row choice above, because the shared TextView fields are re-read
		// from the row being filled.
		findViews();
		String strSubject = discussion.getSubject();
		if (searchFor != null && searchType != null && !searchFor.equals("")
				&& !searchType.equals("")) {
			subject.setText(Utils.getHighlightedString(strSubject, searchFor,
					searchType));
		} else
			subject.setText(strSubject);
		submittedBy.setText(discussion.getSubmittedBy());
		submittedDate.setText(discussion.getSubmittedDate());
		numberOfHits.setText(discussion.getNumberOfHits());
		String strMessage = discussion.getMessage();

		// This is the same test as for the subject; when it passes, the message text goes to the
		// highlighter instead of Html.fromHtml.
		if (searchFor != null && searchType != null && !searchFor.equals("")
				&& !searchType.equals("")) {
			message.setText(Utils.getHighlightedString(strMessage, searchFor,
					searchType));
		} else
			message.setText(Html.fromHtml(strMessage));

		return discussionView;
	}

	/**
	 * Looks up the five TextViews by id in the current row, replacing whatever row the fields held
	 * before.
	 */
	private void findViews() {

		subject = (TextView) discussionView
				.findViewById(R.id.discussion_thread_subject);
		submittedBy = (TextView) discussionView
				.findViewById(R.id.discussion_thread_submitted_by);
		submittedDate = (TextView) discussionView
				.findViewById(R.id.discussion_thread_submitted_date);
		numberOfHits = (TextView) discussionView
				.findViewById(R.id.discussion_thread_numhits);
		message = (TextView) discussionView
				.findViewById(R.id.discussion_thread_message);
	}
}
