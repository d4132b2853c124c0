/*
 * Records up to 50 scanned URLs, each stamped with the current day as dd/MM/yyyy in a parallel
 * list; the getters and index removal count back from the newest entry.
 */
package com.vallevel.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

public class ScannedURLList implements Serializable {
	private static final int MAXIMUM_SCANNED_URLS_COUNT = 50; 
	public ArrayList<String> p_List = new ArrayList<String>();
	public ArrayList<String> p_Date = new ArrayList<String>();
	
	public void addURL(String p_URL) {
		// Once 50 entries are stored, the oldest URL and its date are dropped together, which
		// keeps both lists the same length.
		if (p_List.size() == MAXIMUM_SCANNED_URLS_COUNT) {
			p_List.remove(0);
			p_Date.remove(0);
		}
		String dateStr = DateUtils.formatDate(new Date(
				System.currentTimeMillis()), "dd/MM/yyyy"); 
		p_List.add(p_URL);
		p_Date.add(dateStr);
	}
	
	public int getSize() {
		return p_List.size();
	}
	
	public String getURLElement(int p_Index) {
		return p_List.get(getSize() - p_Index - 1);
	}

	public String getDateElement(int p_Index) {
		return p_Date.get(getSize() - p_Index - 1);
	}
	
	/**
	 * Index 0 is the newest entry, so with 4 entries, index 1 removes list position 2.
	 */
	public void removeURLAt(int p_URLIndex) {
		if (p_URLIndex < p_List.size()) {
			p_Date.remove(getSize() - p_URLIndex - 1);
			p_List.remove(getSize() - p_URLIndex - 1);
		}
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
