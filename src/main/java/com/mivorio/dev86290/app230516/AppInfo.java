/*
 * Holds one app entry for an AppListAdapter; all strings start empty and the item list starts
 * empty, so none is null after construction.
 */
package com.mivorio.dev86290.app230516;

import java.util.ArrayList;
import java.util.List;

final class AppInfo {
	String name;
	String packageName;
	String iconUrl;
	String description;
	List items;

	AppInfo(AppListAdapter adapter) {
		this.adapter = adapter;
		
		name = "";
		packageName = "";
		iconUrl = "";
		description = "";
		items = new ArrayList();
	}

	final AppListAdapter adapter;
}
