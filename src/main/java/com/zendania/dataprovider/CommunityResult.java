/*
 * The outer class only groups types; CommunityItem is a cell model set only by its constructor and
 * read through getters, carrying a background URL and the two names cnName and enName.
 */
package com.zendania.dataprovider;

/**
 * Community data; CommunityItem is one community cell.
 */
public class CommunityResult {

	public static class CommunityItem {
		private String background;
		private String cnName;
		private String enName;

		public CommunityItem(String background, String cnName, String enName) {
			this.background = background;
			this.cnName = cnName;
			this.enName = enName;
		}

		/**
		 * The background image URL, may be empty.
		 */
		public String getBackground() {
			return background;
		}

		public String getCnName() {
			return cnName;
		}

		public String getEnName() {
			return enName;
		}
	}
}
