/*
 * Holds up to 50 bookmarked URLs and their date strings in two parallel lists kept in step; the
 * oldest pair is dropped when full, and the index getters and index removal count back from the
 * newest entry.
 */
package com.vallevel.data;

import java.io.Serializable;
import java.util.ArrayList;

public class BookmarksList implements Serializable {
	private static final int MAXIMUM_SCANNED_URLS_COUNT = 50; 
	public ArrayList<String> p_List = new ArrayList<String>();
	public ArrayList<String> p_Date = new ArrayList<String>();
	
	public void addURL(String p_URL,String p_DateSting) {
	    
		// Once 50 entries are stored, the oldest pair is removed first, so the size never goes
		// above 50.
		if (p_List.size() == MAXIMUM_SCANNED_URLS_COUNT) {
			p_List.remove(0);
			p_Date.remove(0);
		}
		p_List.add(p_URL);
		p_Date.add(p_DateSting);
	}
	
	public int getSize() {
		return p_List.size();
	}
	
	public void removeURLAt(int p_URLIndex) {
		if (p_URLIndex < p_List.size()) {
			p_Date.remove(getSize() - p_URLIndex - 1);
			p_List.remove(getSize() - p_URLIndex - 1);
		}
	}

	/**
	 * Index 0 is the newest entry: with 3 entries, index 0 reads position 2.
	 */
	public String getURLElement(int p_Index) {
		return p_List.get(getSize() - p_Index - 1);
	}

	public String getDateElement(int p_Index) {
		return p_Date.get(getSize() - p_Index - 1);
	}
	
	public void removeURL(String p_URL) {
		if (p_URL != null) {
			int t_Index = p_List.indexOf(p_URL);
			if (t_Index != -1) {
				p_List.remove(t_Index);
				p_Date.remove(t_Index);
			}
		}
	}
}
