/*
 * Binds each Forum to a row showing its name, description and item count. getView builds a
 * RelativeLayout around the inflated layout or reuses the recycled row, then findViews re-reads
 * the three shared TextView fields from that row before their text is set.
 */
package com.prirero.mj.protocolpedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirero.mj.protocolpedia.R;
import com.prirero.mj.protocolpedia.domain.Forum;

import java.util.List;

public class ForumCustomAdapter extends ArrayAdapter<Forum> {

	RelativeLayout forumView;

	TextView name;
	TextView description;
	TextView numberOfItems;

	private Context mContext;
	private int mResource;
	private List<Forum> mForums;

	public ForumCustomAdapter(Context context, int resource, List<Forum> forums) {
		super(context, resource, forums);
		this.mContext = context;
		this.mResource = resource;
		this.mForums = forums;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Forum forum = mForums.get(position);

		// convertView is cast to RelativeLayout to match the wrapper built in the new-row branch;
		// a row of another type would fail the cast.
		if (convertView == null) {
			forumView = new RelativeLayout(getContext());
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater lineInflater = (LayoutInflater) getContext()
					.getSystemService(inflater);
			lineInflater.inflate(mResource, forumView, true);
		} else {
			forumView = (RelativeLayout) convertView;
		}

		findViews();

		name.setText(forum.getName());
		description.setText(forum.getDescription());
		numberOfItems.setText(forum.getNumberOfItems());

		return forumView;
	}

	/**
	 * Called on each getView so the fields never point at a row filled earlier.
	 */
	private void findViews() {

		name = (TextView) forumView.findViewById(R.id.forum_name);
		description = (TextView) forumView.findViewById(R.id.forum_desc);
		numberOfItems = (TextView) forumView.findViewById(R.id.forum_numitems);
	}
}
