package com.obratix.full.cloud.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Process-wide single Dropbox client, built from the latest access token given.
 */
public class DropboxClientHolder {
    private static DbxClientV2 client;
    private static String token;

    public static void initClient(String accessToken) {
        // A different token, as after linking another account, gets a new client.
        if (client == null || !accessToken.equals(token)) {
            token = accessToken;
            // "dropbox.stub.url" points the client at a local Dropbox stand-in (stubs/DropboxStubServer).
            String stubUrl = System.getProperty("dropbox.stub.url");
            DbxRequestConfig config = DbxRequestConfig
                    .newBuilder("BackupYourMobile")
                    .withHttpRequestor(stubUrl != null ? new DropboxStubRequestor(stubUrl)
                            : new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            client = new DbxClientV2(config, accessToken);
        }
    }

    /**
     * Throws until initClient has been called at least once.
     */
    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }
}
