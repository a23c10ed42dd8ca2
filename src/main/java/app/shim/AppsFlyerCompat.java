/*
 * Gives o_2 a final subclass in app.shim with no added members.
 */
package app.shim;

import com.appsflyer.o_2;

public final class AppsFlyerCompat extends o_2 {
}
