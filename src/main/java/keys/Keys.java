/*
 * Holds three public, mutable static strings whose literal values are used as they stand.
 */
package keys;

public class Keys {
	public static String cbi = "$cbi$";
	public static String cbs = "$cbs$";
	public static String DBG = "$DBG$";
}
