/*
 * Adds a path and a numeric id to GameInfo.
 */
package com.obtevo.shogilive.sub2;

public final class GameFile extends GameInfo {
	public String path;
	public int id;

	/**
	 * The id is the last path segment before its first dot, e.g. "x/123.kif" gives 123; null gives
	 * 0.
	 */
	public static int parseFileId(String filePath) {
		if (filePath == null)
			return 0;
		String[] tokens = filePath.split("/");
		String fileName = tokens[tokens.length - 1];
		int dotIndex = fileName.indexOf(".");
		String idSubstring = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
		return Integer.parseInt(idSubstring);
	}
}
