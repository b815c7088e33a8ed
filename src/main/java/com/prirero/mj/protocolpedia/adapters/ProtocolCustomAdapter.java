/*
 * Binds each Protocol to a table row with its title, a star-rating image and, on the favourites
 * screen, a favourite flag icon. Search highlighting and the favourites mode are set through
 * setters and read on each getView. setClickListener hooks a flag tap to the remote favourite
 * service. On a "Yes" reply, dbUpdateCall writes the new flag to the local protocols table and
 * redraws the list.
 */
package com.prirero.mj.protocolpedia.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirero.mj.protocolpedia.R;
import com.prirero.mj.protocolpedia.domain.Protocol;
import com.prirero.mj.protocolpedia.service.RemoteServiceImpl;
import com.prirero.mj.protocolpedia.util.DataBaseHelper;
import com.prirero.mj.protocolpedia.util.Utils;

import java.util.List;

public final class ProtocolCustomAdapter extends ArrayAdapter<Protocol> {

	TableLayout protocolView;
	TextView name;
	ImageView stars;
	ImageView favouriteFlag;
	Button bfavouriteFlag;

	private Context mContext;
	private int mResource;
	private List<Protocol> mProtocols;
	private int[] to;

	String searchTerm;
	String searchType;

	boolean isFavouriteScreen;

	DataBaseHelper myDb;
	RemoteServiceImpl service;

	public ProtocolCustomAdapter(Context context, int resource, List<Protocol> protocols) {
		super(context, resource, protocols);
		mContext = context;
		mResource = resource;
		mProtocols = protocols;
		// By default there is no search term, so titles show unhighlighted until setSearchTerm
		// gets a non-empty value, and the flag stays hidden.
		searchTerm = null;
		searchType = "";
		isFavouriteScreen = false;
	}

	@Override
	public void add(Protocol proc) {
		mProtocols.add(proc);
		notifyDataSetChanged();
	}

	public void setFavouriteScreen(boolean fav) {
		this.isFavouriteScreen = fav;
	}

	public void setSearchTerm(String term) {
		this.searchTerm = term;
	}

	public void setSearchType(String term) {
		this.searchType = term;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Protocol protocol = mProtocols.get(position);

		if (convertView == null) {
			protocolView = new TableLayout(getContext());
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater lineInflater = (LayoutInflater) getContext()
					.getSystemService(inflater);
			lineInflater.inflate(mResource, protocolView, true);
		} else {
			protocolView = (TableLayout) convertView;
		}

		findViews();

		// Only the term is tested here; searchType is passed along as set, starting from "".
		if (searchTerm != null && !searchTerm.equals(""))
			name.setText(Utils.getHighlightedString(protocol.getTitle(),
					searchTerm, searchType));
		else
			name.setText(protocol.getTitle());

		// The drawable name is "stars" plus the rating, so a rating of 3 loads the drawable named
		// stars3.
		stars.setImageDrawable(mContext
				.getResources()
				.getDrawable(
						mContext.getResources().getIdentifier(
								"stars" + protocol.getStars(), "drawable",
								"com.prirero.mj.protocolpedia")));
		// View.GONE: the flag takes no space in rows outside the favourites screen.
		if (isFavouriteScreen) {
			favouriteFlag.setVisibility(View.VISIBLE);
			// The icon follows the protocol's current flag: fav_yes when set, fav_no otherwise.
			favouriteFlag
					.setImageResource(protocol.isFavouriteFlag() ? R.drawable.fav_yes
							: R.drawable.fav_no);

		} else {
			favouriteFlag.setVisibility(View.GONE);
		}
		return protocolView;
	}

	/**
	 * The listener goes on whichever flag view findViews last set, so the call must come after
	 * findViews for this protocol's own row.
	 */
	private void setClickListener(final Protocol protocol) {

		favouriteFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String flagText = "Favourite";
				service = RemoteServiceImpl.getInstance();

				// A null session id means no login; the user gets a toast and no request is sent.
				if (service.getSessionId() != null) {
					// With flagText set to "Favourite", a tap asks the service to remove the
					// protocol. Only a "Yes" reply (in any case) stores "false" locally; any other
					// reply is just logged.
					if (flagText.equals("Favourite")) {
						String response = service.changeFavoriteProtocol(
								Integer.toString(protocol.getProtocolId()),
								"Remove", mContext);
						if (response.equalsIgnoreCase("Yes")) {
							dbUpdateCall(protocol.getProtocolId(), "false",
									"Remove");
						} else
							Log.d("PCA",
									"Could not change favourite flag, please try later");
					}

					// When the text is "Make Favourite", an add request is sent, and a "Yes" reply
					// relabels the button in red and stores "yes".
					if (flagText.equals("Make Favourite")) {
						String response = service.changeFavoriteProtocol(
								Integer.toString(protocol.getProtocolId()),
								"Add", mContext);
						if (response.equalsIgnoreCase("Yes")) {
							bfavouriteFlag.setText("Favourite");
							bfavouriteFlag.setTextColor(Color.RED);
							dbUpdateCall(protocol.getProtocolId(), "yes", "Add");
						} else
							Log.d("PCA",
									"Could not change favourite flag, please try later");
					}
				} else {
					Toast.makeText(mContext,
							"Please login to update protocols",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void findViews() {

		name = (TextView) protocolView.findViewById(R.id.prot_name);
		stars = (ImageView) protocolView.findViewById(R.id.prot_stars);
		favouriteFlag = (ImageView) protocolView
				.findViewById(R.id.prot_favouriteflag);
	}

	/**
	 * Opens a new helper on each call and sets favoriteflag to state for the row whose ProtocolId
	 * matches. It then closes both handles and redraws the list.
	 */
	protected void dbUpdateCall(int protocolID, String state, String action) {
		Log.d("dbupdt", "favoriteflag is set to " + state);
		myDb = new DataBaseHelper(mContext);
		SQLiteDatabase db = myDb.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("favoriteflag", state);
		db.update("protocols", cv, "ProtocolId = " + protocolID, null);

		db.close();
		myDb.close();
		notifyDataSetChanged();

	}
}
