package jp.selmelor.library.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public final class Inventory {

	public final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
}
