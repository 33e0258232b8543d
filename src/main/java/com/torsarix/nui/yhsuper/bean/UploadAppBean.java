package com.torsarix.nui.yhsuper.bean;

/**
 * App entry of the app-config upload cache.
 */
public class UploadAppBean {
}
