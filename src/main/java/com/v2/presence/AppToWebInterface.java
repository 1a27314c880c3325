/*
 * An empty class whose protected constructor limits its creation to its own package and to
 * subclasses.
 */
package com.v2.presence;

public class AppToWebInterface {

    protected AppToWebInterface() {
    }
}
