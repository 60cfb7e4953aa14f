/*
 * Immutable value for one media folder whose identity rests on bucketId alone, so two entries with
 * the same id but different names or thumbnail paths collapse to one in a HashSet or HashMap key.
 */
package com.zendania.dataprovider;

/**
 * One image folder (bucket) of MediaStore: its id, display name and the path of one of its images,
 * used as the folder's thumbnail. Entries are equal when their bucket ids are.
 */
public class BucketEntry {
	private final int bucketId;
	private final String bucketName;
	private final String bucketUrl;

	public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.bucketUrl = bucketUrl;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getBucketUrl() {
		return bucketUrl;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BucketEntry && ((BucketEntry) o).bucketId == bucketId;
	}

	@Override
	public int hashCode() {
		// Returning the id itself keeps hashCode consistent with equals, which compares only ids.
		return bucketId;
	}
}
