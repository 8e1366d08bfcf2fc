/*
 * Mutable holder for CacheItem's position, state, completion flag and path; build() hands the
 * builder to CacheItem's constructor.
 */
package com.mivorio.dev86290.app230516;

public final class CacheItemBuilder
{
	ItemStatus state;
	boolean complete;
	int position;
	String path="";
	public CacheItemBuilder() {}
	public CacheItemBuilder(CacheItem item) {
		this.position=item.position;
		this.state=item.state;
		this.complete=item.complete;
		this.path=item.path;
	}
	public CacheItem build() {
		return new CacheItem(this);	
	}
	
}
