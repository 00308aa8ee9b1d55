package com.velnovex.nts.downloader.activity;

/**
 * The link last shared to the app; the downloader screens show it in their link field.
 */
public class sharedFile {

    public static String url;
}
