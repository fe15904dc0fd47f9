/*
 * Runnable used by DriveBackup.uploadInBackground: it runs uploadBackup for one path and stores
 * the result in slot 0 of the shared array for the waiting thread.
 */
package com.obratix.full.cloud.drive;

class UploadTask implements Runnable {
    final DriveBackup driveBackup;
    final String path;
    final boolean[] results;

    UploadTask(DriveBackup driveBackup, boolean[] results, String path) {
        this.driveBackup = driveBackup;
        this.results = results;
        this.path = path;
    }

    @Override
    public void run() {
        this.results[0] = this.driveBackup.uploadBackup(this.path);
    }
}
