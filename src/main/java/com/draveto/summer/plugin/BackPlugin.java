/*
 * Subclasses Cordova's CoreAndroid plugin unchanged, offering its behavior under this class name.
 */
package com.draveto.summer.plugin;

import org.apache.cordova.CoreAndroid;

public class BackPlugin extends CoreAndroid {
}
