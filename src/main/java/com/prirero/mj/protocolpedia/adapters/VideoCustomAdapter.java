/*
 * Binds each Video to a row with its title and description. When both search strings given to the
 * constructor are non-empty, both texts pass through Utils.getHighlightedString; otherwise they
 * are shown as is. getView reuses or builds the row, and findViews refreshes the shared TextView
 * fields before they are filled.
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
import com.prirero.mj.protocolpedia.domain.Video;
import com.prirero.mj.protocolpedia.util.Utils;

import java.util.List;

public class VideoCustomAdapter extends ArrayAdapter<Video> {


	RelativeLayout videoView;

	TextView name;
	TextView description;

	private Context mContext;
	private int mResource;
	private List<Video> mVideos;

	/**
	 * Set once in the constructor; a null or empty value in either one turns highlighting off for
	 * all rows.
	 */
	String searchTerm;
	String searchType;

	public VideoCustomAdapter(Context context, int resource, List<Video> videos, String searchTerm, String searchType) {
		super(context, resource, videos);
		this.mContext = context;
		this.mResource = resource;
		this.mVideos = videos;
		this.searchTerm = searchTerm;
		this.searchType = searchType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Video video = mVideos.get(position);

		if (convertView == null) {
			videoView = new RelativeLayout(getContext());
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater lineInflater = (LayoutInflater) getContext()
					.getSystemService(inflater);
			lineInflater.inflate(mResource, videoView, true);
		} else {
			// The cast assumes the recycled row is the RelativeLayout wrapper built in the branch
			// above.
			videoView = (RelativeLayout) convertView;
		}

		findViews();
		if(searchTerm != null && searchType !=null && !searchTerm.equals("") && !searchType.equals(""))
			name.setText(Utils.getHighlightedString(video.getTitle(), searchTerm,searchType));
		else
			name.setText(video.getTitle());
		
		// The description repeats the same test, so title and description are highlighted together
		// or not at all.
		if(searchTerm != null && searchType !=null && !searchTerm.equals("") && !searchType.equals(""))
			description.setText(Utils.getHighlightedString(video.getDescription(), searchTerm,searchType));
		else
			description.setText(video.getDescription());

		return videoView;
	}

	private void findViews() {

		name = (TextView) videoView.findViewById(R.id.vid_name);
		description = (TextView) videoView.findViewById(R.id.vid_description);
	}
}
