package com.obratix.full.cloud.drive;

/**
 * Thrown when the Google Drive configuration folder is damaged.
 *
 */
public class DriveConfigException extends Exception {

}
