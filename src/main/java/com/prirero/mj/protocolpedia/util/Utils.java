package com.prirero.mj.protocolpedia.util;

import android.text.Html;
import android.text.Spanned;

/**
 * Utils class which define helper methods.
 * 
 * 
 */
public class Utils {

	/**
	 * Utility method used to highlight searched string.
	 * 
	 * @param proposal
	 *            - string
	 * @param keywords
	 *            - searched string
	 * @param inputType
	 *            - search type
	 * @return - highlighted string html
	 */

	public static Spanned getHighlightedString(String proposal, String keywords, String inputType) {
		String[] arrKeyword = null;
		if (inputType.equalsIgnoreCase("exact phrase")) {
			arrKeyword = new String[1];
			arrKeyword[0] = keywords;
		} else
			arrKeyword = keywords.split(" ");

		if (arrKeyword == null)
			return Html.fromHtml(proposal);
		for (int index = 0; index < arrKeyword.length; index++) {
			boolean flag = true;
			int preIndex = 0;
			int startIndex = 0;

			String tempStr = "";
			String cleanStr = "";
			String prop = proposal;
			String propIcd = prop.toLowerCase();
			String keyword = arrKeyword[index].toLowerCase();
			// an empty keyword would match at every position
			if (keyword.length() == 0)
				continue;

			while (flag) {
				startIndex = propIcd.indexOf(keyword, startIndex);
				if (startIndex == -1)
					break;
				// a match inside markup, such as an earlier word's font tag, is left alone
				if (propIcd.lastIndexOf('<', startIndex) > propIcd.lastIndexOf('>', startIndex)) {
					startIndex++;
					continue;
				}
				int end = startIndex + keyword.length();

				tempStr = prop.substring(preIndex, startIndex);
				cleanStr = cleanStr + tempStr;
				cleanStr = cleanStr + "<font color=\"#ff0000\">" + prop.substring(startIndex, end) + "</font>";
				startIndex = end;
				preIndex = startIndex;
			}

			if (preIndex != prop.length()) {
				tempStr = prop.substring(preIndex);
				tempStr = cleanStr + tempStr;
				prop = tempStr;
			} else
				prop = cleanStr;
			proposal = prop;
		}

		return Html.fromHtml(proposal);
	}
}
