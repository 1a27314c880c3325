/*
 * Empty class whose protected constructor limits creation to subclasses and this package.
 */
package com.v2.presence;

public class WebToAppInterface {
    protected WebToAppInterface() {
    }
}
