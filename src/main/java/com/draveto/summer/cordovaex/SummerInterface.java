package com.draveto.summer.cordovaex;

import com.draveto.summer.core.FrameView;

import org.apache.cordova.CordovaInterface;

/**
 * The CordovaInterface of a web view hosted in a frame: plugins reach the frame, and through it
 * the window, that they run in.
 */
public interface SummerInterface extends CordovaInterface {

	FrameView getFrameView();
}
