/*
 * Binds each Category to a list row that shows its name, a count line and an icon found by
 * resource name. getView picks or builds the row, then findViews points the shared view fields at
 * that row before they are filled.
 */
package com.prirero.mj.protocolpedia.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirero.mj.protocolpedia.R;
import com.prirero.mj.protocolpedia.domain.Category;
import com.prirero.mj.protocolpedia.util.HelperUtils;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

	Context mContext;
	int mResource;
	LinearLayout categoryView;

	TextView name;
	TextView number;
	ImageView image;
	List<Category> mCategories;

	public CategoryAdapter(Context context, int resource,
			List<Category> categories) {
		super(context, resource, categories);
		mResource = resource;
		mContext = context;
		mCategories = categories;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Category category = mCategories.get(position);

		// A recycled row is cast back to LinearLayout, so it must be a row this adapter built: a
		// new LinearLayout with the row layout inflated inside it.
		if (convertView == null) {
			categoryView = new LinearLayout(getContext());
			final String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater lineInflater = (LayoutInflater) getContext()
					.getSystemService(inflater);
			lineInflater.inflate(mResource, categoryView, true);
		} else {
			categoryView = (LinearLayout) convertView;
		}

		findViews();

		name.setText(category.getName());

		String categoryType;
		// Only "Topics" (in any case) is shown as is. Any other type gets an "s", so a type
		// "Protocol" with number 5 reads "5 Protocols".
		if (category.getCategoryType().equalsIgnoreCase("Topics"))
			categoryType = category.getCategoryType();
		else
			categoryType = category.getCategoryType() + "s";
		
		number.setText(category.getNumber() + " " + categoryType);

		String prefix = HelperUtils.getPrefix(category.getCategoryType());
		String imgName = prefix + category.getImageId();

		// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
		// NotFoundException, which the catch turns into the default icon.
		int resID = mContext.getResources().getIdentifier(imgName, "drawable",
				"com.prirero.mj.protocolpedia");
		try {
			image.setImageDrawable(mContext.getResources().getDrawable(resID));
		} catch (Resources.NotFoundException e) {
			image.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.icon));
		}

		return categoryView;
	}

	private void findViews() {

		image = (ImageView) categoryView.findViewById(R.id.cat_image);
		name = (TextView) categoryView.findViewById(R.id.cat_name);
		number = (TextView) categoryView.findViewById(R.id.cat_number);
	}

}
