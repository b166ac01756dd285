/*
 * Base in-app purchase class: store subclasses override Store, BuyItem and HandleActivityResults,
 * and the base versions do no real work. The static side keeps the activity passed to onStart and
 * a table of items. AllocateItems sizes the table and SetItem fills each slot; Items2C then sends
 * a count call, followed by one ADD_ITEM call per item, through XDKJNIActivity.ExecuteCall.
 * _printReceipt and GetReviewLink read the static activity, so onStart must run before either.
 */
package xdk;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * General IAP Class
 *
 */
public class XDKJNIIAP {
    public static XDKJNIActivity activity;


    // Transaction State
    public static final int XDK_STORE_LOGIN = 0;
    public static final int XDK_STORE_TITLE = 1;

    // Sorted order
    public static final int XDK_STORE_LIST_ITEMS = 2;       // List items
    public static final int XDK_STORE_RESTORE_ITEMS = 3;    // Restore items

    public static final int XDK_STORE_ITEM_FIELD = 4;
    public static final int XDK_QUERY_ITEM = 5;

    public static final int XDK_STORE_OPEN = 6;
    public static final int XDK_STORE_BUY = 7;

    public static final int XDK_STORE_DEALDONE = 8;    // Deal done
    public static final int XDK_INIT_ITEM = 9;

    // Item types
    public static final int XDK_CONSUMABILE = 1;
    public static final int XDK_DURABLE = 2;
    public static final int XDK_SUBSCRIPTION = 3;


    public static final int XDK_GET_AUTOAUTH = 109;
    public static final int XDK_STORE_ITEM = 1000;


    // Each store implements its own IAP class
    // and overrides what it needs
    public String Store(int op, String query, String field, String value) {

        // Only op -100 breaks out of the switch and reaches the fixed store-name return; every
        // other op returns "0".
        switch (op) {

            case -100: {
                // Store name query
            }
            break;
            default:
                return "0";
        }

        return "google";
    }

    public void onStart(XDKJNIActivity a) {
        activity = a;

    }

    public void onResume() {

    }

    public boolean HandleActivityResults(int requestCode, int resultCode, Intent data) {
        return false;
    }


    /**
     * The base version makes no purchase and hands the sku straight back.
     */
    public String BuyItem(int id, String sku) {

        return sku;
    }


    static final public class _Item {
        public int index;
        public String[] tags;
    }

    /**
     * Slots stay null until SetItem fills them.
     */
    public static _Item[] items = null;

    public static void AllocateItems(int count) {
        items = new _Item[count];
    }

    public static void Items2C() {
        // Does nothing while items is null. Otherwise every slot must already be filled, because
        // reading tags from a null slot throws.
        if (items != null) {
            // First call opens transaction and sets up how many items to go over
            XDKJNIActivity.ExecuteCall("N_ITEMS", new String[]{Integer.toString(items.length)});

            // Below transfer content of each Item via tags
            for (int i = 0; i < items.length; i++) XDKJNIActivity.ExecuteCall("ADD_ITEM", items[i].tags);
        }
    }

    /**
     * AllocateItems must first create a table longer than index. The tags are copied into a new
     * array, so later changes to a passed array leave the item unchanged; for example, SetItem(0,
     * "a", "b") stores {"a","b"} at slot 0.
     */
    public static void SetItem(int index, String... tags) {
        items[index] = new _Item();
        items[index].index = index;

        String[] s = new String[tags.length];
        int i = 0;
        for (String string : tags) {
            s[i++] = string;
        }
        items[index].tags = s;
    }


    private static String TAG = XDKJNIActivity.TAG;
    private static boolean DEBUG = XDKJNIActivity.DEBUG;

    public static boolean _printReceipt(String name, String skuname, String receipt, String price) {

        // The file is named after name inside the activity's private files directory, and
        // FileOutputStream overwrites any file already there.
        File file = activity.getFilesDir();

        String filename = file.getAbsolutePath();
        filename += "/" + name;


        // Save receipt
        FileOutputStream fw;
        try {

            fw = new FileOutputStream(new File(filename));
            if (fw != null) {
                // Save SKU
                fw.write(skuname.getBytes());
                if (DEBUG) Log.d(TAG,"sku: "+ skuname);
                // A zero byte ends each field, so the file holds sku, receipt and price as three
                // NUL-terminated strings; for example, sku "x" is written as 'x', 0.
                fw.write(0);
                // Save Receipt
                fw.write(receipt.getBytes());
                if (DEBUG) Log.d(TAG,"rcp: "+ receipt);
                fw.write(0);
                // Save Price
                fw.write(price.getBytes());
                if (DEBUG) Log.d(TAG,"prc: "+ price);
                fw.write(0);
                fw.flush();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (DEBUG) Log.d(TAG, String.format("Receipt: %s , saved as %s", receipt, filename));

        // Returns true even when writing failed, because IOException is only printed.
        return true;
    }

    public String GetReviewLink() {
        String url;
        // The details link is this prefix followed by the activity's package name.
        url = "market://details?id=";
        return url + activity.getPackageName();
    }


}
