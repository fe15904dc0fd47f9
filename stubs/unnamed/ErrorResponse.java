// Stand-in for the Orange cloud storage client library and its service, which can't be had here.
package unnamed;

/**
 * An error answer of the service. The stand-in service sends none, so it carries nothing.
 */
public class ErrorResponse {
}
