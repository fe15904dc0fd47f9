// Stand-in for the network route to the Dropbox servers: the SDK's OkHttp3Requestor, with the calls it makes to
// https://api.dropboxapi.com and https://content.dropboxapi.com sent to the local Dropbox stand-in
// (DropboxStubServer) instead. DropboxClientHolder picks it when the system property "dropbox.stub.url" is set.
package com.obratix.full.cloud.dropbox;

import com.dropbox.core.http.OkHttp3Requestor;

import java.io.IOException;

public class DropboxStubRequestor extends OkHttp3Requestor {
    private static final String[] DROPBOX_HOSTS = {"https://api.dropboxapi.com/", "https://content.dropboxapi.com/"};

    private final String baseUrl;

    /** baseUrl: where the stand-in listens, e.g. "http://127.0.0.1:40123". */
    public DropboxStubRequestor(String baseUrl) {
        super(defaultOkHttpClient());
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private String local(String url) {
        for (String host : DROPBOX_HOSTS) {
            if (url.startsWith(host)) {
                return baseUrl + url.substring(host.length());
            }
        }
        return url;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return super.doGet(local(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return super.startPost(local(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return super.startPut(local(url), headers);
    }
}
