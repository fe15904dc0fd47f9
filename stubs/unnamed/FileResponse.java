// Stand-in for the Orange cloud storage client library and its service, which can't be had here.
package unnamed;

/**
 * The answer to a failed request, handed to the caller's Action; it holds what went wrong on the
 * local folder that plays the service.
 */
public class FileResponse {

    final Exception error;

    FileResponse(final Exception error) { this.error = error; }

    @Override
    public String toString() { return String.valueOf(error); }

}
