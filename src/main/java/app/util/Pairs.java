/*
 * Static factory that wraps two objects in a new DatabaseHelper.
 */
package app.util;

public abstract class Pairs {
	
	
	public static final DatabaseHelper pair(Object first,Object second){
		return new DatabaseHelper(first, second);
	}

}
