package com.mivorio.dev86290.app230516;

public final class CacheItemBuilder
{
	ItemStatus state;
	boolean pinned;
	int size;
	String key="";
	public CacheItemBuilder() {}
	/**
	 * item must be non-null; all fields are copied so one can be changed.
	 */
	public CacheItemBuilder(CacheItem item) {
		this.size=item.size;
		this.state=item.state;
		this.pinned=item.pinned;
		this.key=item.key;
	}
	public CacheItem build() {
		return new CacheItem(this);	
	}
	
}
