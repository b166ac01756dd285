/*
 * Store class that adds nothing and inherits all of XDKJNIIAP's behaviour.
 */
package iap;

import xdk.XDKJNIIAP;

public class IAP extends XDKJNIIAP {
    public IAP() {
        super();
    }

}
