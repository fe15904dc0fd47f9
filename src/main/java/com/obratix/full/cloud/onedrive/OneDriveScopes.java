package com.obratix.full.cloud.onedrive;

/**
 * The scopes the app asks for when it signs in to OneDrive: sign-in, offline access and
 * read/write access to the files.
 */
public final class OneDriveScopes {

    public static final String[] SCOPES = {"wl.signin", "wl.offline_access", "wl.skydrive_update"};
}
