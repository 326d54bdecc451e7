/*
 * Plain holder for a name, a count that starts at 0 and a flag that starts false.
 */
package com.js.autochangers.constructor;

public class DirInfo {
    public String name;
    public int count = 0;
    public boolean bFavorites = false;  // 즐겨찾기
}
